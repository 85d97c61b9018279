/*
 * Writes events and screen views as info lines to the platform log under the tag EventLogger, for
 * example "event quiz/start" or "screen home from MainActivity".
 */
package analytics;

import android.util.Log;

/**
 * The app's usage events and screen views. No analytics service is joined, so they go to the log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(String category, String action) {
        Log.i(TAG, "event " + category + "/" + action);
    }

    public static void logScreenView(String screen, String origin) {
        Log.i(TAG, "screen " + screen + " from " + origin);
    }
}
