package com.wellelio.mittkorkort.academy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.network.ApiClient;
import backend.BackendStandIn;

/**
 * Test helper: part 2's backend stand-in on a free port, ApiClient pointed at it, and a new user
 * signed in as the app does on its first start.
 */
public class BackendSession {
    public final BackendStandIn backend;

    public BackendSession() throws Exception {
        backend = BackendStandIn.start(0);
        ApiClient.API_URL = ApiClient.THEORY_API_URL = "http://127.0.0.1:" + backend.port();
        Result<Void> login = new Result<>();
        ApiClient.getInstance().login(RuntimeEnvironment.getApplication(), login);
        login.await();
    }

    /** Runs the main looper until cond holds; network replies arrive on it. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback that keeps the reply. */
    public static class Result<T> implements ApiClient.ResponseCallback<T> {
        public T value;
        public VolleyError error;
        boolean done;

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onError(VolleyError error, String body) {
            this.error = error;
            done = true;
        }

        public T await() {
            BackendSession.await(() -> done);
            if (error != null) fail("request failed: " + error);
            return value;
        }
    }
}
