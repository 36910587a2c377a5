package com.raltatia.datacollection.config;

import android.content.Context;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.logo.LogoDetails;
import com.raltatia.datacollection.logo.LogoValues;
import com.raltatia.datacollection.system.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings: the downloaded configuration (files/default_config.json, written by ConfigUpdater; the getters'
 * defaults until one exists) and the upload credentials hidden in the SDK logo.
 */
public final class ConfigRegistry {
    public final NetworkConfig config = new NetworkConfig(read());

    private ConfigRegistry() {
    }

    public static ConfigRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /** Reloads the configuration file, in place, so holders of {@link #config} see the new values. */
    public final void commit() {
        config.settings = read();
    }

    /** Value of the X-CLIENT-ID upload header. */
    public final String getClientId() {
        return LogoDetails.getInstance(new LogoValues()).second();
    }

    /** Key of the X-hmac upload header. */
    public final String getSigningKey() {
        return LogoDetails.getInstance(new LogoValues()).third();
    }

    private static JsonSettings read() {
        Context context = AppContext.context;
        String text = context == null ? "" : FileUtil.readFile(new File(context.getFilesDir(), "default_config.json"));
        try {
            return new JsonSettings(new JSONObject(text).getJSONObject("content"));
        } catch (JSONException e) {
            return new JsonSettings(new JSONObject());
        }
    }

    private static final class Holder {
        static final ConfigRegistry INSTANCE = new ConfigRegistry();
    }
}
