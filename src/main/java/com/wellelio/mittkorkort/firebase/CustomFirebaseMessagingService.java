/*
 * Receives Firebase Cloud Messaging pushes and either posts a system notification or hands the
 * push to the Intercom push client. onMessageReceived reads the data payload first. An
 * "instructorID" key marks a chat push; otherwise the Intercom client is asked whether the payload
 * is its own, and if so it handles it. A push that is not Intercom's and carries a notification
 * part goes to showChatNotification (id 1, opens the chat screen) or showSplashNotification (id 0,
 * opens the splash screen), followed by an in-process broadcast. onNewToken forwards every
 * refreshed token to Intercom, and the static helpers clear all of this app's posted
 * notifications.
 */
package com.wellelio.mittkorkort.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.SplashScreenActivity;
import com.wellelio.mittkorkort.chat.ChatWebViewActivity;

import analytics.AnalyticsTracker;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = CustomFirebaseMessagingService.class.getSimpleName();
    /**
     * One client per service instance; it classifies and handles Intercom payloads and also
     * receives refreshed tokens.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    /**
     * Static, so code outside the service can call it; it therefore uses the application context
     * instead of the service. Any exception is printed and swallowed, so callers never see a
     * failure.
     */
    public static void cancelNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) CustomApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MainActivity came to the front: the posted notifications are cleared.
     */
    public static void onAppResumed() {
        cancelNotifications();
    }

    /**
     * Posts under notification id 1, so a newer chat push replaces the previous chat notification
     * while a splash notification (id 0) stays beside it. A tap opens ChatWebViewActivity with the
     * chat id in the "chatId" extra.
     */
    private void showChatNotification(String title, String body, String notificationChatId) {
        String channelId = getString(R.string.notif_channel_id);

        Intent intent = new Intent(this, ChatWebViewActivity.class);
        intent.putExtra("chatId", notificationChatId);

        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, so older versions go without it. FLAG_UPDATE_CURRENT
        // puts this push's chat id into a pending intent still waiting from an earlier one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Re-registering the same channel id on every push only
        // refreshes its name and description and leaves user-changed settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notif_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.notif_decs));
            channel.enableLights(true);
            channel.setLightColor(Color.DKGRAY);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A null or empty title falls back to the app name, while the body is used as given;
        // auto-cancel removes the notification once it is tapped.
        notificationManager.notify(1, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle((title == null || "".equals(title)) ? getString(R.string.app_name) : title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build());
    }

    /**
     * Builds the same channel and sound as the chat notification, but uses id 0 and opens
     * SplashScreenActivity. CLEAR_TOP drops any activities stacked above an existing splash
     * instance.
     */
    private void showSplashNotification(String title, String body) {
        String channelId = getString(R.string.notif_channel_id);

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;

        // This intent carries no extras, so there is nothing for FLAG_UPDATE_CURRENT to refresh
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notif_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.notif_decs));
            channel.enableLights(true);
            channel.setLightColor(Color.DKGRAY);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationManager.notify(0, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle((title == null || "".equals(title)) ? getString(R.string.app_name) : title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build());
    }

    /**
     * Runs for each incoming message. The data map decides between a chat push and an Intercom
     * push, and the notification part decides whether this code posts anything itself.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String notificationChatId = null;
        boolean isIntercomPush = false;

        if (remoteMessage.getData().size() > 0) {
            Map<String, String> notificationData = remoteMessage.getData();

            // instructorID is checked first, so a payload carrying both instructorID and Intercom
            // keys is treated as a chat push and is never passed to Intercom.
            if (notificationData.containsKey("instructorID")) {
                notificationChatId = notificationData.get("instructorID");
            } else {
                if (intercomPushClient.isIntercomPush(notificationData)) {
                    isIntercomPush = true;
                    intercomPushClient.handlePush(getApplication(), notificationData);
                }
            }
        }

        // Intercom pushes are skipped because the Intercom client has already handled them. A
        // data-only push with no notification part posts nothing and sends no broadcast.
        if (remoteMessage.getNotification() != null && !isIntercomPush) {
            String messageBody = remoteMessage.getNotification().getBody();
            String messageTitle = remoteMessage.getNotification().getTitle();

            // Example: data {"instructorID":"42"} with title "Hi" gives chat notification 1
            // opening chat "42"; the same push without instructorID gives splash notification 0.
            if (notificationChatId == null) {
                showSplashNotification(messageTitle, messageBody);
            } else {
                showChatNotification(messageTitle, messageBody, notificationChatId);
            }

            // Sent after both kinds of notification, through LocalBroadcastManager, so only
            // receivers in this app process get it.
            Intent intent = new Intent(AnalyticsTracker.ACTION_CHAT_NEW_MESSAGE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onNewToken(String token) {
        // After the base call, the new token is handed to Intercom so its pushes can reach this
        // device.
        super.onNewToken(token);
        intercomPushClient.sendTokenToIntercom(getApplication(), token);
    }
}
