/*
 * Holds the app's plan configuration, an offer name and a list of allowed service names, in one
 * shared static instance, and caches its JSON source in the local session. Callers use
 * isUpdateNeeded to decide whether fresh JSON is needed, store it with addAppConfigToCache and
 * load it with fillAppConfig. checkServicePermission then gates actions against the loaded service
 * list.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppConfig {

    private String offerName;
    private List<String> services = new ArrayList<>();
    /**
     * Single shared instance whose fields fillAppConfig overwrites in place, so every reader sees
     * the last loaded configuration.
     */
    protected static AppConfig appConfig = new AppConfig();

    protected static void fillAppConfig(String jsonString) throws ObsalioException {

        // A null or blank argument falls back to the JSON last stored by addAppConfigToCache.
        if(!StringUtils.isNotBlank(jsonString)) {
            ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio.getContext());
            jsonString = nls.getString("appConfigData", "appConfigDataJson", null);
        }

        try {
            JSONObject object = new JSONObject(jsonString);
            // offerName is assigned before services is parsed, so JSON lacking only "services"
            // still updates the name while the old service list stays.
            appConfig.offerName = object.getString("offerName");
            JSONArray services = object.getJSONArray("services");
            appConfig.services = getListFromJSONArray(services);
        } catch (JSONException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON convert error in AppConfig creator! JSON is empty or invalid!");
        }
    }

    protected static boolean hasServicePermission(String service) throws ObsalioException {

        boolean hasPermission;
        if(StringUtils.isNotBlank(service)) {
            // An empty service list grants every non-blank service, while a non-empty list allows
            // only exact, case-sensitive matches.
            if(appConfig.services.size() > 0) {
                hasPermission = appConfig.services.contains(service);
            } else {
                hasPermission = true;
            }
        } else {
            hasPermission = false;
        }

        return hasPermission;
    }

    protected static void checkServicePermission(String serviceName) throws ObsalioException{
        if(!AppConfig.hasServicePermission(serviceName)) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_ACCOUNT_TYPE_LIMIT, "Your account plan is not allowed to do this action: " + serviceName);
        }
    }

    private static List<String> getListFromJSONArray(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }

        return list;
    }

    protected String getOfferName() {
        return offerName;
    }

    protected static boolean isUpdateNeeded() {
        boolean update = false;
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio.getContext());
        String appConfigJson = null;
        long lastUpdateTime = nls.getLong("appConfigData", "appConfigLastUpdateTime", 0L);

        long timePassed = System.currentTimeMillis() - lastUpdateTime;
        // Cached JSON counts as fresh for one minute: stored 30 s ago with JSON present gives
        // false, while 90 s ago gives true. With no stored time the default 0 makes the elapsed
        // time huge, so an update is needed.
        if(timePassed < 60000) {
            appConfigJson = nls.getString("appConfigData", "appConfigDataJson", null);
            if(appConfigJson == null) {
                update = true;
            }
        } else {
            update = true;
        }

        return update;
    }

    protected static void addAppConfigToCache(String appConfigJson) {
        // Blank JSON is not stored and the timestamp is not refreshed, so isUpdateNeeded keeps
        // measuring from the previous store.
        if(StringUtils.isNotBlank(appConfigJson)) {
            ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio.getContext());
            nls.put("appConfigData", "appConfigDataJson", appConfigJson);
            nls.put("appConfigData", "appConfigLastUpdateTime", System.currentTimeMillis());
        }
    }
}
