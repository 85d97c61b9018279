/*
 * Shared helpers for Robolectric tests that talk to the local test backend through ApiClient.
 * startBackend has to run before any request, since it repoints BOOKING_URL and sets up
 * ApiClient's queues again. login and call then start asynchronous requests and block in waitFor,
 * which keeps advancing the main looper so that Volley's answers reach their callbacks on the test
 * thread. ShadowGifViewUtils is a Robolectric shadow and takes effect only in tests that list it
 * among their shadows.
 */
package com.wellelio.mittkorkort;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import actions.AppActions;
import app.network.ApiClient;
import app.network.TestBackend;
import backend.BackendStandIn;

/**
 * Test support: the backend stand-in on a free port with ApiClient pointed at it, and waits that
 * run the main looper (and its clock) until a condition holds.
 */
public class PlanTestSupport {

    /**
     * BOOKING_URL is built from API_URL as it stands after TestBackend.start, so it lies under the
     * running backend. initQueues follows so ApiClient's request queues are set up afresh for each
     * test.
     */
    public static BackendStandIn startBackend() throws IOException {
        BackendStandIn backend = TestBackend.start();
        ApiClient.BOOKING_URL = ApiClient.API_URL + "/booking-site";
        ApiClient.getInstance().initQueues();
        return backend;
    }

    /**
     * Each round advances the main looper's clock by 100 ms, then sleeps 20 ms of real time so
     * that network threads can post their answers. A condition that already holds returns at once,
     * without running the looper. After 15 s of wall-clock time the wait fails with an
     * AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new user registers, as the app does on its first start. */
    public static void login() {
        // A one-element array lets the callback lambda set the flag, because captured locals must
        // be effectively final.
        boolean[] done = {false};
        AppActions.getInstance().performLogin(RuntimeEnvironment.getApplication(), () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** One ApiClient call, answered: its response, or null on an error. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<ApiClient.ResponseCallback<T>> request) {
        // Slot 0 holds the response and slot 1 whether any answer came. That way a null success
        // and an error both end the wait, and an error leaves slot 0 null.
        Object[] result = {null, false};
        request.accept(new ApiClient.ResponseCallback<T>() {
            @Override
            public void onSuccess(T response) {
                result[0] = response;
                result[1] = true;
            }

            @Override
            public void onError(VolleyError error, String body) {
                result[1] = true;
            }
        });
        waitFor(() -> (Boolean) result[1]);
        return (T) result[0];
    }

    /**
     * GIF decoding is native code that the JVM can't load: GifImageView then shows the GIF as a
     * plain image, its own fallback.
     */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class ShadowGifViewUtils {
        /**
         * Returning false reports the resource as not handled, which sends the view down its
         * plain-image path instead of the native decoder.
         */
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            return false;
        }
    }
}
