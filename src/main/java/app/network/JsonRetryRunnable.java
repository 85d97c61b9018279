/*
 * Repeats a failed JSON request with the freshly stored app token, raising the retry count by one.
 */
package app.network;

import prefs.AppPreferences;

class JsonRetryRunnable implements Runnable {
    final JsonRetryErrorListener listener;

    JsonRetryRunnable(JsonRetryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.apiClient.dispatchJson(listener.url, listener.method, listener.body, listener.headers, AppPreferences.getAppToken(), listener.callback, listener.retryCount + 1);
    }
}
