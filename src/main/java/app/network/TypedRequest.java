/*
 * A Volley request that sends an optional string body as UTF-8 JSON along with the headers the
 * caller supplies. On the network thread it decodes the response bytes by their declared charset
 * and parses them with the Gson instance from JsonUtils into the requested class. The result then
 * goes to the listener when Volley delivers it. Any failure while parsing becomes a ParseError for
 * the error listener instead of an exception.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.util.JsonUtils;

/**
 * Sends body as JSON with the given headers and parses the answer with JsonUtils into type.
 * A Void type delivers null whatever the answer holds.
 */
class TypedRequest<T> extends Request<T> {
    private final String body;
    private final Class<T> type;
    private final HashMap<String, String> headers;
    private final Response.Listener<T> listener;

    TypedRequest(int method, String url, String body, Class<T> type, HashMap<String, String> headers,
                 Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.type = type;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no body at all, as for a GET.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Void is checked before any decoding, so an empty answer never reaches Gson and cannot
        // fail parsing.
        if (type == Void.class) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        try {
            // The charset comes from the Content-Type header and falls back to utf-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(JsonUtils.createGson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // One catch covers an unknown charset name and malformed JSON alike; the error
            // listener receives a ParseError that wraps the cause.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
