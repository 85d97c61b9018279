/*
 * Hosts SchedulePage, a view, in a plain AppCompatActivity against the in-process backend, and
 * checks the page's first load, title, menu and reload. onShow is called after setContentView, as
 * a host does when the page is shown. The test waits on the WebView before checking anything,
 * since loads finish asynchronously.
 */
package schedulepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import com.wellelio.mittkorkort.PlanTestSupport;
import com.wellelio.mittkorkort.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.network.ApiClient;
import backend.BackendStandIn;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SchedulePageTest {

    @Test
    public void showsTheSignedInBookingSiteAndReloadsFromItsMenu() throws Exception {
        BackendStandIn backend = PlanTestSupport.startBackend();
        PlanTestSupport.login();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SchedulePage page = new SchedulePage(activity);
        activity.setContentView(page);
        page.onShow();
        WebView webView = page.findViewById(R.id.schedulePageWebView);
        PlanTestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("Schedule", page.getTitle());
        // Unlike in the activity test, lng is fixed to en here, so this check depends on the
        // Robolectric default locale.
        assertEquals(ApiClient.BOOKING_URL + "/booking?lng=en&anonymousUserId=" + AppPreferences.getUuid(),
                shadowOf(webView).getLastLoadedUrl());

        MenuBuilder menu = new MenuBuilder(activity);
        activity.getMenuInflater().inflate(page.getMenu(), menu);
        // The menu is inflated into a bare MenuBuilder, with no toolbar, only to read the first
        // item's id.
        assertEquals(R.id.action_schedule_home, menu.getItem(0).getItemId());
        // Loading about:blank first lets the wait below tell the reload's URL from the earlier
        // load.
        webView.loadUrl("about:blank");
        page.reload();
        PlanTestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith(ApiClient.BOOKING_URL));
        backend.stop();
    }
}
