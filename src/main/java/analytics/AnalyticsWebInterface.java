/*
 * Exposes two @JavascriptInterface methods that page scripts call to log events and screen views
 * through EventLogger, with the hosting activity's class name added as the origin of each screen
 * view.
 */
package analytics;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The JavaScript bridge that the booking pages call as window.AnalyticsWebInterface: their events
 * and screen views go to EventLogger.
 */
public class AnalyticsWebInterface {
    /**
     * Only its simple class name is used, as the origin of screen views.
     */
    private final Activity activity;

    public AnalyticsWebInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void logEvent(String category, String action) {
        EventLogger.logEvent(category, action);
    }

    @JavascriptInterface
    public void logScreenView(String screen) {
        EventLogger.logScreenView(screen, activity.getClass().getSimpleName());
    }
}
