/*
 * Sends a GET, or a POST with a JSON body, through Volley and hands the parsed result to the
 * listener at the priority the caller chose. Parsing runs in parseNetworkResponse on Volley's
 * worker thread, and any exception there becomes a ParseError for the error listener instead of a
 * result.
 */
package com.dordetro.sdk;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose JSON reply is parsed by Gson into T. A failed reply's body becomes the
 * message of the VolleyError, so the server's error list reaches the error listener.
 */
final class JsonRequest<T> extends Request<T> {
    private final Class<T> type;
    private final JSONObject body;
    private final Response.Listener<T> listener;
    private final Priority priority;

    JsonRequest(String url, Class<T> type, Response.Listener<T> listener,
                Response.ErrorListener errorListener, Priority priority) {
        this(Method.GET, url, type, null, listener, errorListener, priority);
    }

    JsonRequest(String url, Class<T> type, JSONObject body, Response.Listener<T> listener,
                Response.ErrorListener errorListener, Priority priority) {
        this(Method.POST, url, type, body, listener, errorListener, priority);
    }

    private JsonRequest(int method, String url, Class<T> type, JSONObject body, Response.Listener<T> listener,
                        Response.ErrorListener errorListener, Priority priority) {
        super(method, url, errorListener);
        this.type = type;
        this.body = body;
        this.listener = listener;
        this.priority = priority;
        // With caching off, the same url always goes to the server again instead of being answered
        // from Volley's cache.
        setShouldCache(false);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A GET has no body, so null here sends none.
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8. A value of
            // the wrong type, such as text where T has an int field, makes Gson throw and so ends
            // as a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // Only replies with a body are rewritten: a 400 carrying the server's error JSON becomes a
        // VolleyError whose getMessage is that JSON text, while its status and headers are
        // dropped. Timeouts and connection failures have no networkResponse and pass through
        // unchanged.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return new VolleyError(new String(error.networkResponse.data, StandardCharsets.UTF_8));
        }
        return error;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley delivers this on the main thread by default; listener must not be null.
        listener.onResponse(response);
    }
}
