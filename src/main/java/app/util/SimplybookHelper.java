/*
 * Builds authenticated URLs for a booking web page and handles that page's navigation.
 * loadAuthenticated adds credentials, language, state and tokens to a URL, and it passes the
 * result to a callback only after ApiClient has made sure of authentication. shouldOverrideUrl
 * handles app-scheme links, storing login data and starting login, and on booking portal pages it
 * keeps the WebView in a static field and fills in the sign-in form now and again after a delay.
 * detachWebView clears that field, after which fills do nothing.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.wellelio.mittkorkort.iab.PurchaseActivity;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import actions.AppActions;
import analytics.EventLogger;
import app.network.ApiClient;
import prefs.AppPreferences;

public class SimplybookHelper {

    /**
     * Set only by shouldOverrideUrl for booking portal pages, and cleared at the start of every
     * shouldOverrideUrl call.
     */
    private static WebView webView;

    private static Runnable fillLoginTask = new Runnable() {
        @Override
        public void run() {
            fillLoginFormTask();

            fillLoginFormLater();
        }
    };

    public static void loadAuthenticated(String bindUrl, String state, UrlCallback callback) {
        String paramsString;
        // Picks the separator so the first added parameter joins any existing query correctly.
        if (bindUrl.contains("?")) {
            paramsString = "&";
        } else {
            paramsString = "?";
        }

        // A logged-in user gets email and password in the URL; otherwise only the language and
        // state are added.
        if (AppPreferences.isLoggedIn()) {

            String url = bindUrl + paramsString + "email=" + Uri.encode(AppPreferences.getEmail())
                    + "&password=" + Uri.encode(AppPreferences.getPassword()) + "&lng=" + DensityUtils.getLanguage();
            if (state != null) {
                url += "&" + state;
            }

            bindUrl = url;
        } else {
            paramsString += "lng=" + DensityUtils.getLanguage();
            if (state != null) {
                paramsString += "&" + state;
            }
            bindUrl += paramsString;
        }

        // By now the URL always has a query, so "&" is the right separator.
        if (AppPreferences.isAnonymous()) {
            bindUrl += "&anonymousUserId=" + AppPreferences.getAnonymousUserId();
        }

        String finalBindUrl = bindUrl;

        // The callback gets the URL only after authentication is ensured, so the auth token read
        // inside is the one current at that time.
        ApiClient.getInstance().ensureAuthenticated(new Runnable() {
            @Override
            public void run() {
                String finalUrl = finalBindUrl;
                // The token is read when the callback runs, not when the URL was built.
                if (AppPreferences.hasAuthToken()) {
                    finalUrl += "&authToken=" + AppPreferences.getAuthToken();
                }
                callback.onUrl(finalUrl);
            }
        });
    }

    private static void fillLoginForm() {
        // Does nothing once detachWebView has run, which also stops any pending delayed fill.
        if (webView == null) {
            return;
        }
        // Values are passed as quoted JavaScript string literals
        webView.evaluateJavascript("document.getElementById('sb_sign_in_email').value = "
                + JSONObject.quote(String.valueOf(AppPreferences.getBookingEmail())), null);
        // The password field is filled after the email field, and the sign-in button is clicked
        // last.
        webView.evaluateJavascript("document.getElementById('sb_sign_in_password').value = "
                + JSONObject.quote(String.valueOf(AppPreferences.getBookingPassword())), null);
        webView.evaluateJavascript("document.getElementById('sb_sign_in_btn').click()", null);
    }

    public static void detachWebView() {
        if (webView != null) {
            // Removes only the fillLoginTask runnable.
            webView.removeCallbacks(fillLoginTask);
        }

        webView = null;
    }

    public static boolean shouldOverrideUrl(WebView view, String url, AuthCallback callback) {

        // Every navigation first drops the previous WebView, so only the page being loaded now can
        // be filled.
        detachWebView();

        if (url.startsWith("exampleapp")) {
            if (url.startsWith("exampleapp://auth")) {

                // Splits on the first '?' only, so a URL without a query gives no parameters.
                String[] urlParts = url.split("\\?", 2);
                String[] params = urlParts.length > 1 ? urlParts[1].split("&") : new String[0];
                String email = null;
                String password = null;
                String realEmail = null;
                String bookingPassword = null;
                for (String param : params) {
                    // Limiting the split to two parts keeps any '=' inside the value.
                    String[] paramKeyVal = param.split("=", 2);
                    // Each value is decoded on its own, so an encoded '&' or '=' stays in it.
                    String value = paramKeyVal.length > 1 ? paramKeyVal[1] : "";
                    try {
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if ("email".equals(paramKeyVal[0])) {
                        email = value;
                    } else if ("pwd".equals(paramKeyVal[0])) {
                        password = value;
                    } else if ("realEmail".equals(paramKeyVal[0])) {
                        realEmail = value;
                    } else if ("bookingPwd".equals(paramKeyVal[0])) {
                        bookingPassword = value;
                    }
                }

                // A missing bookingPwd parameter is replaced by a fixed default before being
                // stored.
                if (bookingPassword == null) {
                    bookingPassword = "123";
                }

                // Values not found in the URL are stored as null.
                AppPreferences.setEmail(email);
                AppPreferences.setPassword(password);
                AppPreferences.setRealEmail(realEmail);
                AppPreferences.setBookingPassword(bookingPassword);

                if (callback != null) {
                    callback.onAuthStarted();
                }

                // onAuthStarted runs before login starts, and onAuthFinished runs from login's
                // completion runnable.
                AppActions.getInstance().performLogin(view.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAuthFinished();
                        }
                    }
                });

                EventLogger.logEvent("user", "login");
            } else if (url.startsWith("exampleapp://driving-item-action-restricted")) {
                Intent intent = new Intent(view.getContext(), PurchaseActivity.class);
                view.getContext().startActivity(intent);
            } else if (url.startsWith("exampleapp://userBound")) {

            }

            // All app-scheme URLs are consumed, including ones that nothing handles, so the
            // WebView never loads them.
            return true;
        }

        // The form is filled at once and once more after a delay, for a page whose fields are not
        // ready yet.
        if (url.startsWith("https://booking-portal.example")) {
            webView = view;
            fillLoginForm();

            postFillLoginForm();
        }

        // Any other URL is left for the WebView to load.
        return false;
    }

    static void fillLoginFormTask() {
        fillLoginForm();
    }

    static void fillLoginFormLater() {
        postFillLoginForm();
    }

    private static void postFillLoginForm() {
        // Fills once after 500 ms; if the view was detached by then, fillLoginForm does nothing.
        // The WebView must be set before this is called.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillLoginFormTask();
            }
        }, 500);
    }

    public static boolean isRedirected(String url) {
        try {
            // If decoding fails, the raw URL is checked instead.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Decoding first also finds the flag when it is percent-encoded inside another parameter.
        return url.contains("redirected=true");
    }

    public static void openInBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    public interface UrlCallback {
        void onUrl(String url);
    }

    public interface AuthCallback {
        void onAuthStarted();
        void onAuthFinished();
    }
}
