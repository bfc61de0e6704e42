package com.obsalio.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.mobile.util.StringUtils;

import java.util.Map;

/**
 * Wraps SharedPreferences per file name. A blank file name falls back to the shared
 * LocalSessionFile file.
 */
public class ObsalioLocalSession {

    private final String COLLECTION_NAME = "LocalSessionFile";
    private Context context;
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static ObsalioLocalSession localSession;

    private ObsalioLocalSession(Context context) {
        this.context = context;
    }

    public boolean contains(String sessionFileName, String key) {
        SharedPreferences prefs = getSharedPref(sessionFileName);
        return prefs.contains(key);
    }

    public Map<String, ?> getAll(String sessionFileName) {
        SharedPreferences prefs = getSharedPref(sessionFileName);
        return prefs.getAll();
    }

    /**
     * Put object to LocalSession with key
     *
     * @param sessionFileName
     * @param key
     * @param value
     *
     */
    public boolean put(String sessionFileName, String key, Object value) {
        // A blank key or null value writes nothing and returns false.
        if (StringUtils.isNotBlank(key) && value != null) {
            // Only String, Integer, Boolean, Long and Float can be stored. Any other type, such as
            // Double, throws RuntimeException instead of returning false.
            if (value instanceof String) {
                return this.putString(sessionFileName, key, (String) value);
            } else if (value instanceof Integer) {
                return this.putInteger(sessionFileName, key, (Integer) value);
            } else if (value instanceof Boolean) {
                return this.putBoolean(sessionFileName, key, (Boolean) value);
            } else if (value instanceof Long) {
                return this.putLong(sessionFileName, key, (Long)value);
            } else if(value instanceof Float) {
                return this.putFloat(sessionFileName, key, (Float) value);
            } else {
                throw new RuntimeException("Exception in LocalSession.put() method. This type of value can not be put on LocalSession.");
            }
        }

        return false;
    }

    /**
     * Get String object with given key.If there is no object with given key, returns defValue
     *
     * @param sessionFileName
     * @param key
     * @param defValue
     *
     */
    public String getString(String sessionFileName, String key, String defValue) {
        return this.getSharedPref(sessionFileName).getString(key, defValue);
    }

    /**
     * Get Float object with given key.If there is no object with given key, returns defValue
     *
     * @param sessionFileName
     * @param key
     * @param defValue
     *
     */
    public float getFloat(String sessionFileName, String key, Float defValue) {
        // defValue is unboxed to float before the lookup, so it must not be null.
        return this.getSharedPref(sessionFileName).getFloat(key, defValue);
    }

    /**
     * Get Integer object with given key.If there is no object with given key, returns defValue
     *
     * @param sessionFileName
     * @param key
     * @param defValue
     *
     */
    public int getInteger(String sessionFileName, String key, int defValue) {
        return this.getSharedPref(sessionFileName).getInt(key, defValue);
    }

    /**
     * Get Boolean object with given key.If there is no object with given key, returns defValue
     *
     * @param sessionFileName
     * @param key
     * @param defValue
     *
     */
    public boolean getBoolean(String sessionFileName, String key, boolean defValue) {
        return this.getSharedPref(sessionFileName).getBoolean(key, defValue);
    }

    /**
     * Get Long object with given key.If there is no object with given key, returns defValue
     *
     * @param sessionFileName
     * @param key
     * @param defValue
     *
     */
    public long getLong(String sessionFileName, String key, long defValue) {
        return this.getSharedPref(sessionFileName).getLong(key, defValue);
    }

    /**
     * This method used for remove saved attributes from attribute map.
     * If no attributes for given key, no operation will be done
     *
     * @param sessionFileName
     * @param key
     *
     */

    public boolean removeAttribute(String sessionFileName, String key){
        SharedPreferences.Editor ed = this.getEditor(sessionFileName);
        // commit writes synchronously and returns whether the write reached storage. Removing an
        // absent key still commits.
        return ed.remove(key).commit();
    }

    /**
     * This method used for clear attribute map.
     *
     * @param sessionFileName
     *
     */
    public boolean clearAttributes(String sessionFileName){
        SharedPreferences.Editor ed = this.getEditor(sessionFileName);
        return ed.clear().commit();
    }

    /**
     * Method used to check wheter or not the sharedPref file exists, that is, holds any value.
     *
     * @param context
     * @param sessionFileName
     *
     */

    public boolean isSessionFileExists(Context context, String sessionFileName){
        // Uses the context passed as an argument, not the one held by this instance.
        SharedPreferences sp = context.getSharedPreferences(sessionFileName, Context.MODE_PRIVATE);
        if(!sp.getAll().isEmpty())
            return true;
        else
            return false;
    }

    /**
     * The put helpers are synchronized on this instance. Reads, remove and clear do not take that
     * lock.
     */
    private synchronized boolean putString(String SharedPrefName, String key, String value) {
        SharedPreferences.Editor ed = this.getEditor(SharedPrefName);
        return ed.putString(key, value).commit();
    }

    private synchronized boolean putFloat(String SharedPrefName, String key, float value) {
        SharedPreferences.Editor ed = this.getEditor(SharedPrefName);
        return ed.putFloat(key, value).commit();
    }

    private synchronized boolean putInteger(String SharedPrefName, String key, int value) {
        SharedPreferences.Editor ed = this.getEditor(SharedPrefName);
        return ed.putInt(key, value).commit();
    }

    private synchronized boolean putBoolean(String SharedPrefName, String key, Boolean value) {
        SharedPreferences.Editor ed = this.getEditor(SharedPrefName);
        return ed.putBoolean(key, value).commit();
    }

    private synchronized boolean putLong(String SharedPrefName, String key, Long value) {
        SharedPreferences.Editor ed = this.getEditor(SharedPrefName);
        return ed.putLong(key, value).commit();
    }

    /**
     * Every accessor goes through here, so a blank name reads and writes COLLECTION_NAME.
     */
    private SharedPreferences getSharedPref(String SharedPrefName) {
        if(StringUtils.isNotBlank(SharedPrefName))
            return context.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE);
        else
            return context.getSharedPreferences(COLLECTION_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(String SharedPrefName) {
        return this.getSharedPref(SharedPrefName).edit();
    }

    /**
     * The first context passed in is kept. Later calls ignore their argument and return the same
     * instance.
     */
    public static ObsalioLocalSession getInstance(Context context) {
        if(localSession != null) {
            return localSession;
        } else {
            localSession = new ObsalioLocalSession(context);
            return localSession;
        }
    }
}
