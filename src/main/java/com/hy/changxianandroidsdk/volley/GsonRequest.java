package com.hy.changxianandroidsdk.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose JSON answer Gson turns into clazz; a body, when given, goes as JSON.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final String mBody;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, clazz, listener, errorListener);
    }

    public GsonRequest(String url, String body, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(body == null ? Method.GET : Method.POST, url, body, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, String body, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mBody = body;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
