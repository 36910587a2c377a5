/*
 * Resolves a resource id into a playable VideoSource. fetchAndDeliver formats the id into a URL,
 * downloads the response body, hands it to the subclass's parseResult, and then calls exactly one
 * of the listener's methods depending on whether the parsed source has a URL.
 */
package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import com.raltatia.datacollection.system.ConnectivityChecker;

import java.io.IOException;

public abstract class VideoTest {
    private ConnectivityChecker connectionInfo;

    VideoTest(ConnectivityChecker paramConnectivityInfo) {
        this.connectionInfo = paramConnectivityInfo;
    }

    public final void fetchAndDeliver(String resourceId, String urlFormat, VideoTestListener listener) {
        StringBuilder localStringBuilder = new StringBuilder("[").append(resourceId).append("]");

        // parseResult receives an empty string whenever the fetch did not happen or failed, and
        // must return a non-null source, since hasUrl is called on it directly.
        VideoSource source = parseResult(fetchBody(resourceId, urlFormat));

        if (source.hasUrl()) {
            listener.onSuccess(source);
        } else {
            listener.onFailure();
        }
    }

    private String fetchBody(String resourceId, String urlFormat) {
        // An empty resource id or no connection skips the request and yields an empty body.
        if ((!TextUtils.isEmpty(resourceId)) && (this.connectionInfo.isConnected())) {

            OkHttpClient client = new OkHttpClient();
            // urlFormat goes through String.format, so it needs a placeholder such as %s for the
            // id.
            Request request = new Request.Builder()
                    .url(String.format(urlFormat, resourceId))
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0")
                    .build();

            ResponseBody response = null;
            try {
                // execute blocks the calling thread until the response arrives, and the body is
                // returned whatever the HTTP status code.
                response = client.newCall(request).execute().body();
                return response.string();
            } catch (IOException ignored) {
                // failed requests yield an empty body
            } catch (IllegalStateException ignored) {
                // failed requests yield an empty body
            } finally {
                // The body is closed on every path, including after string() has already read it.
                if (response != null) {
                    response.close();
                }
            }
        }
        return "";
    }

    public abstract VideoSource parseResult(String body);
}
