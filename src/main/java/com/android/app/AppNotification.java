/*
 * Handles push and local notifications. register checks Google Play services, then on the UI
 * thread starts an AsyncTask that reads the sender id from manifest meta-data and registers with
 * Google Cloud Messaging. The task passes the token, or an empty string when none is obtained, to
 * native code through receiveDeviceToken. Incoming pushes reach GcmBroadcastReceiver, which hands
 * them to GcmIntentService under a wake lock. Message pushes and alarm-fired local notifications
 * both end in dispNotification. init must run first, because register and the local notification
 * methods use the stored activity.
 */
package com.android.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.UUID;

public class AppNotification {
    /**
     * Set by init; register does nothing while this is null.
     */
    private static Activity activity_ = null;

    /**
     * Shared GoogleCloudMessaging instance: created in register, and created again in the
     * background task if it is null there.
     */
    private static GoogleCloudMessaging gcm_ = null;
    /**
     * Manifest meta-data key that holds the sender id read during register.
     */
    private static final String SENDER_ID_KEY = "com.android.app.sender_id";

    static {
        System.loadLibrary("AndroidAppCpp");
    }

    /**
     * Implemented in native code. It receives the registration token, or an empty string when the
     * sender id is missing or registration throws IOException.
     */
    public static native void receiveDeviceToken(String deviceToken);


