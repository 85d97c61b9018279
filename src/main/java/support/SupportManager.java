/*
 * Holds one static flag shared by every activity: createWidget sets it and endSession clears it.
 * isWidgetEnabled needs both the flag and an unread count above zero, and SupportWidget checks it
 * right before showing its bubble.
 */
package support;

import android.app.Activity;

import analytics.AnalyticsTracker;
import widgets.SupportWidget;

/**
 * The support prompt of the main screen. A session starts with each widget created; while it
 * lasts and the support chat holds unread messages, the widget points the user at the drawer's
 * Chat entry. Opening the drawer or leaving for a test ends the session.
 */
public class SupportManager {

    private static boolean sessionActive;

    public static SupportWidget createWidget(Activity activity) {
        sessionActive = true;
        return new SupportWidget(activity);
    }

    public static boolean isWidgetEnabled() {
        return sessionActive && AnalyticsTracker.getUnreadCount() > 0;
    }

    public static void endSession() {
        sessionActive = false;
    }
}
