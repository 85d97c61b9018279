package io.intercom.android.sdk.push;

import android.app.Application;

import io.intercom.android.sdk.Intercom;

import java.util.Map;

/**
 * Stand-in for Intercom's push client, part of the Intercom stand-in: a support-chat push is one
 * whose data holds "intercom_message", the message text, which goes to the chat's conversation.
 */
public class IntercomPushClient {
    public static final String MESSAGE_KEY = "intercom_message";

    public boolean isIntercomPush(Map<String, String> data) {
        return data.containsKey(MESSAGE_KEY);
    }

    public void handlePush(Application application, Map<String, String> data) {
        // Only stores the text here, while the real client shows a system notification.
        Intercom.client().receiveMessage(data.get(MESSAGE_KEY));
    }

    public void sendTokenToIntercom(Application application, String token) {
        // No push server is joined here, so the token has nowhere to go.
    }
}
