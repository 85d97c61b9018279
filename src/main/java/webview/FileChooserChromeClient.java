/*
 * Bridges a WebView file input to an activity result. onShowFileChooser keeps the page's callback
 * and has the subclass start the platform chooser intent; handleActivityResult later answers that
 * callback once and forgets it.
 */
package webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that answers the page's file inputs. The host activity starts the chooser in
 * launchIntent and hands its result back through handleActivityResult.
 */
public abstract class FileChooserChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST = 4101;

    private ValueCallback<Uri[]> filePathCallback;

    public abstract void launchIntent(Intent intent, int requestCode);

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still open is answered with nothing, so the page can ask again.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        launchIntent(params.createIntent(), FILE_CHOOSER_REQUEST);
        // Returning true tells the WebView that this client will answer the callback.
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // Only the single URI in getData is passed on; a cancel or an empty result answers with
        // null.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(result);
        // The callback is cleared so a repeated result cannot answer the page twice.
        filePathCallback = null;
    }
}
