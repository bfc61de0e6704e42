package com.obsalio.mobile;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript to 'rich push html' communicator.
 */
final class JavascriptEventHandler {

    private String pushId;
    private Long createDate;

    /**
     * Creates new object with given push id
     * @param pushId Push id
     */
    public JavascriptEventHandler(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Creates new object with given push id and create date
     * @param pushId Push id
     * @param createDate Push creation date
     */
    public JavascriptEventHandler(String pushId, Long createDate) {
        this.pushId = pushId;
        this.createDate = createDate;
    }

    /**
     * This callback method is called when event occurs on the RichPush
     * @param jsonStr JSON string attached to RichPush
     */
    @JavascriptInterface
    public void eventOccured(String jsonStr) {
        Logging.info("JavascriptEventHandler", "Event occured in rich push html!");
        try {
            // Expects an object with a string "et" and an object "data". A missing or mistyped
            // field throws JSONException, which is logged, and the event is dropped.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String eventType = jsonObject.getString("et");
            JSONObject eventData = jsonObject.getJSONObject("data");
            // Push id and, when known, the creation date overwrite any keys of the same name sent
            // by the page.
            eventData.put("pid", pushId);
            if(createDate != null) {
                eventData.put("pcdt", createDate);
            }

            String pushType = null;
            if("nm:RichPushActionEvent".equals(eventType)) {
                pushType = "RICH";
            } else if("nm:PopupActionEvent".equals(eventType)) {
                pushType = "POPUP";
            }

            // For other event types pushType is null, and putting null removes "pt" instead of
            // storing a value.
            eventData.put("pt", pushType);
            //Send event
            ObsalioEvent.sendEvent(eventType, eventData);
        } catch (ObsalioException e) {
            Logging.error("JavascriptEventHandler", e.getMessage());
        } catch (JSONException e) {
            Logging.error("JavascriptEventHandler", "Malformed event json, " + e.getMessage());
        }
    }
}
