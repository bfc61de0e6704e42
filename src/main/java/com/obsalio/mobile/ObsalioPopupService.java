/*
 * Fetches popup notifications from the Obsalio push API, caches the raw JSON result array, and
 * groups the popups by triggering event in the shared DESERVED_EVENT_POPUPS map that callers
 * query. register checks the permission and, only after an earlier unregister, starts a background
 * fetch whose completion clears serviceCallInProgress and calls the listener's onReady.
 * handleResponse rewrites the cache and loads the open-app popups into the map, while
 * addEventRelatedPopupsToMapIfAny rebuilds one event's entry from the cache. ObsalioPopup.show
 * calls updateCache and removes shown popups from the map, and unregister clears the cache, the
 * map and the flags so that the next register fetches again.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsalioPopupService {
    private static ObsalioPopupService SERVICE = null;

    private static String LOG_TAG = "Obsalio Popup Service";
    private static boolean SERVICE_USED = false;
    /**
     * True only after unregister has run on a used service; register starts a fetch only while
     * this is set.
     */
    private static boolean appMovedToBackground = false;
    /**
     * Starts true, so setPopupStateListener holds back onReady until a fetch has finished and some
     * path sets this to false.
     */
    private static boolean serviceCallInProgress = true;

    /**
     * Keys are real event names and each value holds only that event's popups; writes and removals
     * lock on this map itself.
     */
    protected static Map<String, List<ObsalioPopup>> DESERVED_EVENT_POPUPS = new HashMap<String, List<ObsalioPopup>>();
    protected static final String POPUP_CACHE_FILE = "ObsalioPopupList";
    protected static PopupStateListener mListener = null;

    public interface PopupStateListener {
        /**
         * This method is called right when service is ready to serve popups to the requesting activity.
         */
        void onReady();

        /**
         * This method is called each time popups related to an event are found.
         *
         * @param popups popups related to the event
         */
        void onEvent(List<ObsalioPopup> popups, String eventName);
    }

    private ObsalioPopupService() {
    }

    protected static ObsalioPopupService getInstance() {
        if (SERVICE == null) {
            SERVICE = new ObsalioPopupService();
        }
        return SERVICE;
    }

    /**
     * The permission check runs before SERVICE_USED is set, so a thrown ObsalioException leaves
     * the service unregistered.
     */
    static void register() throws ObsalioException {
        AppConfig.checkServicePermission("PUSH_POPUP");

        SERVICE_USED = true;

        // On the first register in a process no fetch starts here, because this flag stays false
        // until unregister sets it.
        if (appMovedToBackground) {

            getUserPopupsFromObsalioInBackground(new ObsalioCallback<List<ObsalioPopup>>() {
                @Override
                public void onSuccess(List<ObsalioPopup> result) {
                    serviceCallInProgress = false;
                    if (mListener != null) {
                        mListener.onReady();
                    }
                }

                @Override
                public void onFail(ObsalioException exception) {
                    serviceCallInProgress = false;
                }
            });
            // Cleared right after scheduling, so a second register call does not start another
            // fetch.
            appMovedToBackground = false;
        }
    }

    /**
     * The cache and map are cleared on every call, but the flags are reset only if the service had
     * been registered.
     */
    static void unregister() {
        ObsalioCache.deleteFromCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE));
        DESERVED_EVENT_POPUPS.clear();

        if (SERVICE_USED) {
            SERVICE_USED = false;
            SERVICE = null;
            mListener = null;
            appMovedToBackground = true;
            serviceCallInProgress = true;
        }
    }

    static void getUserPopupsFromObsalioInBackground(final ObsalioCallback<List<ObsalioPopup>> callback) {
        BackgroundService<List<ObsalioPopup>> popupBackgroundService = new BackgroundService<List<ObsalioPopup>>(callback) {
            @Override
            public List<ObsalioPopup> run() throws ObsalioException {
                return getUserPopupsFromObsalio();
            }
        };
        BackgroundService.execute(popupBackgroundService);
    }

    /**
     * Returns an empty list without any request when the service is not registered; otherwise it
     * asks for up to Integer.MAX_VALUE entries.
     */
    static List<ObsalioPopup> getUserPopupsFromObsalio() throws ObsalioException {
        if (!SERVICE_USED) {
            return new ArrayList<ObsalioPopup>();
        }

        String url = URLConstants.API_OBSALIO_URL + "/push/1.4/notification";
        Map<String, String> searchParams = new HashMap<>();
        searchParams.put("max", String.valueOf(Integer.MAX_VALUE));
        List<String> pushType = new ArrayList<>();
        pushType.add("POPUP");
        // The filter is sent as a JSON array string, here ["POPUP"].
        searchParams.put("pushType", new JSONArray(pushType).toString());
        String respContent = ObsalioConnectionUtils.makeGetRequest(url, searchParams);


        JSONArray jsonArray = handleResponse(respContent);

        Obsalio.finish();

        return convertJsonArrayToPopupList(jsonArray);
    }

    /**
     * A blank response yields an empty array. A body that is not JSON or has no "result" array
     * throws EC_INVALID_JSON before serviceCallInProgress is cleared.
     */
    static JSONArray handleResponse(String respContent) throws ObsalioException {
        JSONArray jsonArray = new JSONArray();
        if (StringUtils.isNotBlank(respContent)) {
            try {
                JSONObject object = new JSONObject(respContent);
                jsonArray = object.getJSONArray("result");
            } catch (JSONException e) {
                throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON is invalid.");
            }

            if (jsonArray != null) {
                // Only a non-empty result replaces the cache and loads the OpenAppEvent popups; an
                // empty result keeps the previous cache. A cache IOException is logged and the map
                // is not updated.
                if (jsonArray.length() > 0) {
                    String jsonString = jsonArray.toString();
                    try {
                        ObsalioCache.deleteFromCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE));
                        ObsalioCache.addToCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE), jsonString);
                        ObsalioPopupService.getInstance().addEventRelatedPopupsToMapIfAny("nm:OpenAppEvent");
                    } catch (IOException e) {
                        Logging.error(LOG_TAG, "Exception occurred while adding popups to cache.", e);
                    }
                }
            } else {
                jsonArray = new JSONArray();
            }
        }

        serviceCallInProgress = false;

        return jsonArray;
    }

    /**
     * An entry missing any field is logged and skipped. Dates come from epoch-millisecond strings,
     * so "1000" becomes new Date(1000), and isSeen is true only when readStatus is exactly "READ".
     */
    private static List<ObsalioPopup> convertJsonArrayToPopupList(JSONArray jsonArray) {
        List<ObsalioPopup> popups = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                ObsalioPopup popup = new ObsalioPopup();
                popup.setEventType(object.getString("eventType"));
                popup.setPopupContentHtml(object.getString("richPushHtml"));
                popup.setPopupId(object.getString("notificationId"));
                popup.setTitle(object.getString("title"));
                popup.setCreateDate(new Date(Long.valueOf(object.getString("createDate"))));
                popup.setSendDate(new Date(Long.valueOf(object.getString("sendDate"))));
                popup.setIsSeen(object.getString("readStatus").equals("READ"));
                popup.setAutoTriggerOption(object.getString("autoTriggerOption"));

                popups.add(popup);
            } catch (JSONException e) {
                Logging.error(LOG_TAG, "Invalid JSON", e);
            }
        }
        return popups;
    }

    /**
     * Reads the cache on each call, so popups that updateCache has dropped do not come back. A
     * read failure is logged and treated like an empty cache.
     */
    protected void addEventRelatedPopupsToMapIfAny(String eventType) {
        if (!SERVICE_USED) {
            return;
        }

        String popupsString = null;
        try {
            popupsString = ObsalioCache.getFromCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE));
        } catch (IOException e) {
            Logging.error(LOG_TAG, "Exception occurred while reading popups from cache.", e);
        }

        if (StringUtils.isNotBlank(popupsString)) {
            try {
                updateEventMap(convertJsonArrayToPopupList(new JSONArray(popupsString)), eventType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters the given list in place down to eventType. With no match the map is left as it was,
     * and the listener hears onEvent only for a non-empty list, outside the lock.
     */
    private void updateEventMap(List<ObsalioPopup> list, String eventType) {
        Iterator<ObsalioPopup> iterator = list.iterator();
        while (iterator.hasNext()) {
            ObsalioPopup popup = iterator.next();
            if (!eventType.equals(popup.getEventType())) {
                iterator.remove();
            }
        }

        if (list.size() > 0) {
            synchronized (DESERVED_EVENT_POPUPS) {
                DESERVED_EVENT_POPUPS.put(eventType, list);
            }
            if (mListener != null) {
                mListener.onEvent(list, eventType);
            }
        }
    }

    /**
     * Both paths that change the map keep only non-empty lists, so any key here means at least one
     * popup.
     */
    public static boolean appHasPopupToShow() {
        return DESERVED_EVENT_POPUPS.size() > 0 && SERVICE_USED;
    }

    public static boolean appHasPopupToShow(String eventName) {
        // "e:ao" is mapped to "nm:OpenAppEvent"; any other name is looked up unchanged.
        String et = ObsalioPopup.EventType.getRealEventName(eventName);
        return DESERVED_EVENT_POPUPS.containsKey(et) && SERVICE_USED;
    }

    public static List<ObsalioPopup> getEventRelatedPopupsToShow(String eventName) {
        if (!SERVICE_USED) {
            return new ArrayList<>();
        }

        String et = ObsalioPopup.EventType.getRealEventName(eventName);
        List<ObsalioPopup> list = DESERVED_EVENT_POPUPS.get(et);
        if (list == null) {
            return new ArrayList<>();
        } else {
            // Returns the live list held in the map. ObsalioPopup.show removes shown popups from
            // it.
            return list;
        }
    }

    public static List<ObsalioPopup> getAllPopupsToShow() {
        if (!SERVICE_USED) {
            return new ArrayList<>();
        }

        Set<String> keySet = DESERVED_EVENT_POPUPS.keySet();
        // The popups are copied into a new list, so the caller gets a snapshot that later map
        // changes do not affect.
        List<ObsalioPopup> list = new ArrayList<>();
        // Under the map's lock, as updateEventMap and ObsalioPopup.show change it.
        synchronized (DESERVED_EVENT_POPUPS) {
            for (String key : keySet) {
                list.addAll(DESERVED_EVENT_POPUPS.get(key));
            }
        }

        return list;
    }

    public static boolean isRegistered() {
        return SERVICE_USED;
    }

    public static void setPopupStateListener(PopupStateListener listener) {
        mListener = listener;
        // A listener set after a fetch has finished gets onReady at once; one set earlier is
        // called from register's callback instead.
        if (!serviceCallInProgress && mListener != null) {
            mListener.onReady();
        }
    }


    /**
     * Removes a shown popup from the cache unless its autoTrigger option is EVERYTIME.
     *
     * @param obsalioPopup popup object with autoTrigger option
     */
    protected static void updateCache(final ObsalioPopup obsalioPopup) {
        try {

            String popupArrayString = ObsalioCache.getFromCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE));
            if (StringUtils.isNotBlank(popupArrayString)) {
                JSONArray popups = new JSONArray(popupArrayString);
                JSONArray newArray = new JSONArray();
                if (popups != null) {
                    for (int i = 0; i < popups.length(); i++) {
                        JSONObject jo = popups.getJSONObject(i);
                        String id = jo.getString("notificationId");
                        // Keeps every entry with a different notificationId, and the shown one
                        // only when its option is "EVERYTIME". With cache [A, B], showing A with
                        // any other option writes back [B].
                        if (!id.equals(obsalioPopup.getPopupId()) || (id.equals(obsalioPopup.getPopupId()) && obsalioPopup.getAutoTriggerOption().equals("EVERYTIME"))) {
                            newArray.put(jo);
                        }
                    }

                    // The old entry is deleted and a new one written only when something is left,
                    // so showing the last one-time popup leaves no cache entry.
                    ObsalioCache.deleteFromCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE));
                    if (newArray.length() > 0) {
                        ObsalioCache.addToCache(ObsalioCache.generateCacheKey(POPUP_CACHE_FILE), newArray.toString());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
