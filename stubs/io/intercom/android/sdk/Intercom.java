package io.intercom.android.sdk;

import android.app.Application;

/**
 * Stand-in for Intercom's support-chat SDK, which can't be resolved here: it keeps the app's
 * registration and the messenger's padding, and shows no messenger.
 * (Placeholder written by the lead; the Part 1 core work extends it with what AnalyticsTracker calls.)
 */
public class Intercom {
    private static Intercom client;

    private int bottomPadding;

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }
}
