/*
 * Posts params as a URL-encoded form to BASE_URL plus a relative path, on a new thread for each
 * call, and reports the outcome through RequestCallback. A 2xx reply is read in full as UTF-8 text
 * and cast to resultType before it reaches onSuccess. A non-2xx status becomes a ServerError
 * carrying the status and reason phrase. Any exception becomes a ServerError with code 0.
 * Callbacks run on the worker thread, so callers must switch threads themselves before touching
 * UI.
 */
package com.ixlavik.lib.internal;

import com.ixlavik.lib.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the payments server.
 */
public class RequestExecutor
{

    private static final String TAG = "RequestExecutor";

    public static final String BASE_URL = "http://api.payserver.example/";

    /**
     * Sends params as a form to BASE_URL + relativePath on a worker thread and returns at once. A
     * 2xx answer's body, as text, goes to cb.onSuccess; any other answer or an I/O error to
     * cb.onFail.
     */
    public static void makeRequestInBackground(final String httpMethod, final String relativePath,
            final HashMap<String, Object> params, int flags, final Class<?> resultType,
            final RequestCallback cb)
    {
        // Each call starts its own thread, so the method returns immediately and separate calls
        // may finish in any order.
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                try
                {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, Object> param : params.entrySet())
                    {
                        // The ampersand goes only between pairs. For example, {a=1, b=x y} gives
                        // a=1&b=x+y, though HashMap iteration order is not fixed.
                        if (form.length() > 0)
                        {
                            form.append('&');
                        }
                        // String.valueOf turns a null value into the text null, and URLEncoder
                        // encodes spaces as plus signs.
                        form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    byte[] body = form.toString().getBytes("UTF-8");
                    conn = (HttpURLConnection) new URL(BASE_URL + relativePath).openConnection();
                    conn.setRequestMethod(httpMethod);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // The body is written for whatever HTTP method is passed in, because output is
                    // always enabled.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();

                    int code = conn.getResponseCode();
                    // Integer division picks the status class. For example, 204 / 100 = 2 passes,
                    // while 302 or 404 go to onFail with the server's code and reason phrase.
                    if (code / 100 != 2)
                    {
                        cb.onFail(new ServerError(code, conn.getResponseMessage()));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    // The body is read only after a 2xx status. The collected text is then cast to
                    // resultType, so a type other than String makes the cast throw, and the catch
                    // below turns that into onFail.
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int len; (len = in.read(buffer)) != -1;)
                    {
                        answer.write(buffer, 0, len);
                    }
                    in.close();
                    // String is the one result type asked for.
                    cb.onSuccess(resultType.cast(answer.toString("UTF-8")));
                }
                catch (Exception e)
                {
                    // Any exception lands here, including one thrown from cb.onSuccess, and it
                    // reaches onFail with code 0 and the exception's text.
                    LogUtil.d(TAG, relativePath + " failed: " + e);
                    cb.onFail(new ServerError(0, String.valueOf(e)));
                }
                finally
                {
                    // conn stays null if encoding the form or opening the URL failed, so this
                    // check avoids a NullPointerException.
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

}
