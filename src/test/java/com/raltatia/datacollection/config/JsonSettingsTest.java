package com.raltatia.datacollection.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSettingsTest {

    @Test
    public void readsValuesAndFallsBackWhenMissingOrMistyped() throws Exception {
        JsonSettings settings = new JsonSettings(new JSONObject(
                "{\"interval\":30,\"name\":\"core\",\"enabled\":true,\"targets\":[1,2],\"bad\":\"x\"}"));
        assertEquals(30, settings.getIntOrDefault("interval", 5));
        assertEquals(5, settings.getIntOrDefault("bad", 5));
        assertEquals(7L, settings.getLongOrDefault("missing", 7L));
        assertEquals("core", settings.getString("name"));
        assertEquals("", settings.getString("missing"));
        assertEquals("dflt", settings.getStringOrDefault("missing", "dflt"));
        assertTrue(settings.getBooleanOrDefault("enabled", false));
        assertFalse(settings.getBooleanOrDefault("bad", false));
        assertEquals(2, settings.getJsonArray("targets").length());
        assertEquals(0, settings.getJsonArray("name").length());
        assertEquals(0, settings.getJsonObject("missing").length());
    }
}
