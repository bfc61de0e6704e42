/*
 * Tracks foreground time from activity start and stop calls and reports app-open, push-click and
 * app-close events. A singleton counts started activities. The first start records and persists
 * the open time, sends the opened event and may register the popup service. When the count returns
 * to zero, or killApp runs, the close event is sent with per-activity totals and the singleton is
 * discarded. Totals are keyed by simple class name, so activity classes with the same simple name
 * share one entry.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsalio.mobile.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class AppLifeCycleTracker  {

    private static final String OBSALIO_EVENT_SETTINGS = "ObsalioEvent";
    private final String APP_OPEN_TIME = "APP_OPEN_TIME";
    /**
     * Null between sessions; exitFromApp clears it, so the next getInstance starts with a fresh
     * count, open time and time map, and isAppOpen reports false until then.
     */
    private static AppLifeCycleTracker TRACKER;
    private int activityCount = 0;
    private Long appOpenTime;
    /**
     * An activityLastOpenTime of 0 means the activity is not currently started.
     */
    private Map<String, ActivityStats> timeInActivityMap = new HashMap<>();

    class ActivityStats {
        Long activityLastOpenTime;
        Long totalTimeInActivity;
    }

    private AppLifeCycleTracker() {}

    protected static AppLifeCycleTracker getInstance() {
        if (TRACKER == null) {
            TRACKER = new AppLifeCycleTracker();
        }
        return TRACKER;
    }

    protected void onStart(Activity activity) {

        String activityClassName = activity.getClass().getSimpleName();
        if(timeInActivityMap.containsKey(activityClassName)) {
            ActivityStats stats = timeInActivityMap.get(activityClassName);
            stats.activityLastOpenTime = System.currentTimeMillis();
            timeInActivityMap.put(activityClassName, stats);
        } else {
            ActivityStats stats = new ActivityStats();
            stats.activityLastOpenTime = System.currentTimeMillis();
            stats.totalTimeInActivity = 0l;
            timeInActivityMap.put(activityClassName, stats);
        }

        activityCount++;
        Intent activityIntent = activity.getIntent();
        Intent intent = null;
        if (activityIntent != null) {
            // The clone is taken before checkIfPushClicked strips push extras from the original,
            // so the events receive the extras as delivered.
            intent = (Intent)activityIntent.clone();
        }

        boolean comingFromPush = checkIfPushClicked(activityIntent);

        // Only the change from zero started activities counts as an app open. A later start that
        // comes from a push sends only the push-clicked event.
        if (activityCount == 1) {
            appOpenTime = System.currentTimeMillis();
            saveAppOpenTime(appOpenTime);
            ObsalioEvent.sendAppOpenedEvent(comingFromPush, intent);
            if (ObsalioProperties.get().isPopupEnabled()) {
                try {
                    ObsalioPopupService.register();
                } catch (ObsalioException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (comingFromPush) {
            ObsalioEvent.sendPushClickedEventInternal(intent);
        }
    }

    protected void onStop(Activity activity) {

        String activityClassName = activity.getClass().getSimpleName();
        if(timeInActivityMap.containsKey(activityClassName)) {
            ActivityStats stats = timeInActivityMap.get(activityClassName);
            // A zero open time means a stop without a matching start, so nothing is added and a
            // repeated stop cannot count the same interval twice.
            if(stats.activityLastOpenTime != 0) {
                long inActTime = System.currentTimeMillis() - stats.activityLastOpenTime;
                stats.totalTimeInActivity += inActTime;
            }
            stats.activityLastOpenTime = 0l;
            timeInActivityMap.put(activityClassName, stats);
        }

        activityCount--;

        if (activityCount == 0) {
            exitFromApp();
        }
    }

    protected void killApp() {
        Set<String> keySet = timeInActivityMap.keySet();

        long latestOpenActivityTime = 0l;
        String lastOpenedActivity = "";

        for (String activity : keySet) {
            // Picks the activity with the latest non-zero open time, which is one still started.
            // If every activity has been stopped, none is found and no close event is sent.
            if(timeInActivityMap.get(activity).activityLastOpenTime > latestOpenActivityTime) {
                latestOpenActivityTime = timeInActivityMap.get(activity).activityLastOpenTime;
                lastOpenedActivity = activity;
            }
        }
        if(StringUtils.isNotBlank(lastOpenedActivity)){
            ActivityStats stats = timeInActivityMap.get(lastOpenedActivity);
            long inActTime = System.currentTimeMillis() - stats.activityLastOpenTime;
            stats.totalTimeInActivity += inActTime;
            exitFromApp();
        }
    }


    protected static boolean isAppOpen() {
        if (TRACKER == null) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean checkIfPushClicked(Intent intent) {
        if (intent != null) {
            // Internal push extras are removed from the activity's own intent even when it was not
            // a push click.
            intent.removeExtra("obsalio_push_type");
            intent.removeExtra("sip");
            intent.removeExtra("obsalio_vibration");
            intent.removeExtra("obsalio_sound_path");
            String eventPushMessage = intent.getStringExtra("push_clicked");
            if (eventPushMessage != null && eventPushMessage.equals("push_clicked")) {
                intent.removeExtra("push_clicked");
                return true;
            }
        }
        return false;
    }

    private void exitFromApp() {
        ObsalioPopupService.unregister();
        Long appCloseTime = System.currentTimeMillis();
        // When no in-memory open time is set, the value from ObsalioEvent.getAppOpenTime is used
        // if it is non-zero.
        if (appOpenTime == 0l) {
            long storedOpenTime = ObsalioEvent.getAppOpenTime();
            if (storedOpenTime != 0l) {
                appOpenTime = storedOpenTime;
            }
        }

        // The persisted open time is reset to zero before the closed event is sent, so a later
        // session does not reuse it.
        saveAppOpenTime(0l);
        ObsalioEvent.sendAppClosedEventInternal(appOpenTime, appCloseTime, timeInActivityMap);
        TRACKER = null;
        Session.endSession();
    }

    private void saveAppOpenTime(Long when) {
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getContext());
        nls.put(OBSALIO_EVENT_SETTINGS, APP_OPEN_TIME, when);
    }

    private Context getContext() {
        return Obsalio.getContext();
    }
}
