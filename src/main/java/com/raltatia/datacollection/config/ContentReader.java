package com.raltatia.datacollection.config;

import org.json.JSONException;
import org.json.JSONObject;

final class ContentReader {

  static String contentString(JSONObject jsonObject, String key, String defaultValue) {
    try {
      return jsonObject.getJSONObject("content").getString(key);
    } catch (JSONException | NullPointerException e) {
      return defaultValue;
    }
  }

  static int contentInt(JSONObject jsonObject, String key) {
    try {
      return jsonObject.getJSONObject("content").getInt(key);
    } catch (JSONException | NullPointerException e) {
      return -999;
    }
  }
}
