package app.network;

import java.net.HttpURLConnection;
import java.util.HashMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error handler for dispatchTyped requests. A 401 with fewer than two retries so far refreshes the
 * token and resends. Every other failure goes straight to callback.onError along with the body
 * text.
 */
class TypedRetryErrorListener implements Response.ErrorListener {
    final ApiClient apiClient;
    final int retryCount;
    final  String url;
    final  int method;
    final  String body;
    final Class responseType;
    final HashMap headers;
    final ApiClient.ResponseCallback callback;

    TypedRetryErrorListener(ApiClient apiClient, int retryCount, String url, int method, String body, Class responseType, HashMap headers, ApiClient.ResponseCallback callback) {
        this.apiClient = apiClient;
        this.retryCount = retryCount;
        this.url = url;
        this.method = method;
        this.body = body;
        this.responseType = responseType;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        String responseBody = null;
        try {
            // Decoded with the default charset. With no response or no body the exception is
            // caught, and responseBody stays null.
            responseBody = new String(error.networkResponse.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On 401 the token is refreshed and the request repeated, at most twice
        if (error == null || error.networkResponse == null || error.networkResponse.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED || (retryCount >= 2)) {
            callback.onError(error, responseBody);
            return;
        }
        apiClient.ensureAuthenticated(new TypedRetryRunnable(this));
    }
}
