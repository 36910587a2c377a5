package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

import b.aa;
import b.u;
import b.x;

import com.raltatia.datacollection.system.ConnectivityChecker;

import java.io.IOException;

public abstract class VideoTest {
    private ConnectivityChecker connectionInfo;

    VideoTest(ConnectivityChecker paramConnectivityInfo) {
        this.connectionInfo = paramConnectivityInfo;
    }

    public final void fetchAndDeliver(String resourceId, String urlFormat, VideoTestListener listener) {
        StringBuilder localStringBuilder = new StringBuilder("[").append(resourceId).append("]");

        VideoSource source = parseResult(fetchBody(resourceId, urlFormat));

        if (source.hasUrl()) {
            listener.onSuccess(source);
        } else {
            listener.onFailure();
        }
    }

    private String fetchBody(String resourceId, String urlFormat) {
        if ((!TextUtils.isEmpty(resourceId)) && (this.connectionInfo.isConnected())) {

            u client = new u();
            x request = new x.a_2()
                    .a(String.format(urlFormat, resourceId))
                    .a("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0")
                    .a();

            aa response = null;
            try {
                response = client.a(request).a().g;
                return response.string();
            } catch (IOException ignored) {
                // failed requests yield an empty body
            } catch (IllegalStateException ignored) {
                // failed requests yield an empty body
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
        return "";
    }

    public abstract VideoSource parseResult(String body);
}
