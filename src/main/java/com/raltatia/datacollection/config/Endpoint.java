package com.raltatia.datacollection.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class Endpoint {
    public String name;
    public String endpoint;

    public Endpoint(String name, String endpoint) {
        this.name = name;
        this.endpoint = endpoint;
    }

    Endpoint(JSONObject json) {
        try {
            this.name = json.getString("name");
            this.endpoint = json.getString("endpoint");
        } catch (JSONException | NullPointerException ignored) {
        }
    }
}
