package com.raltatia.datacollection.config;

import org.json.JSONObject;

final class EmptySettings extends NetworkSettings {
    EmptySettings() {
        super(new JSONObject());
    }
}
