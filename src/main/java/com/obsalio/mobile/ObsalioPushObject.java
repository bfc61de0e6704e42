package com.obsalio.mobile;

import java.util.Date;
import java.util.Map;

/**
 * A push notification: the one an app sends with {@link ObsalioPushSender}, or one read back with
 * {@link ObsalioPushService#getNotification(String)}.
 */
public class ObsalioPushObject {

	/**
	 * The kinds of push, as the backend names them in "pushType".
	 */
	public enum NotificationType {
		STANDARD, RICH, URLPUSH, INTERACTIVE, POPUP
	}

	/**
	 * Whether the push was read.
	 */
	public enum PushStatus {
		READ, UNREAD
	}

	private String notificationId;
	private String title;
	private String message;
	private NotificationType pushType;
	private PushStatus pushStatus;
	private Date createDate;
	private Date sendDate;
	private Map<String, String> customData;
	private Map<String, String> eventCustomData;
	private String category;
	private String logoUrl;
	private boolean backgroundPush;

	public String getNotificationId() {
		return notificationId;
	}

	protected void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public NotificationType getPushType() {
		return pushType;
	}

	protected void setPushType(NotificationType pushType) {
		this.pushType = pushType;
	}

	public PushStatus getPushStatus() {
		return pushStatus;
	}

	protected void setPushStatus(PushStatus pushStatus) {
		this.pushStatus = pushStatus;
	}

	public Date getCreateDate() {
		return createDate;
	}

	protected void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getSendDate() {
		return sendDate;
	}

	protected void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	/**
	 * The custom key-value pairs the push carries.
	 */
	public Map<String, String> getCustomData() {
		return customData;
	}

	public void setCustomData(Map<String, String> customData) {
		this.customData = customData;
	}

	public Map<String, String> getEventCustomData() {
		return eventCustomData;
	}

	protected void setEventCustomData(Map<String, String> eventCustomData) {
		this.eventCustomData = eventCustomData;
	}

	public String getCategory() {
		return category;
	}

	protected void setCategory(String category) {
		this.category = category;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	protected void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * A background push reaches the app without a notification shown to the user.
	 */
	public boolean isBackgroundPush() {
		return backgroundPush;
	}

	public void setBackgroundPush(boolean backgroundPush) {
		this.backgroundPush = backgroundPush;
	}
}
