/*
 * Finds a playable MP4 link in an HTML page for the chosen quality. parseResult splits the page at
 * each occurrence of http, keeps pieces that mention mp4, video and the quality key, cuts each at
 * its first double quote, and returns the first rebuilt URL whose ping returns a success code;
 * with no match the URL stays empty.
 */
package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

import com.raltatia.datacollection.system.ConnectivityChecker;
import com.raltatia.datacollection.system.HttpUtil;

public final class QualityUrlExtractor extends VideoTest {

    private Quality quality;

    public QualityUrlExtractor(ConnectivityChecker checker, String quality) {
        super(checker);
        // Only the exact string SD selects SD; HD and any other value, including lowercase sd,
        // fall to HD. A null string throws when the switch runs.
        switch (quality) {
            case "SD":
                this.quality = Quality.SD;
                break;
            case "HD":
            default:
                this.quality = Quality.HD;
                break;
        }
    }

    @Override
    public final VideoSource parseResult(String html) {
        VideoSource source = new EmptyRequest();
        if (TextUtils.isEmpty(html)) {
            return source;
        }
        String[] result = html.split("http");
        for (String response : result) {
            if (response != null && response.contains("mp4") && response.contains("video")) {
                if (response != null && response.contains(quality.queryKey)) {
                    String url = "http" + response.split("\"")[0];

                    if (HttpUtil.isSuccessCode(HttpUtil.pingUrl(url))) {
                        new StringBuilder().append(quality.name()).append(" = [").append(url).append("]");
                        source.setUrl(url);
                        break;
                    }
                }
            }
        }
        return source;
    }

    enum Quality {
        SD("sd_src_no_ratelimit"),
        HD("hd_src_no_ratelimit");

        String queryKey;

        Quality(String key) {
            queryKey = key;
        }
    }
}
