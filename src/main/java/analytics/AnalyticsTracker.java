/*
 * Ties the Intercom support chat to the rest of the app. update registers the stored auth user, or
 * an anonymous user when there is none, and reset logs out before registering again. start
 * installs a listener that turns every unread-count change into a local broadcast. Screens hear it
 * through registerReceiver and then read the number with getUnreadCount, for example through
 * updateIndicators. Message visibility follows activity pause and resume, and parseChatUrl picks
 * chat links out of URLs.
 */
package analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.views.ImageViewWithNotification;

import drawer.NavigationDrawerHelper;
import io.intercom.android.sdk.Intercom;
import prefs.AppPreferences;

import java.util.List;

/**
 * The support-chat and unread-count front, on Intercom. A change of the support chat's unread
 * count is announced like a new chat message, by the local broadcast "action_chatNewMessage".
 */
public class AnalyticsTracker {
    public static final String ACTION_CHAT_NEW_MESSAGE = "action_chatNewMessage";

    /**
     * Registers the current user with the support chat: by user id once one is stored.
     */
    public static void update() {
        String userId = AppPreferences.getAuthUserId();
        if (userId != null) {
            Intercom.client().registerIdentifiedUser(userId);
        } else {
            Intercom.client().registerUnidentifiedUser();
        }
    }

    public static void start() {
        // The broadcast carries no data, and unreadCount is not put into the intent, so receivers
        // must call getUnreadCount themselves to learn the number.
        Intercom.client().addUnreadConversationCountListener(new Intercom.UnreadConversationCountListener() {
            @Override
            public void onCountUpdate(int unreadCount) {
                // The application context is used because the listener has no activity of its own
                // at hand.
                LocalBroadcastManager.getInstance(CustomApplication.getAppContext())
                        .sendBroadcast(new Intent(ACTION_CHAT_NEW_MESSAGE));
            }
        });
    }

    /**
     * In-app messages are hidden while a screen is paused and shown again by onResume, so these
     * two calls are meant to be paired with the activity lifecycle.
     */
    public static void onPause() {
        Intercom.client().setInAppMessageVisibility(false);
    }

    public static void onResume() {
        Intercom.client().setInAppMessageVisibility(true);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        // The filter matches only ACTION_CHAT_NEW_MESSAGE, and the same receiver object must later
        // be passed to unregisterReceiver on the same context's manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_CHAT_NEW_MESSAGE));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Same as registerReceiver, under a second name.
     */
    public static void registerUnreadReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, receiver);
    }

    public static void unregisterUnreadReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static int getUnreadCount() {
        return Intercom.client().getUnreadConversationCount();
    }

    public static void openSupportChat() {
        Intercom.client().displayMessenger();
    }

    public static void openDefaultChat() {
        openSupportChat();
    }

    /**
     * For a chat link of the booking site, ApiClient.CHAT_URL + "/" + id, its path from the
     * site's root (e.g. "chat/42"), which ChatWebViewActivity opens; null for any other URL.
     */
    public static String parseChatUrl(String url) {
        // A path of /chat/42 gives the segments chat and 42 and returns "chat/42", and /chat/42/x
        // returns "chat/42/x". A bare /chat has only one segment and gives null, as does
        // /profile/42, whose first segment is not chat.
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.size() < 2 || !"chat".equals(segments.get(0))) {
            return null;
        }
        // getEncodedPath keeps percent-escapes as they are, and substring(1) drops the leading
        // slash.
        return Uri.parse(url).getEncodedPath().substring(1);
    }

    /**
     * Signs the support chat out and registers the current user again.
     */
    public static void reset() {
        // Logging out first ends the old session before update registers the current user,
        // identified or anonymous.
        Intercom.client().logout();
        update();
    }

    /**
     * The count is read once and the same value is pushed to both targets; either target may be
     * null and is then skipped.
     */
    public static void updateIndicators(NavigationDrawerHelper drawerHelper, ImageViewWithNotification notificationIcon) {
        int unreadCount = getUnreadCount();
        if (drawerHelper != null) {
            drawerHelper.setNotificationsNum(unreadCount);
        }
        if (notificationIcon != null) {
            notificationIcon.setNotificationsNum(unreadCount);
        }
    }

    public interface NotificationListener {
        void setNotificationsNum(int num);
    }
}
