package com.raltatia.datacollection.config;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSettings {
    public int probability;
    public String routine;
    public String resource;
    public String quality;

    public NetworkSettings(JSONObject jsonObject) {
        probability = readInt(jsonObject, "probability");
        routine = readString(jsonObject, "routine");
        resource = readString(jsonObject, "resource");
        quality = readString(jsonObject, "quality");

        toString();
    }

    @Override public String toString() {
        return "VideoTestConfig{"
                + "probability="
                + probability
                + ", routine='"
                + routine
                + '\''
                + ", resource='"
                + resource
                + '\''
                + ", quality='"
                + quality
                + '\''
                + '}';
    }

    private static int readInt(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key)) {
            return 0;
        }

        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    private static String readString(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key)) {
            return "";
        }

        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
