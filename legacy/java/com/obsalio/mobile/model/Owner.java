package com.obsalio.mobile.model;

import org.opensocial.models.Model;

/**
 *  Owner model contains the information of the user that owns a content.
 */
public class Owner extends Model {

	private static final long serialVersionUID = -4634333218935648616L;

	private String nickname;
	private String thumbnailUrl;
	private String path;
	private String nodeName;

	/**
	 * Each getter returns the locally set field when it is non-null and otherwise falls back to
	 * the model field of the same name.
	 */
	public String getNickname() {
		if (nickname != null) {
			return nickname;
		}
		return getFieldAsString("nickname");
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the thumbnail url of the user.
	 * 
	 * @return Thumbnail url
	 */
	public String getThumbnailUrl() {
		if (thumbnailUrl != null) {
			return thumbnailUrl;
		}
		return getFieldAsString("thumbnailUrl");
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * @return The path of the node related to the user.
	 */
	public String getPath() {
		if (path != null) {
			return path;
		}
		return getFieldAsString("path");
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * This sets only the local value. getNodeName prefers it over the stored "nodeName" field.
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		if (nodeName != null) {
			return nodeName;
		}
		return getFieldAsString("nodeName");
	}

}
