/*
 * Drives ScheduleWebViewActivity under Robolectric against an in-process backend. Before each
 * test, setup starts the backend, logs in and builds the activity, then waits until its WebView
 * reports a loaded URL. The tests then check that first URL, the action bar title and where the
 * WebViewClient sends links. Links go straight to shouldOverrideUrlLoading, not through a rendered
 * page, so only the routing code is exercised. Started intents are read back from the shadow
 * activity in the order they were started.
 */
package com.wellelio.mittkorkort.schedule;

import static com.wellelio.mittkorkort.PlanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellelio.mittkorkort.PlanTestSupport;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.chat.ChatWebViewActivity;
import com.wellelio.mittkorkort.iab.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.network.ApiClient;
import app.util.DensityUtils;
import backend.BackendStandIn;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWebViewActivityTest {
    private BackendStandIn backend;
    private ScheduleWebViewActivity activity;
    private WebView webView;

    @Before
    public void open() throws Exception {
        backend = PlanTestSupport.startBackend();
        // Login comes before the activity is built, so the first load already sees the stored uuid
        // that the first test expects in its URL.
        PlanTestSupport.login();
        activity = Robolectric.buildActivity(ScheduleWebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.scheduleWebView);
        // The page loads asynchronously, so setup polls until the WebView reports a URL; without
        // this the first assertion could see null.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void loadsTheBookingPageAndRoutesItsLinks() {
        // The first load is the booking root with the device language and the anonymous uuid as
        // its query; with language en and uuid u-1 it is BOOKING_URL +
        // /booking?lng=en&anonymousUserId=u-1.
        assertEquals(ApiClient.BOOKING_URL + "/booking?lng=" + DensityUtils.getLanguage()
                + "&anonymousUserId=" + AppPreferences.getUuid(), shadowOf(webView).getLastLoadedUrl());
        assertEquals("Schedule", activity.getSupportActionBar().getTitle().toString());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // a booking page of the site takes its own title, and back returns to its previous page
        client.shouldOverrideUrlLoading(webView, ApiClient.BOOKING_URL + "/booking/info");
        assertEquals("Info", activity.getSupportActionBar().getTitle().toString());
        // Back has to step back within the screen and restore the root title, not leave it at
        // Info.
        activity.onBackPressed();
        assertEquals("Schedule", activity.getSupportActionBar().getTitle().toString());

        // True means the link is handled by the app instead of the WebView; the chat extra is
        // "chat/" plus the id from the link, so CHAT_URL + /42 gives chat/42.
        assertTrue(client.shouldOverrideUrlLoading(webView, ApiClient.CHAT_URL + "/42"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatWebViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat/42", chat.getStringExtra("chatCustomUrl"));

        // The restricted-item link is also taken over, and it opens the purchase screen instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "exampleapp://driving-item-action-restricted"));
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRequestedPageStaysThroughAReturnToTheScreen() {
        String page = ApiClient.BOOKING_URL + "/booking/lessons";
        // A second activity, separate from the one setup made, is built with a customUrl extra
        // naming a page below the booking root.
        ActivityController<ScheduleWebViewActivity> controller = Robolectric.buildActivity(ScheduleWebViewActivity.class,
                new Intent().putExtra("customUrl", page)).setup();
        WebView requested = controller.get().findViewById(R.id.scheduleWebView);
        // A pause and resume must not replace the requested page with the default booking page.
        controller.pause().resume();
        // Once a request sent after the screen's own is answered, the screen's has been too.
        boolean[] settled = {false};
        // The callback only flips a flag, and the one-element array lets the lambda write to it.
        ApiClient.getInstance().ensureAuthenticated(() -> settled[0] = true);
        waitFor(() -> settled[0] && shadowOf(requested).getLastLoadedUrl() != null);
        // The requested path is kept and only a query is added, so the URL starts with page + "?";
        // the message argument shows the loaded URL if this fails.
        assertTrue(shadowOf(requested).getLastLoadedUrl(), shadowOf(requested).getLastLoadedUrl().startsWith(page + "?"));
    }

    @Test
    public void theLoginCallbackSignsInAndReloads() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The callback values are percent-encoded: %40 is @, %26 is & and %3D is =, so the
        // password decodes to se&c=ret.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "exampleapp://auth?email=anna%40example.invalid&pwd=se%26c%3Dret&realEmail=anna%40example.invalid"));
        // Waits for the reload that sign-in triggers, since the URL loaded before it has no email
        // parameter.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().contains("email="));

        assertEquals("anna@example.invalid", AppPreferences.getAuthUserId());
        assertEquals("se&c=ret", AppPreferences.getPassword());
        // The reload sends the decoded values re-encoded, names the password password instead of
        // pwd, puts lng last and leaves out anonymousUserId.
        assertEquals(ApiClient.BOOKING_URL + "/booking?email=anna%40example.invalid&password=se%26c%3Dret&lng="
                + DensityUtils.getLanguage(), shadowOf(webView).getLastLoadedUrl());

        // A callback with an empty value, or with no query at all, is taken too.
        assertTrue(client.shouldOverrideUrlLoading(webView, "exampleapp://auth?email=&pwd=x"));
        // Both malformed callbacks must still return true, so the WebView never tries to load the
        // app's own scheme.
        assertTrue(client.shouldOverrideUrlLoading(webView, "exampleapp://auth"));
    }
}
