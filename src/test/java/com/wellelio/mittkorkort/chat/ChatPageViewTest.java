/*
 * Checks ChatPageView's list against the local test backend. A user with booking-site credentials
 * in AppPreferences logs in, the backend is given one chat for that account, and the page is shown
 * inside a bare Activity. The list is polled until it holds the support row plus that chat. Each
 * row's click is then checked through the intent it starts, and the backend is stopped after the
 * test.
 */
package com.wellelio.mittkorkort.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellelio.mittkorkort.PlanTestSupport;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.ChatData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ChatPageViewTest {
    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void listsTheChatsAfterTheSupportRowAndOpensOne() throws Exception {
        // This uses PlanTestSupport rather than BackendSession because the credentials must be
        // stored before the first login, and BackendSession would log in at once.
        backend = PlanTestSupport.startBackend();
        // a user signed in on the booking site, whose account the first login binds
        AppPreferences.setEmail("anna@example.invalid");
        AppPreferences.setPassword("secret");
        PlanTestSupport.login();
        // The chat is added after login, under the same email, so it belongs to the account the
        // login bound.
        backend.addChat("anna@example.invalid", "chat42", "Lesson on Monday", "Anna Instructor");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatPageView page = new ChatPageView(activity);
        activity.setContentView(page);
        page.onShow();
        ChatListView list = page.findViewById(R.id.chatListView);
        // The expected size of 2 is the support row followed by the one chat. waitFor keeps the
        // looper running until the fetch has landed.
        PlanTestSupport.waitFor(() -> list.getList().size() == 2);

        // The support row carries an empty id, which sets it apart from the backend's chats.
        assertEquals("", list.getList().get(0).id);
        ChatData chat = list.getList().get(1);
        assertEquals("chat42", chat.id);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Anna Instructor", ((TextView) row.findViewById(R.id.textViewChatItemTitle)).getText().toString());
        // Clicking the chat row starts ChatWebViewActivity from the host activity and passes the
        // chat's id.
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("chat42", opened.getStringExtra("chatId"));

        // the support row opens the support chat instead
        list.getAdapter().getView(0, null, list).performClick();
        // The support row's intent is read from the application rather than the activity, because
        // it is started through the application context.
        assertEquals("io.intercom.android.sdk.MessengerActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
