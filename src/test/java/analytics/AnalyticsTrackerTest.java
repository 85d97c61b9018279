/*
 * Drives AnalyticsTracker with the Intercom SDK in Robolectric. A push message raises the unread
 * count, and a registered broadcast receiver passes the count to a NavigationDrawerHelper whose
 * badge value is recorded. Opening the support chat then clears the count and starts
 * MessengerActivity. A second test checks which URLs parseChatUrl turns into a chat path.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import drawer.NavigationDrawerHelper;
import io.intercom.android.sdk.MessengerActivity;
import io.intercom.android.sdk.push.IntercomPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void unreadSupportMessageReachesTheDrawerBadgeAndIsReadInTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts at -1 so that an update that never happens can be told apart from a count of 0.
        final int[] shown = {-1};
        final NavigationDrawerHelper drawerHelper = new NavigationDrawerHelper(app) {
            @Override
            public void setNotificationsNum(int num) {
                super.setNotificationsNum(num);
                shown[0] = num;
            }
        };
        // As MainActivity does: a chat broadcast updates the indicators.
        AnalyticsTracker.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AnalyticsTracker.updateIndicators(drawerHelper, null);
            }
        });

        Map<String, String> push = new HashMap<>();
        push.put("intercom_message", "Your lesson is booked");
        IntercomPushClient pushClient = new IntercomPushClient();
        // handlePush runs only if the client recognises the payload, and the later assertions need
        // it to run.
        if (pushClient.isIntercomPush(push)) {
            pushClient.handlePush(app, push);
        }
        // Idling the main looper delivers the broadcast, so the badge value is set before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown[0]);
        assertEquals(1, AnalyticsTracker.getUnreadCount());

        AnalyticsTracker.openSupportChat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown[0]);
        assertEquals(MessengerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parseChatUrlTakesOnlyChatLinks() {
        assertEquals("chat/42", AnalyticsTracker.parseChatUrl("https://booking.example/chat/42"));
        // A chat link needs an id after chat; a bare chat path or a chat query parameter gives
        // null.
        assertNull(AnalyticsTracker.parseChatUrl("https://booking.example/chat"));
        assertNull(AnalyticsTracker.parseChatUrl("https://booking.example/booking?chat=1"));
    }
}
