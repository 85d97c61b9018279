/*
 * Feeds CustomFirebaseMessagingService hand-built RemoteMessages and checks the notifications it
 * posts, the tap intents behind them, and a local broadcast count. Chat pushes share notification
 * id 1 and general pushes id 0, so a later push of the same kind replaces the earlier one. A
 * support-chat push goes to the Intercom client instead. onAppResumed then clears everything. The
 * pushes arrive in order on the test thread, so state carries over from step to step.
 */
package com.wellelio.mittkorkort.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.SplashScreenActivity;
import com.wellelio.mittkorkort.chat.ChatWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.intercom.android.sdk.Intercom;

@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingServiceTest {

    /** A push as FCM hands it over: notification title and body, plus the data pairs. */
    private static RemoteMessage push(String title, String... data) {
        // Data pairs arrive as alternating key and value arguments. For example, push("T",
        // "instructorID", "chat-7") adds instructorID=chat-7 next to the notification keys.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", "Hello");
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void chatPushOpensChatWebViewGeneralPushOpensLauncherAndResumeClearsThem() {
        Context app = RuntimeEnvironment.getApplication();
        final int[] broadcasts = {0};
        // Counts the local broadcasts sent with the chat-message action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("action_chatNewMessage"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CustomFirebaseMessagingService service = Robolectric.setupService(CustomFirebaseMessagingService.class);

        service.onMessageReceived(push("Anna", "instructorID", "chat-7"));
        // A push carrying an instructorID data entry lands under id 1.
        Notification chat = shadowOf(manager).getNotification(1);
        assertEquals("Anna", shadowOf(chat).getContentTitle());
        Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(ChatWebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("chat-7", tap.getStringExtra("chatId"));
        // Another chat's push, while the first is still unopened, opens that other chat.
        service.onMessageReceived(push("Bo", "instructorID", "chat-8"));
        // The chat notification stays a single one, as the size check of 2 further down also
        // shows.
        assertEquals("chat-8", shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent().getStringExtra("chatId"));

        // An empty title with no data makes a general push. Its notification falls back to the app
        // name as title and opens the splash screen.
        service.onMessageReceived(push(""));
        Notification general = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(general).getContentTitle());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(general.contentIntent).getSavedIntent().getComponent().getClassName());

        // a support-chat push goes to the support chat, not to a notification of its own
        service.onMessageReceived(push("Support", "intercom_message", "Hi"));
        // Runs posted main-looper work before the unread count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Intercom.client().getUnreadConversationCount());
        // Only the chat and general notifications remain, because the support push added none.
        assertEquals(2, shadowOf(manager).size());

        // All four pushes raised the broadcast, the support one included.
        assertEquals(4, broadcasts[0]);
        CustomFirebaseMessagingService.onAppResumed();
        // onAppResumed is static and removes every notification the service posted.
        assertEquals(0, shadowOf(manager).size());
    }
}
