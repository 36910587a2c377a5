/*
 * Named result with a time offset and optional integer entries, written to a flat JSON object with
 * NAME, TIME and one key per entry.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultRecord {
    private String name = "";
    private NamedValue[] entries = null;
    private long elapsedMs = -1;

    public ResultRecord(String name, NamedValue[] entries, long beginMs) {
        this.name = name;
        this.entries = entries;
        // Elapsed time is uptime now minus beginMs, with 0 stored when beginMs is 0. Example:
        // begin 5000 and now 7500 gives 2500.
        this.elapsedMs = beginMs != 0 ? SystemClock.uptimeMillis() - beginMs : 0;
    }

    final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("NAME", name);
            json.put("TIME", elapsedMs);
            if (entries != null) {
                this.writeEntries(json);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    private void writeEntries(JSONObject json) {
        for (NamedValue item : entries) {
            try {
                // Each entry is put separately, so a failure on one does not stop the rest; an
                // entry keyed NAME or TIME replaces that field.
                json.put(item.key, item.value);
            } catch (JSONException ignored) {
            }
        }
    }

    static final class NamedValue {
        final String key;
        final Integer value;

        NamedValue(String key, Integer value) {
            this.key = key;
            this.value = value;
        }
    }
}
