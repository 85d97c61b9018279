package io.intercom.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Intercom's support-chat SDK, which can't be resolved here. A plain support chat:
 * it keeps the registered user and the support messages that arrive by push, counts the unread
 * ones for its listeners, shows a new message briefly while in-app messages are visible, and its
 * messenger is MessengerActivity, which lists the messages and so reads them.
 */
public class Intercom {
    private static Intercom client;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> messages = new ArrayList<>();
    private final List<UnreadConversationCountListener> listeners = new ArrayList<>();
    private String userId;
    private int unreadCount;
    private boolean inAppMessagesVisible;
    private int bottomPadding;

    private Intercom(Application application) {
        this.application = application;
    }

    /**
     * apiKey and appId are ignored here, while the real SDK uses them to reach its workspace.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(application);
    }

    public static Intercom client() {
        return client;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * A new user starts with an empty conversation.
     */
    public void registerIdentifiedUser(String userId) {
        // Takes a plain id and keeps everything locally, while the real SDK takes a Registration
        // and syncs with Intercom's servers.
        if (!userId.equals(this.userId)) {
            logout();
            this.userId = userId;
        }
    }

    public void registerUnidentifiedUser() {
        if (userId != null) {
            logout();
        }
    }

    public void logout() {
        userId = null;
        messages.clear();
        setUnreadCount(0);
    }

    public int getUnreadConversationCount() {
        return unreadCount;
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.add(listener);
    }

    public void setInAppMessageVisibility(boolean visible) {
        inAppMessagesVisible = visible;
    }

    /**
     * Opens the messenger, which shows every message; they count as read from then on.
     */
    public void displayMessenger() {
        // Opens the local MessengerActivity, while the real SDK shows its own messenger screens.
        Intent intent = new Intent(application, MessengerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
        setUnreadCount(0);
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * A support message from a push; it may arrive on any thread.
     */
    public void receiveMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                messages.add(message);
                setUnreadCount(unreadCount + 1);
                if (inAppMessagesVisible) {
                    Toast toast = Toast.makeText(application, message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, bottomPadding);
                    toast.show();
                }
            }
        });
    }

    private void setUnreadCount(int count) {
        if (count != unreadCount) {
            unreadCount = count;
            for (UnreadConversationCountListener listener : new ArrayList<>(listeners)) {
                listener.onCountUpdate(count);
            }
        }
    }

    public interface UnreadConversationCountListener {
        void onCountUpdate(int unreadCount);
    }
}
