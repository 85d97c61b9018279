/*
 * Runs AppActions against a BackendStandIn on a local port. One test logs in with a stored e-mail,
 * seeds a chat for that user and checks that requestChats hands over a token fetchChats can use.
 * The other checks that without an auth user the unavailable branch is taken.
 */
package actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.ApiClient;
import prefs.AppPreferences;
import app.network.TestBackend;
import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Records which way the chats callback went; onTokenReady fetches the chats as the chat screens do. */
    private static class Chats implements AppActions.ChatRepositoryCallback {
        boolean unavailable;
        final TestBackend.Result<JSONObject> fetched = new TestBackend.Result<>();

        @Override
        public void onUnavailable() {
            unavailable = true;
        }

        @Override
        public void onTokenReady(String token) {
            // The fetch result lands in fetched, whose done flag the test polls.
            ApiClient.getInstance().fetchChats(token, fetched);
        }
    }

    @Test
    public void requestChatsHandsTokenToFetchChats() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the booking site's sign-in stores the account's e-mail, which is the auth user id
        AppPreferences.setEmail("auth-1");
        boolean[] loggedIn = {false};
        AppActions.getInstance().performLogin(context, () -> loggedIn[0] = true);
        // Login completes asynchronously, so the test runs the main looper until its callback has
        // set the flag.
        TestBackend.await(() -> loggedIn[0]);
        backend.addChat("auth-1", "chat-1", "Lesson questions", "Anna Instructor");

        Chats chats = new Chats();
        AppActions.getInstance().requestChats(chats);
        TestBackend.await(() -> chats.fetched.done);
        // Each chat's entry in the fetched object is itself a JSON string, so it is parsed again
        // before its title is read.
        assertEquals("Lesson questions", new JSONObject(chats.fetched.value.getString("chat-1")).getString("title"));
    }

    @Test
    public void withoutAuthUserChatsAreUnavailable() {
        Chats chats = new Chats();
        AppActions.getInstance().getChats(chats);
        // This is asserted with no waiting, so the unavailable answer must arrive synchronously.
        assertTrue(chats.unavailable);
    }
}
