package com.raltatia.datacollection.config;

import com.raltatia.datacollection.AppContext;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Downloads the remote configuration for ConfigUpdater with a plain GET. */
public final class HttpResponseFetcher implements ResponseFetcher {
    /** Address of the configuration (a setting); none is known, so every fetch fails until it is set. */
    public static String url;

    @Override
    public Response fetch() throws IOException {
        HttpUrl address = url == null ? null : HttpUrl.parse(url);
        if (address == null) {
            throw new IOException("No valid configuration URL set: " + url);
        }
        Request request = new Request.Builder().url(address).get().build();
        return new ResponseWrapper(AppContext.getHttpClient().newCall(request).execute());
    }
}
