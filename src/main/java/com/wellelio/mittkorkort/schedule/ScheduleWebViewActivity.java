/*
 * Hosts the booking web app in a WebView and keeps a native toolbar in step with the page it
 * shows. onCreate picks the first page: a custom URL, BOOKING_VIEW for a passed practice that has
 * a booking date, or the BOOKING root. setPage stores the page and its ScheduleNavigation config
 * and rebuilds the toolbar; when asked, it also loads the page through SimplybookHelper's
 * authenticated URL. Moves made inside the web app are caught in shouldOverrideUrlLoading, where
 * they only update that state. The loading flag, true between page start and finish, blocks back
 * and menu actions, and a reload broadcast received while resumed reloads the current page.
 */
package com.wellelio.mittkorkort.schedule;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.chat.ChatWebViewActivity;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import analytics.AnalyticsWebInterface;
import actions.AppActions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import analytics.EventLogger;
import app.network.ApiClient;
import analytics.AnalyticsTracker;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.SimplybookHelper;
import webview.ResultChromeClient;

import pl.droidsonroids.gif.GifImageView;

public class ScheduleWebViewActivity extends AppCompatActivity implements SimplybookHelper.AuthCallback {

    /**
     * Opens the screen on a given URL, which onCreate loads in place of any booking page, and logs
     * an analytics event.
     */
    public static void start(Context context, String customUrl) {
        Intent intent = new Intent(context, ScheduleWebViewActivity.class);
        intent.putExtra("customUrl", customUrl);
        context.startActivity(intent);
        EventLogger.logEvent("Schedule", "customUrl");
    }

    private BroadcastReceiver receiver;

    private ResultChromeClient chromeClient;

    /**
     * Starting at BOOKING gives currentConfig a table entry before onCreate picks the real page.
     * setPage always assigns the two fields together, so currentConfig stays the entry for
     * currentPage.
     */
    private ScheduleNavigation.SchedulePage currentPage = ScheduleNavigation.SchedulePage.BOOKING;
    private ScheduleNavigation.PageConfig currentConfig = ScheduleNavigation.pageConfigs.get(currentPage);
    /**
     * Set from SimplybookHelper.isRedirected when the web app moves to a page. When true on
     * BOOKING_INFO, back closes the activity instead of returning to BOOKING.
     */
    private boolean completed = false;
    /**
     * True from onPageStarted to onPageFinished; while true, back presses and menu clicks are
     * ignored.
     */
    private boolean loading = false;
    private WebView webView;
    private GifImageView loadingImage;

    private Dialog loadingDialog;
    private Handler handler;

    /**
     * A dialog is created only when none is held, so repeated auth-start calls never stack
     * dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showProgressDialog(this, "",
                    getResources().getString(R.string.Please_wait___), false);
        }
    }

    private void dismissLoadingDialog() {
        // The dismissal runs 300 ms later on the main-thread handler. Nulling the field afterwards
        // lets the next showLoadingDialog create a fresh dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }, 300);
    }

    /**
     * The completed BOOKING_INFO case is checked first, because BOOKING_INFO's previousPage would
     * otherwise reload BOOKING. Otherwise a previous page is loaded if there is one. With none, a
     * nonzero backTitle closes the activity, and a page with neither, such as BOOKING_ORDER,
     * ignores back.
     */
    private void handleBack() {
        if (currentPage == ScheduleNavigation.SchedulePage.BOOKING_INFO && completed) {
            finish();
            return;
        }

        if (currentConfig.previousPage != null) {
            goToPreviousPage();
        } else if (currentConfig.backTitle != 0) {
            finish();
        }
    }

    /**
     * Loads the previous page from its path, passes cancelBack as the cancel flag and clears
     * completed.
     */
    private void goToPreviousPage() {
        if (currentConfig.previousPage != null) {
            navigateTo(currentConfig.previousPage,
                    true, currentConfig.cancelBack, false);
        }
    }

    private void openChat(String customUrl) {
        Intent intent = new Intent(this, ChatWebViewActivity.class);
        intent.putExtra("chatCustomUrl", customUrl);
        startActivity(intent);
    }

    /**
     * Always passes no extra, so a query fragment can be added only through setPage.
     */
    private void navigateTo(ScheduleNavigation.SchedulePage page, boolean useTemplate, boolean cancel, boolean completed) {
        setPage(page, useTemplate, cancel, completed, null);
    }

