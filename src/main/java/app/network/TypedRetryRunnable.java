/*
 * Repeats a failed typed request with the freshly stored app token, the same response class, and
 * the retry count raised by one.
 */
package app.network;

import prefs.AppPreferences;

class TypedRetryRunnable implements Runnable {
    final TypedRetryErrorListener listener;

    TypedRetryRunnable(TypedRetryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.apiClient.dispatchTyped(listener.url, listener.method, listener.body, listener.responseType, listener.headers, AppPreferences.getAppToken(), listener.callback, listener.retryCount + 1);
    }
}
