/*
 * Receives push intents handed over by runIntentInService, which takes a shared partial wake lock
 * that onHandleIntent releases after dispatching by action to the message, retry, registration or
 * action-button handlers. A regular message is checked against the last stored push id, may send a
 * received event, and, unless flagged as background, goes to generateNotification. That method
 * loads the app label, icon and color into static fields, chooses a click target, then builds a
 * standard, inbox, big-text or asynchronously loaded big-picture notification under a random id,
 * which it also stores in the intent's extras. The static fields pushId, pushType, message and sip
 * are overwritten on each message and read later by the builders and the image task.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent service class that is responsible for receiving push notifications and generating the UI.
 */
public class ObsalioIntentService extends IntentService {

    /**
     * Extra keys read from incoming push intents, except EXTRA_NOTIFICATION_INTERNAL_ID, which
     * generateNotification writes itself with the random notification id as a string. That id is
     * later read back to repost or cancel the same notification and to derive the request codes of
     * the action buttons.
     */
    public static final String EXTRA_INCOMING_MESSAGE_TEXT = "obsalio_push_data";
    public static final String EXTRA_PUSH_TYPE = "obsalio_push_type";
    public static final String EXTRA_TRIG = "trig";
    public static final String EXTRA_DEEPLINK = "_dl";
    public static final String EXTRA_NOTIFICATION_INTERNAL_ID = "requestCode";
    public static final String EXTRA_NOTIFICATION_OBSALIO_ID = "obsalio_pushId";
    /** for interactive push, notification action button related pushes */
    public static final String EXTRA_CLICKED_ACTION_BUTTON_TITLE = "clickedButtonTitle";
    /**
     * Action set on both button intents aimed at ObsalioBroadcastReceiver; onHandleIntent
     * dispatches intents carrying it to handleActionButtonClick.
     */
    public static final String ACTION_PUSH_ACTION_BUTTON_CLICKED =
            "com.obsalio.mobile.PUSH_ACTION_BUTTON_CLICKED";

    /**
     * To hold Object reference.
     */
    private static final Object LOCK = ObsalioIntentService.class;

    /**
     * Class TAG.
     */
    private static final String TAG = "ObsalioIntentService";

    /**
     * Push ID.
     */
    private static String pushId;

    /**
     * Push type value.
     */
    private static String pushType;

    /**
     * Push message body.
     */
    private static String message;

    /**
     * Value of the "sip" extra; when null or "1" the push inbox may be opened on click.
     */
    private static String sip;

    /**
     * Background push flag. Unless it is missing or "0", no notification is shown to the user.
     */
    private static String isBackgroundPush;

    /**
     * Application icon resource value.
     */
    private static int APP_ICON = 0;

    /**
     * Accent color loaded from meta-data in generateNotification and applied only on Lollipop and
     * later when nonzero.
     */
    private static int PUSH_COLOR = 0;
    /**
     * Application name.
     */
    private static String APP_NAME = "";
    /**
     * Vibrate permission.
     */
    private static final String PERM_VIBRATE = "android.permission.VIBRATE";

    /**
     * To hold PowerWakeLock reference.
     */
    private static PowerManager.WakeLock sWakeLock;


    /** @return push ID */
    public static String getPushId() {
        return pushId;
    }

    /** @return message body */
    protected static String getMessage() {
        return message;
    }

    /**
     * Like the other getters, this returns the value from the most recent onMessage call, because
     * the field is static and is overwritten by each push.
     */
    protected static String getPushType() {
        return pushType;
    }

    protected static String getSip() {
        return sip;
    }

    /**
     * IntentService uses the constructor argument only to name its worker thread, so the GCM
     * sender id becomes that thread's name.
     */
    public ObsalioIntentService() {
        super(ObsalioPushService.SENDER_ID);
    }