    /**
     * useTemplate is false when the web view has already moved to the page, so only the toolbar
     * follows it. When true, currentPage's path is loaded, with extra appended verbatim, such as
     * &when=<date>.
     */
    private void setPage(ScheduleNavigation.SchedulePage page, boolean useTemplate, boolean cancel, boolean completed, String extra) {
        currentPage = page;
        currentConfig = ScheduleNavigation.pageConfigs.get(currentPage);
        this.completed = completed;
        updateActionBar();

        if (useTemplate) {
            loadPageUrl(cancel, extra);
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again against the new currentConfig, so
     * the action items match the page. The up arrow appears only when backTitle is nonzero. This
     * relies on setSupportActionBar, which onCreate calls before any navigation.
     */
    private void updateActionBar() {
        invalidateOptionsMenu();
        getSupportActionBar().setTitle(currentPage.titleRes);

        if (currentConfig.backTitle != 0) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Loads the current page's path again without the cancel flag or any extra it was first opened
     * with.
     */
    private void reload() {
        updateActionBar();
        loadPageUrl(false, null);
    }

    /**
     * The authenticated URL arrives later through the callback. &cancel=true is added first and
     * extra after it. For example, BOOKING_VIEW opened from onCreate loads the authenticated URL
     * followed by &when=<date part>.
     */
    private void loadPageUrl(boolean cancel, String extra) {
        String path = currentPage.path;
        SimplybookHelper.loadAuthenticated(ApiClient.BOOKING_URL + "/" + path, null,
                new SimplybookHelper.UrlCallback() {

                    @Override
                    public void onUrl(String url) {
                        if (cancel) {
                            url += "&cancel=true";
                        }

                        if (extra != null) {
                            url += extra;
                        }

                        webView.loadUrl(url);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the chrome client, which started those requests through
        // launchForResult.
        chromeClient.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Disable back button when loading
        if (!loading) {
            handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_schedule_web_view);

        IUserPractice userPractice = null;
        String customUrl = null;

        // Extras are read only on a fresh start. After recreation, userPractice and customUrl both
        // stay null, so the BOOKING root is loaded.
        if (savedInstanceState == null) {
            // Read parameters
            if (getIntent().hasExtra("userPracticeData")) {
                userPractice = JsonUtils.fromJson(getIntent().getStringExtra("userPracticeData"), IUserPractice.class);
            }

            if (getIntent().hasExtra("customUrl")) {
                customUrl = getIntent().getStringExtra("customUrl");
            }
        }

        // Setup action bar
        setSupportActionBar(findViewById(R.id.toolbar));

        // Setup web view
        chromeClient = new ResultChromeClient() {
            @Override
            public void launchForResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        };

        webView = findViewById(R.id.scheduleWebView);
        loadingImage = findViewById(R.id.scheduleLoadingImage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingImage.setVisibility(View.GONE);
                loading = false;

                // SimplybookHelper also sees every finished URL, with this activity as its auth
                // callback; its return value is ignored here.
                SimplybookHelper.shouldOverrideUrl(view, url, ScheduleWebViewActivity.this);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Enables feature flags for web app
                view.evaluateJavascript("window.features = {\n" +
                        "   showLessonsHistory: true,\n" +
                        "   disableLegacyAuthentiocation: true\n" +
                        "}", null);

                // The loading image stays visible and loading stays true until onPageFinished.
                loadingImage.setVisibility(View.VISIBLE);
                loading = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handle redirection for web
                if (ScheduleNavigation.pageFromDeepLink(url) != null) {
                    // A deep link to a different page updates the page state and returns true, so
                    // the web view does not load it. A deep link to the current page falls through
                    // to the checks below.
                    ScheduleNavigation.SchedulePage page = ScheduleNavigation.pageFromDeepLink(url);
                    if (page != currentPage) {
                        navigateTo(page, false, false, SimplybookHelper.isRedirected(url));
                        return true;
                    }
                }

                if (ScheduleNavigation.pageFromUrl(url) != null) {
                    // An http URL for another page only updates the toolbar state and does not
                    // return, so the web view goes on loading it unless a later check consumes it.
                    ScheduleNavigation.SchedulePage page = ScheduleNavigation.pageFromUrl(url);
                    if (page != currentPage) {
                        navigateTo(page, false, false, SimplybookHelper.isRedirected(url));
                    }
                }

                if (url.contains("chat")) {
                    // Opens the native chat screen only when AnalyticsTracker.parseChatUrl yields
                    // a URL; otherwise the checks continue.
                    String customUrl = AnalyticsTracker.parseChatUrl(url);
                    if (customUrl != null) {
                        openChat(customUrl);
                        return true;
                    }
                }

                // SimplybookHelper gets the URL before the checks for the payment host and BankID
                // links.
                if (SimplybookHelper.shouldOverrideUrl(view, url, ScheduleWebViewActivity.this)) {
                    return true;
                }

                // URLs that contain the payment provider's CDN host open in an external browser
                // instead of the web view.
                if (url.contains("cdn.klarna.com")) {
                    SimplybookHelper.openInBrowser(ScheduleWebViewActivity.this, url);
                    return true;
                }

                if (url.contains("bankid://")) {
                    if (!DensityUtils.tryOpenBankId(ScheduleWebViewActivity.this, url)) {
                        DialogUtils.showMessage(ScheduleWebViewActivity.this, getString(R.string.bankID_not_installed));
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new AnalyticsWebInterface(this),
                "AnalyticsWebInterface");

        if (customUrl != null) {
            loadCustomUrl(customUrl);
        } else {
            boolean hasBookingDate = false;
            String extras = null;

            if (userPractice != null) {
                try {
                    // Keeps the date text before its first space, so a date of "D T" gives
                    // &when=D. Any exception along this chain is caught and leaves hasBookingDate
                    // false, which falls back to BOOKING.
                    extras = "&when=" + userPractice.data.booking().date().split(" ")[0];
                    hasBookingDate = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!hasBookingDate) {
                navigateTo(ScheduleNavigation.SchedulePage.BOOKING, true, false, false);
            } else {
                setPage(ScheduleNavigation.SchedulePage.BOOKING_VIEW, true, false, false, extras);
            }
        }

        // Registered only in onResume and unregistered in onPause, so reloads happen only while
        // the activity is in front. Each broadcast resets AnalyticsTracker and reloads the current
        // page.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AnalyticsTracker.reset();
                reload();
            }
        };
    }

    /**
     * Loads the caller's URL through the same authentication, with no path, cancel flag or extra.
     * The toolbar keeps BOOKING's state until the web app moves to a recognised page.
     */
    private void loadCustomUrl(String customUrl) {
        updateActionBar();
        SimplybookHelper.loadAuthenticated(customUrl, null, new SimplybookHelper.UrlCallback() {
            @Override
            public void onUrl(String url) {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt after every invalidateOptionsMenu. Ids 2345 and 2346 are the ones matched in
        // onOptionsItemSelected.
        if (currentConfig.action1Page != null) {
            menu.add(Menu.NONE, 2345, Menu.NONE, currentConfig.action1Title).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (currentConfig.action2Page != null) {
            menu.add(Menu.NONE, 2346, Menu.NONE, currentConfig.action2Title).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Disable actions when loading
        if (!loading) {
            switch (item.getItemId()) {
                case 2345:
                    openAction1();
                    break;
                case 2346:
                    openAction2();
                    break;
                case android.R.id.home:
                    handleBack();
                    break;
            }
        }

        // The item reaches super whether or not loading blocked it, so the return value always
        // comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void openAction1() {
        if (currentConfig.action1Page != null) {
            // Loads the action page from its path with that action's cancel flag and clears
            // completed.
            navigateTo(currentConfig.action1Page,
                    true, currentConfig.cancelAction1, false);
        }
    }

    private void openAction2() {
        if (currentConfig.action1Page != null) {
            navigateTo(currentConfig.action2Page,
                    true, currentConfig.cancelAction2, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so no reload runs while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has loaded the page, and a return from the chat or the file picker keeps it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(AppActions.ACTION_RELOAD));
    }

    /**
     * These AuthCallback hooks, given to SimplybookHelper.shouldOverrideUrl, show the wait dialog
     * when authentication starts and close it 300 ms after it finishes.
     */
    @Override
    public void onAuthStarted() {
        showLoadingDialog();
    }

    @Override
    public void onAuthFinished() {
        dismissLoadingDialog();
    }
}
