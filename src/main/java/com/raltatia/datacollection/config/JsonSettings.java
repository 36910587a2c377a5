package com.raltatia.datacollection.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSettings {
    private JSONObject json;

    JsonSettings(JSONObject json) {
        this.json = json;
    }

    final int getIntOrDefault(String name, int defaultValue) {
        return readInt(json, name, defaultValue);
    }

    final long getLongOrDefault(String name, long defaultValue) {
        return readLong(json, name, defaultValue);
    }

    final String getString(String name) {
        try {
            return this.json.getString(name);
        } catch (JSONException unused) {
            return "";
        }
    }

    final String getStringOrDefault(String name, String defaultValue) {
        try {
            return this.json.getString(name);
        } catch (JSONException unused) {
            return defaultValue;
        }
    }

    private static int readInt(JSONObject json, String name, int defaultValue) {
        try {
            return json.getInt(name);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    private static long readLong(JSONObject json, String name, long defaultValue) {
        try {
            return json.getLong(name);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    public final boolean getBooleanOrDefault(String name, boolean defaultValue) {
        try {
            return this.json.getBoolean(name);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    final JSONObject getJsonObject(String name) {
        try {
            return this.json.getJSONObject(name);
        } catch (JSONException unused) {
            return new JSONObject();
        }
    }

    final JSONArray getJsonArray(String name) {
        try {
            return this.json.getJSONArray(name);
        } catch (JSONException unused) {
            new StringBuilder("getJSONArray() called with: name = [").append(name).append("]");
            return new JSONArray();
        }
    }
}
