/*
 * Checks the status of an Apache HttpClient response and reads its body as text.
 */
package com.nordezo.network;

import com.nordezo.listener.VideoNordeZoRequestStateListener;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Turns a server reply into its body text. A status other than 200 throws, and the caller's catch
 * reports the failure.
 */
public class ResponseProcessor {

    public String analysisResponse(HttpResponse response, VideoNordeZoRequestStateListener listener) throws IOException {
        int code = response.getStatusLine().getStatusCode();
        if (code != 200) {
            // The body is drained before throwing so the connection can be released and reused.
            EntityUtils.consume(response.getEntity());
            throw new IOException("server replied " + code);
        }
        // The body is decoded as UTF-8 unless the entity declares its own charset.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
