package com.renvenix.vdcs.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.SplashActivity;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.FcmPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NotificationHelper;
import com.renvenix.vdcs.utils.NotificationItem;

import java.util.Map;

/**
 * @brief Push service command that receives push notifications from FCM
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationHelper pushNotifier;

    // Broadcasts the notification message inside the app
    private void broadcastPush(String message) {
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            Intent intent = new Intent("pushNotification");
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * @param token FCM Token we got from server
     * @brief Saves the token and marks it as not yet synced.
     */
    private void saveFcmToken(String token) {
        FcmPreferences.init(this);
        FcmPreferences.putBoolean("PREF_FCM_ID_SYNC", false);
        FcmPreferences.putString("fcmId", token);
        Log.e("@FCM", "FCM token received");
    }

    /**
     * @param context      Current context to create pending intent
     * @param notification Data that will represent the notification
     * @param intent       Intent that we want to be launched when user taps the notification
     * @brief Create a notification and deliver it
     */
    private void notifyWithPayload(Context context, NotificationItem notification, Intent intent) {
        pushNotifier = new NotificationHelper(context);

        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // the existing task, so a tap starts over at the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pushNotifier.dispatch(notification,intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("@FCM", "From : " + remoteMessage.getFrom());
        GlobalContext.getInstance().onSuccess("@FCM", "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e("@FCM", "Notification Body : " + remoteMessage.getNotification().getBody());
            GlobalContext.getInstance().onSuccess("@FCM", "Notification Body: " + remoteMessage.getNotification().getBody());

            broadcastPush(remoteMessage.getNotification().getBody());
        }
        // A push may start the process before any screen has opened the preferences read below.
        AppPreferences.init(getApplicationContext());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("@FCM", "Data         Body : " + remoteMessage.getData());
            GlobalContext.getInstance().onSuccess("@FCM", "Data Payload: " + remoteMessage.getData());
            try {
                if (GlobalContext.getInstance().isPrimaryUser()) {
                    sendBodyNotification(remoteMessage.getData());
                } else
                    sendDataNotification(remoteMessage.getData());

            } catch (Exception e) {
                GlobalContext.getInstance().onSuccess("@FCM", "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        saveFcmToken(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message received.
     */
    public void sendDataNotification(Map<String, String> data) {
        GlobalContext.getInstance().onSuccess("@FCM", "Data : " + data);
        String title = data.get("title");
        String roleId = GlobalContext.getInstance().getUserId() + "";
        String userId = GlobalContext.getInstance().getUserId() + "";
        String body = data.get("message");
        String parameter = data.get("param");
        int notificationType = 4;
        if (data.containsKey("type")) {
            String notifyType = data.get("type");
            notificationType = Integer.parseInt(notifyType);
        }
        deliverNotification(new NotificationItem(notificationType, title, body, parameter, userId, roleId));

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message received.
     */
    public void sendBodyNotification(Map<String, String> data) {
        GlobalContext.getInstance().onSuccess("@FCM", "Data:" + data);
        String title = data.get("title");
        String body = data.get("body");
        String parameter = data.get("body");
        String userId = GlobalContext.getInstance().getUserId() + "";
        String roleId = GlobalContext.getInstance().getUserId() + "";
        int notificationType = 4;
        if (data.containsKey("type")) {
            String notifyType = data.get("type");
            notificationType = Integer.parseInt(notifyType);
        }
        deliverNotification(new NotificationItem(notificationType, title, body, parameter, userId, roleId));
    }

    /**
     * @param notification Notification item which contains all needed information
     * @brief Shows the notification, which opens the splash screen when tapped, and broadcasts
     * a push notification event inside the app.
     */
    public void deliverNotification(NotificationItem notification) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.putExtra(MainActivity.fromNotiExtra, true);
        intent.putExtra(MainActivity.fromNotiMsgExtra, notification.getPayload());
        // The system notification is shown only when the app is in the background (where
        // isAppInBackground answers true) or the notification list is not open
        // (MainActivity.isNotificationIntent is false).
        if (NotificationHelper.isAppInBackground(getApplicationContext()) || !MainActivity.isNotificationIntent)
            notifyWithPayload(getApplicationContext(), notification, intent);
        // This in-app broadcast is sent every time, whether or not a notification was shown.
        intent = new Intent("com.renvenix.pushNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}
