/*
 * Every network test calls start before its requests and stop afterwards. Because the URL fields
 * written here are static, all ApiClient and quiz media requests in that test go to the one local
 * server. Result serves both as an ApiClient.ResponseCallback and as a polling target for await.
 */
package app.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import java.io.IOException;

import backend.BackendStandIn;
import quiz.QuizConstants;

/**
 * Starts the backend stand-in on a free port and points the app's URLs at it; Result records one
 * callback and waits for it while running the main looper.
 */
public class TestBackend {
    public static BackendStandIn start() throws IOException {
        // Port 0 asks for any free port; port() then reports the one actually bound.
        BackendStandIn backend = BackendStandIn.start(0);
        String base = "http://127.0.0.1:" + backend.port();
        ApiClient.API_URL = base;
        ApiClient.THEORY_API_URL = base;
        ApiClient.FUNCTIONS_URL = base;
        ApiClient.PORTAL_URL = base;
        QuizConstants.MEDIA_BASE_URL = base + "/media/";
        return backend;
    }

    /** Runs the main looper until done() holds, for at most ten seconds. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop ends without an error after ten seconds, leaving the caller's asserts to fail.
        // Idling between sleeps lets callbacks posted to the main looper run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static class Result<T> implements ApiClient.ResponseCallback<T> {
        public boolean done;
        public T value;
        public VolleyError error;
        public String body;

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onError(VolleyError error, String body) {
            this.error = error;
            this.body = body;
            done = true;
        }

        public Result<T> await() throws InterruptedException {
            TestBackend.await(() -> done);
            return this;
        }
    }
}
