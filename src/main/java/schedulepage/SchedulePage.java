/*
 * Inflates its layout into itself and sets up a WebView with JavaScript, DOM storage, URL handling
 * by SimplybookHelper and an analytics bridge. It loads the booking start page each time the page
 * is shown.
 */
package schedulepage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.schedule.ScheduleNavigation;

import analytics.AnalyticsWebInterface;
import app.network.ApiClient;
import app.util.SimplybookHelper;
import pages.BasePage;

/**
 * The schedule page of the main screen: the booking site, signed in through SimplybookHelper.
 */
public class SchedulePage extends BasePage {
    private WebView webView;

    public SchedulePage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.schedule_page, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView = findViewById(R.id.schedulePageWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself; SimplybookHelper
                // makes that choice.
                return SimplybookHelper.shouldOverrideUrl(view, url, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The same helper runs once more on every finished page, and its result is ignored
                // here.
                SimplybookHelper.shouldOverrideUrl(view, url, null);
            }
        });
        // The cast requires this page to be built with an Activity context. Pages in the site
        // reach the bridge under the name AnalyticsWebInterface.
        webView.addJavascriptInterface(new AnalyticsWebInterface((Activity) context), "AnalyticsWebInterface");
    }

    /**
     * Loads the booking start page again.
     */
    public void reload() {
        // The helper gets the booking start address and calls back with the URL to load, which
        // then goes into the WebView.
        SimplybookHelper.loadAuthenticated(ApiClient.BOOKING_URL + "/" + ScheduleNavigation.SchedulePage.BOOKING.path, null,
                url -> webView.loadUrl(url));
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.Schedule);
    }

    @Override
    public int getMenu() {
        return R.menu.schedule_page;
    }

    @Override
    public void onPageShown() {
        reload();
    }
}