    /**
     * Returns a new random UUID string on each call; nothing in this class stores it.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }


    public static void register() {
        if (AppNotification.activity_ != null) {
            Log.d("aql_debug", "register(String senderId)");
            if (AppNotification.checkPlayServices()) {
                Log.d("aql_debug", "checkPlayServices()");
                AppNotification.gcm_ = GoogleCloudMessaging.getInstance(AppNotification.activity_);
                // The AsyncTask is created and executed from the UI thread via runOnUiThread,
                // while the blocking gcm_.register call runs in doInBackground off that thread.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    if (AppNotification.gcm_ == null) {
                                        AppNotification.gcm_ = GoogleCloudMessaging.getInstance(AppNotification.activity_);
                                    }
                                    // Get Sender ID from Manifest.xml.
                                    String senderId = null;
                                    try {
                                        ApplicationInfo info = AppNotification.activity_.getPackageManager().getApplicationInfo(AppNotification.activity_.getPackageName(), PackageManager.GET_META_DATA);
                                        // If the meta-data block or the key is missing, senderId
                                        // stays null, and an empty token is sent instead of
                                        // registering.
                                        if (info.metaData != null) {
                                            senderId = info.metaData.getString(SENDER_ID_KEY);
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        senderId = null;
                                        Log.d("aql_debug", SENDER_ID_KEY + "not found");
                                    }
                                    if (senderId != null) {
                                        String deviceToken = AppNotification.gcm_.register(senderId);
                                        Log.d("aql_debug", "deviceToken:" + deviceToken);
                                        // 送信  ---- !!
                                        AppNotification.receiveDeviceToken(deviceToken);
                                    } else {
                                        AppNotification.receiveDeviceToken("");
                                    }
                                } catch (IOException e) {
                                    Log.d("aql_debug", "deviceToken error");
                                    // A registration IOException is also reported as an empty
                                    // token, so native code hears back even on failure.
                                    AppNotification.receiveDeviceToken("");
                                }
                                return null;
                            }
                        }.execute(null, null, null);
                    }
                };
                AppNotification.activity_.runOnUiThread(r);
            }
        }
    }
    /**
     * Returns true only when Google Play services reports SUCCESS for activity_. Any other code
     * makes register skip registration without ever calling receiveDeviceToken.
     */
    private static boolean checkPlayServices() {
        Log.d("aql_debug", "checkPlayServices() start");
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppNotification.activity_);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("aql_debug", "This device is not supported GCM." );
            return false;
        } else {
            Log.d("aql_debug", "checkPlayServices() success");
            return true;
        }
    }

    public static void init(Activity activity) {
        AppNotification.activity_ = activity;
    }


    /**
     * Handles pushes outside the receiver. As an IntentService it processes one intent at a time
     * on its worker thread.
     */
    public static class GcmIntentService extends IntentService {

        private NotificationManager notificationManager_;
        /**
         * Fixed id, so each new push notification replaces the previous one instead of stacking.
         */
        public static final int NOTIFICATION_ID = 1;
        private static final String TAG = "GcmIntentService";

        public GcmIntentService() {
            super("GcmIntentService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Only the message type produces a notification. Send errors and deleted-message
            // notices are only logged, and an intent with empty extras is skipped.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.d(TAG, "Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.d(TAG, "Deleted messages on server: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    sendNotification(extras);
                }
            }
            // Releases the wake lock taken by startWakefulService. It runs for every intent,
            // including skipped ones.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }


        private void sendNotification(Bundle bundle) {
            notificationManager_ = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reads the message and title extras; dispNotification drops the push when message is
            // missing or empty.
            String message = bundle.getString("message");

            AppNotification.dispNotification(this, NOTIFICATION_ID, bundle.getString("title"), message);
        }

        /**
         * Looks up the ic_launcher drawable by name in this package, and returns 0 when there are
         * no resources or no such drawable.
         */
        private int getIconId() {
            Context context = getApplicationContext();
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getIdentifier(
                        "ic_launcher", "drawable", context.getPackageName());
            }
            return 0;
        }
    }

    public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 処理時間のかかるであろう処理は IntentService#onHandleIntent で実施する
            ComponentName cn = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
            // The component is set explicitly so the wakeful start goes to GcmIntentService in
            // this package, which holds the wake lock until completeWakefulIntent.
            startWakefulService(context, intent.setComponent(cn));
            setResultCode(Activity.RESULT_OK);
        }
    }

    public static void dispNotification(Context context, int numId, String title, String text) {

        // Null or empty text suppresses the notification entirely, even when a title is present.
        if(text == null || text.isEmpty())
        {
            Log.d("aql_debug", "Disp cancel empty notification.");
            return;
        }

        Intent launchIntent = new Intent();
        launchIntent.setClassName("jp.Fenrano.RideDeSmash", "jp.Fenrano.RideDeSmash.AndriodAppActivity");
        // Tapping the notification opens the activity named in launchIntent. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent with the same request code 0.
        PendingIntent pending = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        int id = 0;
        int id_small = 0;
        {
            Resources resources = context.getResources();
            if (resources != null) {
                // Icons are found by resource name; if resources are null or a name is not found,
                // the id stays 0.
                id = resources.getIdentifier("ic_launcher", "drawable", context.getPackageName());
                id_small = resources.getIdentifier("ic_notify", "drawable", context.getPackageName());
            }
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(id_small)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);

        builder.setContentIntent(pending);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an existing numId replaces the notification already shown under that id.
        manager.notify(numId, builder.build());
    }

    /**
     * Extra keys shared by registLocalNotification and LocalNotificationReceiver; both sides must
     * use the same names.
     */
    private static final String LOCAL_TITLE_KEY = "notification_title";
    private static final String LOCAL_TEXT_KEY = "notification_text";
    private static final String LOCAL_ID_KEY = "primary_key";

    public static void registLocalNotification(int id_num, long delay_sec, String title, String text) {
        // Trigger time is in wall-clock milliseconds: delay_sec 60 fires at now plus 60000 ms, and
        // RTC_WAKEUP wakes the device to deliver it.
        long currentTimeMsec_SinceEpoch = System.currentTimeMillis();
        // fire delay_sec seconds from now
        long trigger_msec = 1000 * delay_sec + currentTimeMsec_SinceEpoch;

        // The extras carry everything the receiver needs to build the notification, because it
        // runs without the activity.
        Intent intent = new Intent(activity_.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra(LOCAL_TITLE_KEY, title);
        intent.putExtra(LOCAL_TEXT_KEY, text);
        intent.putExtra(LOCAL_ID_KEY, id_num);
        // id_num is the request code, so each id keeps its own alarm, and registering the same id
        // again replaces the earlier pending intent through FLAG_CANCEL_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity_, id_num, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager)activity_.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, trigger_msec, pendingIntent);
    }

    /**
     * Builds a pending intent with the same receiver class and request code id_num that
     * registLocalNotification used, then passes it to alarmManager.cancel. Extras are not compared
     * when pending intents are matched.
     */
    public static void cancelLocalNotification(int id_num) {
        Intent intent = new Intent(activity_.getApplicationContext(), LocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity_, id_num, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager)activity_.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static class LocalNotificationReceiver  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra(LOCAL_TITLE_KEY);
            String text = intent.getStringExtra(LOCAL_TEXT_KEY);
            // A missing id extra falls back to 0.
            int id = intent.getIntExtra(LOCAL_ID_KEY, 0);

            AppNotification.dispNotification(context, id, title, text);
        }
    }
}
