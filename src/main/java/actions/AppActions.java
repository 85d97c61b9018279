/*
 * Starts a backend login through ApiClient and, when it succeeds, sends two local broadcasts so
 * that open screens refresh and web screens reload. The caller's Runnable runs after either
 * outcome. For chats, it first checks AppPreferences for a stored auth user, then refreshes the
 * web-app token and hands the caller either that token or an unavailable signal. All callers share
 * one lazily created instance, and the only state it reads is in AppPreferences.
 */
package actions;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;

import app.network.ApiClient;
import prefs.AppPreferences;

/**
 * App-wide actions: logging in through ApiClient, telling open screens about it, and handing out
 * the token the chats request is sent with.
 */
public class AppActions {
    /** Broadcast (local) once a login has brought new data. */
    public static final String dataUpdatedAction = "com.wellelio.mittkorkort.DATA_UPDATED";
    /** Broadcast (local) so that web screens load again after a login. */
    public static final String ACTION_RELOAD = "com.wellelio.mittkorkort.RELOAD";

    /**
     * onUnavailable when no chats can be fetched (no auth user, or no web-app token); otherwise
     * onTokenReady with the bearer token that ApiClient.fetchChats sends.
     */
    public interface ChatRepositoryCallback {
        void onUnavailable();

        void onTokenReady(String token);
    }

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static AppActions instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances.
     */
    public static synchronized AppActions getInstance() {
        if (instance == null) {
            instance = new AppActions();
        }
        return instance;
    }

    /**
     * Logs in; on success both broadcasts go out. done runs in either case.
     */
    public void performLogin(final Context context, final Runnable done) {
        ApiClient.getInstance().login(context, new ApiClient.ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Both intents go only to receivers registered through LocalBroadcastManager in
                // this process, and dataUpdatedAction is sent before ACTION_RELOAD.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(dataUpdatedAction));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RELOAD));
                if (done != null) done.run();
            }

            @Override
            public void onError(VolleyError error, String body) {
                // A failed login sends no broadcast but still runs done, so a caller waiting to
                // move on, such as the splash screen, goes ahead anyway.
                if (done != null) done.run();
            }
        });
    }

    /**
     * The chats belong to the auth user, so without one there are none. Otherwise a fresh web-app
     * token is fetched and handed on.
     */
    public void getChats(final ChatRepositoryCallback callback) {
        if (AppPreferences.getAuthUserId() == null) {
            callback.onUnavailable();
            return;
        }
        ApiClient.getInstance().refreshWebappToken(new Runnable() {
            @Override
            public void run() {
                // The token is read only after the refresh has finished, so a refresh that leaves
                // no token stored ends in onUnavailable instead of passing on a missing token.
                if (AppPreferences.hasAuthToken()) {
                    callback.onTokenReady(AppPreferences.getAuthToken());
                } else {
                    callback.onUnavailable();
                }
            }
        });
    }

    /**
     * Same result as getChats, under a second name.
     */
    public void requestChats(ChatRepositoryCallback callback) {
        getChats(callback);
    }
}
