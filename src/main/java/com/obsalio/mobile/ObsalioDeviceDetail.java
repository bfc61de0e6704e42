package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registration data for one device. Fields are package-private, so other SDK classes read them
 * directly.
 */
public class ObsalioDeviceDetail {
    Context context;
    String regId;
    String senderId;
    ObsalioGeoLocation deviceLocation;
    Class<? extends Activity> pushActivityClass;
    /**
     * Starts empty. setTags swaps in the caller's own list, so later addTag calls write into it.
     * After setTags(null), addTag throws NullPointerException.
     */
    List<String> tags = new ArrayList<String>();
    boolean overrideTags = false;
    /**
     * Stays null until set or added, so getCustomFields may return null.
     */
    Map<String, Object> customFields = null;


    public ObsalioDeviceDetail(Context context) {
        this.context = context;
    }

    ObsalioDeviceDetail(Context context, String regId) {
        this.regId = regId;
        this.context = context;
    }

    public ObsalioDeviceDetail(Context context, String senderId,
                               Class<? extends Activity> obsalioPushActivityClass) {
        this.senderId = senderId;
        this.pushActivityClass = obsalioPushActivityClass;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The device group methods are aliases for the tag methods.
     */
    @Deprecated
    public void setDeviceGroups(List<String> deviceGroups) {
        setTags(deviceGroups);
    }

    @Deprecated
    public List<String> getDeviceGroups() {
        return tags;
    }

    @Deprecated
    public void setDeviceGroup(String deviceGroup) {
        addTag(deviceGroup);
    }

    /**
     * Replaces the tags of this device.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void addTag(String tag) {
        this.tags.add(tag);
    }

    /**
     * Returns the held list itself, so changes to it alter this object's tags.
     */
    public List<String> getTags() {
        return tags;
    }


    /**
     * This method gets as parameter a Map of String keys and Object values to send your custom
     * information as string, number or any object.
     *
     * @param customFields : Map object that containing variable name and value.
     */

    public void setCustomFields(Map<String, Object> customFields) {
        this.customFields = customFields;
    }

    /**
     * This method may be used to put a custom field pair to be sent as device detail.
     *
     * @param customKey   : Key string to be put custom fields
     * @param customValue : Object value to be put custom fields
     */

    public void addCustomField(String customKey, Object customValue) {
        // The map is created on first use. After setCustomFields, new pairs go into the caller's
        // map.
        if (this.customFields == null)
            this.customFields = new HashMap<String, Object>();

        this.customFields.put(customKey, customValue);
    }

    public Map<String, Object> getCustomFields() {
        return customFields;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setDeviceLocation(ObsalioGeoLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public ObsalioGeoLocation getDeviceLocation() {
        return deviceLocation;
    }

    public Class<? extends Activity> getPushActivityClass() {
        return pushActivityClass;
    }

    public void setPushActivityClass(Class<? extends Activity> pushActivityClass) {
        this.pushActivityClass = pushActivityClass;
    }

    public boolean isOverrideTags() {
        return overrideTags;
    }

    public void setOverrideTags(boolean overrideTags) {
        this.overrideTags = overrideTags;
    }
}
