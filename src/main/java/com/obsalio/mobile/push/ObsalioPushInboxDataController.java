/*
 * Keeps a local inbox of received pushes in ObsalioLocalSession storage. savePush writes each push
 * to the slot after the counter and bumps the counter. getPushes walks the slots from the counter
 * down and parses each stored string back to JSON, while deletePush and clearSavedPush remove
 * entries. Every method reads the static context, so it must be set before the first call.
 */
package com.obsalio.mobile.push;

import android.content.Context;

import com.obsalio.mobile.ObsalioLocalSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each push as a JSON string under "push_N" in "obsalioPush". N comes from a counter in
 * "pushCounterFile" that only grows until clearSavedPush resets it.
 */
public class ObsalioPushInboxDataController {

    public static Context context;

    public static ArrayList<JSONObject> getPushes() {
        ArrayList<JSONObject> pushList = new ArrayList<JSONObject>();
        // Deleted or never-written slots read back as null and are skipped; with a counter of 3
        // the loop visits push_3 down to push_0.
        if (getSize() != 0) {
            // newest saved push first
            for (int i = getSize() ; i >= 0 ; i--) {
                JSONObject tempPush = getPush("push_"+i);
                if(tempPush != null) {
                    pushList.add(tempPush);
                }
            }
        }
        return pushList;
    }


    private static int getSize() {
        return ObsalioLocalSession.getInstance(context).getInteger("pushCounterFile", "pushCounter", 0);
    }

    private static void incrementSize() {
        int counter = ObsalioLocalSession.getInstance(context).getInteger("pushCounterFile", "pushCounter", 0);
        ObsalioLocalSession.getInstance(context).put("pushCounterFile", "pushCounter", ++counter);
    }

    public static boolean savePush(String pushId, String body) {
        JSONObject tempPush = new JSONObject();
        // With the counter at 4 the push goes to push_5, which also becomes its pushSaveId, the
        // key deletePush expects.
        int slot = getSize() + 1 ;
        try {
            tempPush.put("pushId", pushId);
            tempPush.put("pushTitle", body);
            tempPush.put("pushSaveId", "push_"+slot);
            tempPush.put("pushTime", getDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The counter advances before the write, so a failed put still uses up the slot, which
        // getPushes then skips.
        incrementSize();
        return ObsalioLocalSession.getInstance(context).put("obsalioPush", "push_"+slot, tempPush.toString());
    }

    /**
     * Day/month/year with a 24-hour clock, to the minute, in the device's default time zone.
     */
    private static String getDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateFormat.format(new Date());
    }

    private static JSONObject getPush(String saveId) {
        JSONObject tempPush = null;
        String pushJson = ObsalioLocalSession.getInstance(context).getString("obsalioPush", saveId, null);
        if(pushJson != null) {
            try {
                tempPush = new JSONObject(pushJson);
            } catch (JSONException e) {
                e.printStackTrace();
                tempPush = null;
            }
        }
        return tempPush;
    }

    /**
     * The counter is left as is, so freed slot numbers are not reused until clearSavedPush runs.
     */
    public static void deletePush(String saveId) {
        ObsalioLocalSession.getInstance(context).removeAttribute("obsalioPush", saveId);
    }

    public static boolean clearSavedPush() {
        ObsalioLocalSession.getInstance(context).clearAttributes("obsalioPush");
        // Only the counter clear decides the result; afterward the counter reads 0 and the next
        // save uses push_1.
        return ObsalioLocalSession.getInstance(context).clearAttributes("pushCounterFile");
    }
}
