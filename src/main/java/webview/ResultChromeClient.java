/*
 * Forwards launchIntent to launchForResult unchanged, so a host only implements launchForResult
 * and passes the results to handleActivityResult.
 */
package webview;

import android.content.Intent;

/**
 * The file-chooser client for hosts that start the chooser in launchForResult.
 */
public abstract class ResultChromeClient extends FileChooserChromeClient {

    public abstract void launchForResult(Intent intent, int requestCode);

    @Override
    public void launchIntent(Intent intent, int requestCode) {
        launchForResult(intent, requestCode);
    }
}