    /**
     * Method called on receiving a regular (non-special) push notification. <p> This method has access to the GCM
     * extras sent by the server
     */
    protected void onMessage(final Context context, final Intent intent) {
        // The static pushId is assigned before the blank check, so even a push that is skipped
        // below replaces the previous value.
        pushId = intent.getStringExtra(EXTRA_NOTIFICATION_OBSALIO_ID);
        // A missing or blank push id ends processing: nothing is recorded, reported or shown.
        if (!StringUtils.isNotBlank(pushId)) {
            return;
        }
        final String trig = intent.getStringExtra(EXTRA_TRIG);
        // Only the text "true", in any case per Boolean.parseBoolean, counts as a trigger; values
        // such as "1" or "yes" give false, so those pushes still go through the duplicate check.
        final boolean isTrig = !TextUtils.isEmpty(trig) && Boolean.parseBoolean(trig);
        if (!isTrig) {
            // Non-trigger pushes are compared with the id saved by the previous accepted push, so
            // a redelivery of the same id is dropped; trigger pushes skip this comparison and are
            // shown again.
            final String lastPushId = ObsalioLocalSession.getInstance(context)
                    .getString("obsalio.last.push.id", "pushId", null);
            if (TextUtils.equals(pushId, lastPushId)) {
                return; // same push as the last one, do not show it again
            }
        }

        // The id is saved before any notification work, so the next push with this id counts as a
        // duplicate even if building the notification below fails.
        ObsalioLocalSession.getInstance(context)
                .put("obsalio.last.push.id", "pushId", pushId);

        Logging.info(TAG, "Received a notification message.");
        Obsalio.setContext(context);

        // These static fields must be set before generateNotification runs, because the builders,
        // the intent chooser and the async image task read them instead of taking them as
        // arguments.
        message = intent.getStringExtra(EXTRA_INCOMING_MESSAGE_TEXT);
        pushType = intent.getStringExtra(EXTRA_PUSH_TYPE);
        sip = intent.getStringExtra("sip");
        isBackgroundPush = intent.getStringExtra("bg");

        // A delivery report is sent only when drr equals "1", carrying the push id as pid and the
        // push type as pt. JSON or sending failures are only logged and do not stop the
        // notification.
        String delivery_report = intent.getStringExtra("drr");
        if (delivery_report != null) {
            if (delivery_report.equals("1")) {
                JSONObject push_received_event_data = new JSONObject();
                try {
                    push_received_event_data.put("pid", pushId);
                    push_received_event_data.put("pt", getPushType());
                    ObsalioEvent.sendEvent("nm:PushReceivedEvent", push_received_event_data);
                } catch (JSONException e) {
                    Logging.error(TAG, "Converting to JSON is failed.", e);
                } catch (ObsalioException e) {
                    Logging.error(TAG, "Sending event is failed.", e);
                }
            }
        }

        // Background pushes still pass the duplicate check and delivery report above; only the
        // visible notification is skipped.
        if (isBackgroundPush == null || isBackgroundPush.equals("0")) {
            generateNotification(context, message, intent);
        }
    }

    /** Method called on receiving a deleted message. */
    protected void onDeletedMessages(final Context context, int total) {
        Logging.info(TAG, "Received deleted messages notification");
        // A fixed text becomes both the message and the only extra of a fresh intent, so this
        // notification has no push id, deeplink or view type and always takes the standard layout.
        String message = "Received deleted messages notification";
        generateNotification(context, message, new Intent().putExtra(EXTRA_INCOMING_MESSAGE_TEXT, message));
    }

    /**
     * Receives the message from the manager and queues it to be processed by its onHandleIntent() on a background
     * thread.
     *
     * @param context The application's context.
     * @param intent  The Intent to be processed. Should contain the obsalio push data.
     */
    static void runIntentInService(final Context context, Intent intent) {
        // Runs in the UI thread of the hosting app's process. To get around Application Not Responding Exceptions
        // (ANRs), acquire a partial wakelock, which is released when the intent is handled

        // Synchronized so that the wakelock is created only once.
        boolean acquired = false;
        try {
            // Creation is guarded by LOCK, the same monitor onHandleIntent uses when releasing, so
            // concurrent callers share one wake lock instance.
            synchronized (LOCK) {
                if (sWakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
                }
            }

            // Android wake locks are reference counted by default, so each started intent adds one
            // hold, and each onHandleIntent run releases one.
            sWakeLock.acquire();
            // Set only after acquire succeeds, so if getSystemService or newWakeLock throws, the
            // catch block does not release a hold that was never taken.
            acquired = true;
            // The incoming intent is redirected to this service explicitly and keeps its action
            // and extras for the dispatch in onHandleIntent.
            intent.setClass(context, ObsalioIntentService.class);
            context.startService(intent);

        }catch(Exception e){
            // The service will not run, so its onHandleIntent will not release this hold.
            Logging.error(TAG, "The push service can not be started.", e);
            if (acquired) {
                sWakeLock.release();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time. Whatever happens,
        // including a null intent or an unknown action, the finally block drops one wake lock hold
        // taken in runIntentInService.
        try {
            if (intent != null) {
                Context context = getApplicationContext();
                final String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                        // Receive notifications
                        handleMessage(context, intent);
                    } else if (action.equals("com.google.android.gcm.intent.RETRY")) {
                        // Handle GCM registration retries
                        handleRetry(context, intent);
                    } else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                        handleRegistration(context, intent);
                    } else if (action.equals(ACTION_PUSH_ACTION_BUTTON_CLICKED)) {
                        handleActionButtonClick(context, intent);
                    }
                } else {
                    Logging.warn(TAG, "Unexpected intent action");
                }
            }
        } finally {
            // Releasing a reference-counted lock that is not held throws, hence the isHeld check;
            // any other failure is caught and logged so the worker thread carries on.
            try {
                synchronized (LOCK) {
                    if (sWakeLock != null && sWakeLock.isHeld()) {
                        sWakeLock.release();
                    } else {
                        // Should not happen.
                        Logging.error(TAG,
                                "Wakelock reference is null or it has already been released.");
                    }
                }
            } catch (Exception ignored) {
                Logging.error(TAG, "Wakelock has already been released.");
            }
        }
    }


    /**
     * Determines wherever the {@link Intent} contains information about deleted or regular messages and call the
     * respective listener.
     */
    private void handleMessage(final Context context, final Intent intent) {
        // GCM marks special messages with message_type. Only deleted_messages is handled, and a
        // missing total_deleted is ignored without logging.
        String messageType = intent.getStringExtra("message_type");
        if (messageType != null) {
            if (messageType.equals("deleted_messages")) {
                String sTotal = intent.getStringExtra("total_deleted");
                if (sTotal != null) {
                    try {
                        // A non-numeric total such as "abc" is logged, and no notification is
                        // shown.
                        int total = Integer.parseInt(sTotal);
                        Logging.verbose(TAG, "Received deleted messages notification: " + total);
                        onDeletedMessages(context, total);
                    } catch (NumberFormatException e) {
                        Logging.error(TAG, "GCM returned invalid number of deleted messages: " +
                                sTotal);
                    }
                }
            } else {
                // Unknown special message.
                Logging.error(TAG, "Received unknown special message: " +
                        messageType);
            }
        } else {
            // An intent without message_type is an ordinary push.
            onMessage(context, intent);
        }
    }

    /**
     * Registers again or makes the last successful id invalid.
     *
     * @param context application context.
     * @param intent
     */
    private void handleRetry(final Context context, final Intent intent) {
        // A retry acts only when its token equals GCMRegistrar.TOKEN. If a registration id is
        // stored, it unregisters; with none stored, it registers again with the sender id.
        final String token = intent.getStringExtra("token");
        if (GCMRegistrar.TOKEN.equals(token)) {
            if (!TextUtils.isEmpty(GCMRegistrar.getRegistrationId(context))) {
                GCMRegistrar.internalUnregister(context);
            } else {
                GCMRegistrar.internalRegister(context, ObsalioPushService.SENDER_ID);
            }
        }
    }

    /**
     * Keeps the registration id that GCM delivered and registers it to Obsalio with the tags of
     * the last register call.
     */
    private void handleRegistration(final Context context, final Intent intent) {
        // A missing or empty registration_id changes nothing. Otherwise the id is stored first,
        // then sent along with the groups and tag override flag currently held in
        // ObsalioPushService.
        final String regId = intent.getStringExtra("registration_id");
        if (!TextUtils.isEmpty(regId)) {
            GCMRegistrar.setRegistrationId(context, regId);
            ObsalioPushService.registerInBackground(context, regId, ObsalioPushService.GROUPS,
                    ObsalioPushService.OVERRIDE_TAGS);
        }
    }

    /**
     * A click on an interactive push's button: the notification is cancelled, and the button's
     * action activity ("aa") opens with the push's extras, which report the click when it starts.
     * A button that performs in background opens nothing and reports the click here.
     */
    private void handleActionButtonClick(final Context context, final Intent intent) {
        // The id was stored as a string by generateNotification; it is parsed back into the int
        // passed to nm.notify, so the same notification is cancelled.
        final String requestCode = intent.getStringExtra(EXTRA_NOTIFICATION_INTERNAL_ID);
        if (requestCode != null) {
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            nm.cancel(Integer.parseInt(requestCode));
        }
        // clickedButton "1" selects fb_dismiss and any other value selects sb_dismiss; the builder
        // wrote these as "true" or "false". Only a "true" value reports the click here and returns
        // without opening an activity.
        final String dismiss = intent.getStringExtra(
                "1".equals(intent.getStringExtra("clickedButton")) ? "fb_dismiss" : "sb_dismiss");
        if (Boolean.parseBoolean(dismiss)) {
            ObsalioEvent.sendPushClickedEventInternal(intent);
            return;
        }
        try {
            // The activity class named in aa is loaded by name, and all extras, including the
            // button title and index, are copied onto it. NEW_TASK is needed because the start
            // comes from a service context, not from an activity.
            Intent actionIntent = new Intent(context, Class.forName(intent.getStringExtra("aa")));
            actionIntent.putExtras(intent.getExtras());
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(actionIntent);
        } catch (ClassNotFoundException e) {
            Logging.error(TAG, "Action activity class can not be found!", e);
        }
    }

    /**
     * Generate the notification to be shown on the status bar.
     *
     * @param context The application's context.
     * @param intent  The Intent received from GCM.

     *
     */
    private static void generateNotification(final Context context, String message, Intent intent) {
        // APP_NAME is reset on every call. "ObsalioPush" remains only if the application info is
        // null.
        APP_NAME = "ObsalioPush";
        // A NameNotFoundException for the app's own package becomes an IllegalArgumentException
        // that propagates out of onMessage.
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if (ai != null) {
                APP_NAME = (String) pm.getApplicationLabel(ai);
                Bundle metaData = ai.metaData;
                if (metaData != null) {
                    // The "com.obsalio.mobile.push_icon" meta-data overrides the app icon. A color
                    // of 0 means unset and is skipped at setColor.
                    APP_ICON = metaData.getInt("com.obsalio.mobile.push_icon", ai.icon);
                    PUSH_COLOR = metaData.getInt("com.obsalio.mobile.push_color", 0);
                } else {
                    // Without any meta-data, the app's own launcher icon is used.
                    APP_ICON = ai.icon;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Package not found.");
        }
        Random random = new Random();
        // The random int, which may be negative or zero, is both the notification id and the click
        // PendingIntent's request code. Storing it as an extra lets the image task, the button
        // builder and the click handler reach the same id later.
        int ID = random.nextInt();

        intent.putExtra(EXTRA_NOTIFICATION_INTERNAL_ID, String.valueOf(ID));
        // So that in BroadcastReceivers notificationId is used to generate unique PendingIntents
        intent.putExtra("push_clicked", "push_clicked");

        // Built after the two extras above are added, so the click target also receives
        // requestCode and push_clicked.
        Intent notificationIntent = createNotificationIntentForContent(context, intent);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT with the per-notification request code replaces any earlier
        // PendingIntent with that code, so the tap delivers this push's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);

        Notification notif = null;

        boolean standartNotification = false;
        // Styled views need Jelly Bean, where the Notification styles first exist, plus a _pvt
        // extra. The value nm_ST, or an older device, falls back to the standard layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.hasExtra("_pvt")) {
            String pushViewType = intent.getStringExtra("_pvt");

            if ("nm_ST".equals(pushViewType)) {
                standartNotification = true;
            } else {
                notif = showDifferentPushViewType(pushViewType, contentIntent, context, intent);
            }
        } else {
            standartNotification = true;
        }

        // The standard layout is built here when it was chosen, or when a styled builder returned
        // null and there is no _bpp. For example, nm_BT with _bpp leaves notif null and skips
        // this, while an unknown type without _bpp gets the standard layout.
        if (standartNotification || (notif == null && !intent.hasExtra("_bpp"))) {
            // Notification.Builder needs API 11, which is above Gingerbread MR1, and build() needs
            // API 16, so Ice Cream Sandwich uses getNotification(); older devices use the support
            // builder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                Notification.Builder notBuilder = createNotificationBuilderWithGlobalFeatures(contentIntent, context, intent);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    notif = notBuilder.build();
                } else {
                    notif = notBuilder.getNotification();
                }
            } else {
                NotificationCompat.Builder notBuilder = createNotificationForOldDevices(context, intent, message);
                notBuilder.setContentTitle(APP_NAME);
                notBuilder.setContentText(message);
                notBuilder.setContentIntent(contentIntent);
                notif = notBuilder.build();
            }
        }
        // When _bpp is present and the standard layout was not chosen, nothing is posted here; for
        // nm_BT, the image task posts later under the same ID.
        if (!intent.hasExtra("_bpp") || standartNotification) {
            setGlobalNotificationFeatures(context, message, intent, notif);
            nm.notify(ID, notif);
        }
    }

    /**
     * Changes the already built notification through its public fields, so the ticker,
     * auto-cancel, sound and vibration match on every path, including the async big picture one.
     */
    private static void setGlobalNotificationFeatures(final Context cc, String message,
                                                      Intent intent, Notification notif) {
        notif.tickerText = message;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        setSoundOption(cc, intent, notif);
        setVibrationOption(cc, intent, notif);
    }

    /**
     * Returns null for the big picture case, whose notification the async task posts later, and
     * for unknown types. Because the nm_BT check with _bpp comes first, nm_BT means big picture
     * when that extra exists and big text otherwise.
     */
    private static Notification showDifferentPushViewType(final String pushViewType, final PendingIntent pi,
                                                          final Context c, final Intent intent) {
        Notification notif = null;

        if ("nm_BT".equals(pushViewType)
                && intent.hasExtra("_bpp")) {

            createBigPictureStyle(pi, c, intent);

        } else if ("nm_IS".equals(pushViewType)) {

            notif = createInboxStyleNotification(pi, c, intent);

        } else if ("nm_BT".equals(pushViewType)) {

            notif = createBigTextStyleNotification(pi, c, intent);

        } else {
            Logging.error(TAG, "Undefined push view type: " + pushViewType);
        }

        return notif;
    }

    private static Notification createBigTextStyleNotification(final PendingIntent pi,
                                                               final Context cc, final Intent intent) {
        // Starts from the shared builder, so title, text, icons, color, buttons and click intent
        // are already set; each optional extra below overrides only its own part of the expanded
        // view.
        Notification.Builder b = createNotificationBuilderWithGlobalFeatures(pi, cc, intent);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(b);

        if (intent.hasExtra("_btm")) {
            final String bigMessage = intent.getStringExtra("_btm");
            bigTextStyle.bigText(bigMessage);
        }

        if (intent.hasExtra("_st")) {
            final String summaryText = intent.getStringExtra("_st");
            bigTextStyle.setSummaryText(summaryText);
        }

        if (intent.hasExtra("_btct")) {
            final String bigContentTitle = intent.getStringExtra("_btct");
            bigTextStyle.setBigContentTitle(bigContentTitle);
        }

        return bigTextStyle.build();
    }

    /**
     * Only starts the download; the notification is built and posted in onPostExecute.
     */
    private static void createBigPictureStyle(PendingIntent pi, Context c, Intent intent) {
        // do async and execute post
        if (intent.hasExtra("_bpp")) {
            new GetNotificationImageTask(c, intent, pi).execute();
        }
    }

    /**
     * Downloads the big picture and the optional large icon in doInBackground, then builds and
     * posts the notification in onPostExecute. It keeps the intent and PendingIntent from
     * generateNotification, whose requestCode extra supplies the notification id.
     */
    private static class GetNotificationImageTask extends AsyncTask<Void, Void, Void> {

        private Bitmap bigPicBitmap;
        private Bitmap largeIconBitmap;
        private String bigPicPath;
        private String largeIconPath;
        private Context context;
        private Intent intent;
        private PendingIntent pi;

        public GetNotificationImageTask(Context context, Intent intent, PendingIntent pi) {
            this.context = context;
            this.intent = intent;
            bigPicPath = intent.getStringExtra("_bpp");
            largeIconPath = intent.getStringExtra("_bpli");
            this.pi = pi;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A failure on the first URL skips the icon download too. The icon is fetched only
            // when _bpli is non-blank, and any failure leaves the bitmaps null after printing the
            // stack trace.
            try {
                URL url = new URL(bigPicPath);
                bigPicBitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                if (StringUtils.isNotBlank(largeIconPath)) {
                    URL url2 = new URL(largeIconPath);
                    largeIconBitmap = BitmapFactory.decodeStream((InputStream) url2.getContent());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // Without the big picture nothing is posted, even if the large icon loaded.
            if (bigPicBitmap != null) {
                Notification.Builder b =
                        createNotificationBuilderWithGlobalFeatures(pi, context, intent);
                Notification.BigPictureStyle bigPictureStyle =
                        new Notification.BigPictureStyle(b);
                // The summary comes from the static message field, which holds the text of
                // whichever onMessage call ran last by the time this executes.
                bigPictureStyle.setSummaryText(message);
                if (intent.hasExtra("_btct")) {
                    final String bigContentTitle =
                            intent.getStringExtra("_btct");
                    bigPictureStyle.setBigContentTitle(bigContentTitle);
                }

                if (largeIconBitmap != null) {
                    bigPictureStyle.bigLargeIcon(largeIconBitmap);
                } else {
                    // Without a downloaded icon, the large icon is decoded from APP_ICON as last
                    // loaded by generateNotification.
                    bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            APP_ICON));
                }

                bigPictureStyle.bigPicture(bigPicBitmap);
                Notification notif = bigPictureStyle.build();

                // Sound, vibration, ticker and auto-cancel are applied here, because
                // generateNotification skipped them for intents carrying _bpp.
                setGlobalNotificationFeatures(context, message, intent, notif);

                NotificationManager nm =
                        (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
                String idStr = intent.getStringExtra(EXTRA_NOTIFICATION_INTERNAL_ID);
                // Reuses the random id from generateNotification, so the click PendingIntent and
                // any button request codes built from the same intent line up with this
                // notification.
                int id = Integer.valueOf(idStr);
                nm.notify(id, notif);
            } else {
                Logging.error(TAG, "Image can not be loaded! URL may be wrong. Please check your image"
                        + " URL. Notification will not be shown.");
            }
        }
    }

    private static Notification createInboxStyleNotification(final PendingIntent pi, final Context cc,
                                                             final Intent intent) {
        Notification.Builder b = createNotificationBuilderWithGlobalFeatures(pi, cc, intent);
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(b);
        // _ilm must hold JSON array text, and each element becomes one line; for example,
        // ["a","b"] adds two lines. On a JSON error the stack trace is printed, lines already
        // added stay, and the rest are skipped.
        if (intent.hasExtra("_ilm")) {
            String inboxLines = intent.getStringExtra("_ilm");
            JSONArray jsonLines;
            try {
                jsonLines = new JSONArray(inboxLines);
                for (int i = 0; i < jsonLines.length(); i++) {
                    inboxStyle.addLine(jsonLines.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra("_st")) {
            final String summaryText = intent.getStringExtra("_st");
            inboxStyle.setSummaryText(summaryText);
        }

        return inboxStyle.build();
    }

    private static Notification.Builder createNotificationBuilderWithGlobalFeatures(
            PendingIntent pi, Context cc, Intent intent) {

        // Common base for every Notification.Builder path; the standard layout, both styles and
        // the image task all start here and then add their own parts.
        Notification.Builder b = new Notification.Builder(cc);

        // The title comes from _cpt when that extra is present, otherwise from APP_NAME as set by
        // generateNotification.
        if (intent.hasExtra("_cpt")) {
            b.setContentTitle(intent.getStringExtra("_cpt"));
        } else {
            b.setContentTitle(APP_NAME);
        }

        b.setContentText(intent.getStringExtra(EXTRA_INCOMING_MESSAGE_TEXT));

        // set large icon if present
        if (intent.hasExtra("_nip")) {
            // The name is looked up among the app's raw resources; a name with no match gives id
            // 0, and no large icon is set.
            String notLargeIcon =
                    intent.getStringExtra("_nip");
            String packname = cc.getPackageName();
            int largeIconId =
                    cc.getResources().getIdentifier(notLargeIcon, "raw", packname);
            if (largeIconId != 0) {
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(cc.getResources(), largeIconId);
                b.setLargeIcon(largeIconBitmap);
            }
        }

        // set small icon if present. otherwise set APP_ICON
        if (intent.hasExtra("_sip")) {
            // A notification needs a small icon to be shown, so an unknown name falls back to
            // APP_ICON.
            String notSmallIcon =
                    intent.getStringExtra("_sip");
            String packname = cc.getPackageName();
            int smallIconId = cc.getResources().getIdentifier(notSmallIcon, "raw", packname);
            if (smallIconId != 0) {
                b.setSmallIcon(smallIconId);
            } else {
                b.setSmallIcon(APP_ICON);
            }
        } else {
            b.setSmallIcon(APP_ICON);
        }

        // set color for lollipop and up users
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && PUSH_COLOR != 0) {
            b.setColor(PUSH_COLOR);
        }

        // set clickable push notification actions if present
        if ("INTERACTIVE".equals(pushType) &&
                intent.hasExtra("category")
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            String actionSetName = intent.getStringExtra("category");
            String packName = cc.getPackageName();
            try {
                // The action set is JSON stored in local session under notificationStyleActions,
                // keyed by category. It must provide fbi, sbi, fbt, sbt, aa and the booleans
                // fb_dismiss and sb_dismiss. A missing key throws JSONException, which is logged,
                // and any action already added stays.
                String actionSet = ObsalioLocalSession.getInstance(cc)
                        .getString("notificationStyleActions", actionSetName, null);
                if (StringUtils.isNotBlank(actionSet)) {
                    JSONObject actionSetJSON = new JSONObject(actionSet);
                    String firstPicPath = actionSetJSON.getString("fbi");
                    String secondPicPath = actionSetJSON.getString("sbi");
                    int firstPicResource = cc.getResources().getIdentifier(firstPicPath, "drawable", packName);
                    int secondPicResource = cc.getResources().getIdentifier(secondPicPath, "drawable", packName);
                    // Both drawables must resolve; if either name is unknown, the notification
                    // gets no buttons at all.
                    if (firstPicResource != 0 && secondPicResource != 0) {
                        String firstButtonText = actionSetJSON.getString("fbt");
                        String secondButtonText = actionSetJSON.getString("sbt");
                        String actionActivityClassName = actionSetJSON.getString("aa");
                        // One bundle serves both buttons: it is filled for the first button and
                        // copied, then updated with the second button's title, index and dismiss
                        // flag before the second copy.
                        Bundle fromIntExt = intent.getExtras();
                        fromIntExt.putString("aa", actionActivityClassName);

                        // first button
                        fromIntExt.putString(EXTRA_CLICKED_ACTION_BUTTON_TITLE, firstButtonText);
                        fromIntExt.putString("clickedButton", "1");
                        String dismissOnClick = String.valueOf(actionSetJSON.getBoolean(
                                "fb_dismiss"));
                        fromIntExt.putString("fb_dismiss", dismissOnClick);
                        Intent actionIntent = new Intent(cc, ObsalioBroadcastReceiver.class);
                        actionIntent.setAction(ACTION_PUSH_ACTION_BUTTON_CLICKED);
                        // For the first button, fb_prm_ keys lose their prefix and sb_prm_ keys
                        // are dropped; for example, fb_prm_coupon=X arrives as coupon=X. Values
                        // are read with getString, so non-string extras arrive as null.
                        for (String key : fromIntExt.keySet()) {
                            String originalKey = key;
                            if (key.startsWith("fb_prm_")) {
                                originalKey = StringUtils.substringAfterLast(key, "fb_prm_");
                            }

                            // pass only keys not starts with "sb_prm_"
                            if (!key.startsWith("sb_prm_")) {
                                actionIntent.putExtra(originalKey, fromIntExt.getString(key));
                            }
                        }
                        actionIntent.addCategory(cc.getPackageName());

                        // Request codes ID+1 and ID+2 keep each button's PendingIntent apart from
                        // the content intent (code ID) and from each other; for example, ID 100
                        // gives 101 and 102. Parsing relies on generateNotification having stored
                        // requestCode first.
                        int notificationId = Integer.parseInt(intent.getStringExtra(EXTRA_NOTIFICATION_INTERNAL_ID));
                        PendingIntent firstNotifActionIntent = PendingIntent.getBroadcast(cc,
                                notificationId + 1, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        b.addAction(firstPicResource, firstButtonText, firstNotifActionIntent);

                        // second button
                        Intent actionSecondIntent = new Intent(cc, ObsalioBroadcastReceiver.class);
                        actionSecondIntent.setAction(ACTION_PUSH_ACTION_BUTTON_CLICKED);
                        fromIntExt.putString(EXTRA_CLICKED_ACTION_BUTTON_TITLE, secondButtonText);
                        fromIntExt.putString("clickedButton", "2");
                        String dismissOnClick2 = String.valueOf(actionSetJSON.getBoolean(
                                "sb_dismiss"));
                        fromIntExt.putString("sb_dismiss", dismissOnClick2);
                        // The mirror of the first loop: sb_prm_ keys are unprefixed and fb_prm_
                        // keys are dropped. fb_dismiss also stays in this intent, but
                        // handleActionButtonClick reads sb_dismiss when clickedButton is "2".
                        for (String key : fromIntExt.keySet()) {
                            String originalKey = key;
                            if (key.startsWith("sb_prm_")) {
                                originalKey = StringUtils.substringAfterLast(key, "sb_prm_");
                            }

                            //pass only keys not starts with "fb_prm_"
                            if (!key.startsWith("fb_prm_")) {
                                actionSecondIntent.putExtra(originalKey, fromIntExt.getString(key));
                            }
                        }

                        PendingIntent secondNotifActionIntent = PendingIntent.getBroadcast(cc,
                                notificationId + 2, actionSecondIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        b.addAction(secondPicResource, secondButtonText, secondNotifActionIntent);
                    } else {
                        Logging.error(TAG, "Action drawables not found! Generating "
                                + "notification without action!");
                    }
                } else {
                    Logging.error(TAG, "Action set not found on device! Generating notification "
                            + "without action!");
                }
            } catch (JSONException e) {
                Logging.error(TAG, "JSON Exception occurred. Details: ", e);
            }
        }

        b.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // setPriority exists from API 16; the maximum priority applies on every path that goes
            // through this builder.
            b.setPriority(Notification.PRIORITY_MAX);
        }
        b.setAutoCancel(true);
        b.setContentIntent(pi);
        return b;
    }

    /**
     * Chooses the activity a tap opens. A resolvable _dl deeplink comes first; next the push
     * inbox, when it is enabled, rich push is on and sip allows it; otherwise the stored push
     * activity class, which defaults to the launcher activity. The push's extras are copied onto
     * whichever intent is chosen.
     */
    private static Intent createNotificationIntentForContent(final Context cc, Intent i) {

        Intent notificationIntent = null;
        final String deeplink = i.getStringExtra(EXTRA_DEEPLINK);
        if (!TextUtils.isEmpty(deeplink)) {
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final PackageManager packageManager = cc.getPackageManager();
            // An unresolvable deeplink is dropped, and the choice falls through to the activity
            // selection below.
            if (notificationIntent.resolveActivity(packageManager) == null) {
                Logging.warn(TAG, "Could not find any activity that handles " + deeplink +
                        "\nCheck your Url Scheme configuration for which there should be an " +
                        "activity having intent-filter with action \"android.intent.action.VIEW\" " +
                        "in AndroidManifest.xml");
                notificationIntent = null;
            }
        }

        if (notificationIntent == null) {
            String packName = cc.getPackageName();
            String mainActivityClassName = null;
            PackageManager pm = cc.getPackageManager();
            // For a package without a launcher activity, mainActivityClassName stays null and
            // serves as the default of the stored class lookup.
            Intent launcherIntent = pm.getLaunchIntentForPackage(packName);
            if (launcherIntent != null) {
                ComponentName cn = launcherIntent.getComponent();
                mainActivityClassName = cn.getClassName();
            }
            String pushActivityClassName = ObsalioLocalSession.getInstance(cc)
                    .getString("ObsalioPushActivity", "class",
                            mainActivityClassName);
            boolean openInbox = ObsalioLocalSession.getInstance(cc)
                    .getBoolean("pushInboxEnabled",
                            "pushInboxEnabled", false);
            // The class from ObsalioPushService is the default, and it is kept whenever loading a
            // class by name fails.
            Class<? extends Activity> activityClazz = ObsalioPushService.OBSALIO_PUSH_ACTIVITY_CLASS;
            if (openInbox && ObsalioPushService.isRichPush() &&
                    (getSip() == null || getSip().equals("1"))) {
                pushActivityClassName = "com.obsalio.pushinbox.ObsalioPushInboxActivity";

                try {
                    activityClazz = (Class<? extends Activity>)
                            Class.forName(pushActivityClassName);
                } catch (ClassNotFoundException e) {
                    Logging.error(TAG, "Activity Class Not Found", e);
                }

                notificationIntent = new Intent(cc, activityClazz);
                String where = "fromNotification";
                // The inbox intent is tagged with where=fromNotification and carries the stored
                // push activity name as userPushActivity.
                notificationIntent.putExtra("where", where);
                String userActivity = ObsalioLocalSession.getInstance(cc)
                        .getString("ObsalioPushActivity", "class",
                                mainActivityClassName);
                notificationIntent.putExtra("userPushActivity", userActivity);
            } else {
                try {
                    activityClazz = (Class<? extends Activity>) Class.forName(pushActivityClassName);
                } catch (ClassNotFoundException e) {
                    Logging.error(TAG, "Activity class convert error!", e);
                }

                // open the configured push activity
                notificationIntent = new Intent(cc, activityClazz);
            }
        }

        addIntentParamsToIntent(i, notificationIntent);

        return notificationIntent;
    }

    /**
     * Every extra is copied as a string, so non-string values become null in the copy. This runs
     * after extras such as where are set, so a push extra with the same name overwrites them.
     */
    private static void addIntentParamsToIntent(Intent i, Intent notificationIntent) {
        if (i != null) {
            Bundle bundleParams = i.getExtras();
            for (String key : bundleParams.keySet()) {
                notificationIntent.putExtra(key, bundleParams.getString(key));
            }
        }
    }

    private static void setSoundOption(Context cc, Intent i, Notification notif) {
        if (i.hasExtra("obsalio_sound_path")) {
            final String soundPath = i.getStringExtra("obsalio_sound_path");
            if ("default".equals(soundPath)) {
                notif.defaults |= Notification.DEFAULT_SOUND;
            } else {
                String packname = cc.getPackageName();
                int soundId =
                        cc.getResources().getIdentifier(soundPath, "raw", packname);
                if (soundId != 0) {
                    Uri uri = Uri.parse(
                            "android.resource://" + packname + "/raw/" + soundPath);
                    notif.sound = uri;
                } else {
                    notif.defaults |= Notification.DEFAULT_SOUND;
                }
            }
        }
    }

    /**
     * Adds default vibration to the notification if the push asks for it and the app has the
     * vibrate permission.
     *
     * @param context
     * @param intent
     * @param notif
     */
    private static void setVibrationOption(Context context, Intent intent, Notification notif) {
        if (!intent.hasExtra("obsalio_vibration")) {
            return;
        }

        final String vibrationKey = intent.getStringExtra("obsalio_vibration");
        // if vibration extra exists and it is true vibrate device.
        if (vibrationKey.equals("true")) {
            boolean userHasAppPermission = AppUtils.checkAppHasPermission(
                    context, PERM_VIBRATE);

            if (userHasAppPermission) {
                notif.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                Logging.warn(TAG, "No vibration permission! If you want to vibrate the device "
                        + "when the notification arrives, add this permission to Manifest.xml file: "
                        + "<uses-permission android:name=\"android.permission.VIBRATE\" />");
            }
        }
    }

    /**
     * Support-library builder for devices up to Gingerbread MR1. Only icon, ticker and time are
     * set here, and generateNotification adds title, text and click intent. A _nip naming no raw
     * resource leaves the icon at 0; without _nip, APP_ICON is used.
     */
    private static NotificationCompat.Builder createNotificationForOldDevices(Context cc,
                                                                              Intent intent, String message) {
        int icon = 0;
        if (intent.hasExtra("_nip")) {
            final String notIcon =
                    intent.getStringExtra("_nip");
            String packname = cc.getPackageName();
            int iconId =
                    cc.getResources().getIdentifier(notIcon, "raw", packname);
            if (iconId != 0) {
                icon = iconId;
            }
        } else {
            icon = APP_ICON;
        }

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(cc);

        notBuilder.setSmallIcon(icon);

        notBuilder.setTicker(message);

        notBuilder.setWhen(System.currentTimeMillis());

        return notBuilder;
    }

}
