package com.raltatia.datacollection.config;

import com.google.android.exoplayer2.DefaultLoadControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote configuration: the "content" object of default_config.json (see ConfigUpdater), read through JsonSettings.
 * Every getter has a default, used while no configuration was downloaded yet.
 */
public final class NetworkConfig {
    volatile JsonSettings settings;

    NetworkConfig(JsonSettings settings) {
        this.settings = settings;
    }

    // Configuration ids; the missing-value defaults are those of ContentReader, so ConfigUpdater compares like with like
    public int getReportConfigRevision() {
        return settings.getIntOrDefault("metaId", -999);
    }

    public int getReportConfigId() {
        return settings.getIntOrDefault("config_id", -999);
    }

    public String getCohortId() {
        return settings.getStringOrDefault("cohort_id", "");
    }

    // Switches
    public boolean isEnabled() {
        return settings.getBooleanOrDefault("enabled", true);
    }

    public boolean isCoreEnabled() {
        return settings.getBooleanOrDefault("core_enabled", true);
    }

    public boolean isSpeedCellEnabled() {
        return settings.getBooleanOrDefault("speed_cell_enabled", true);
    }

    public boolean isSpeedWifiEnabled() {
        return settings.getBooleanOrDefault("speed_wifi_enabled", true);
    }

    /**
     * The collection routines by id (the app's LOW, MEDIUM, HIGH frequency are 0, 1, 2): {"interval": ms between runs
     * (none: one run when scheduled), "events": ScheduleType names that run it, "types": MeasurementType names}.
     */
    public JSONArray getRoutines() {
        JSONArray routines = settings.getJsonArray("routines");
        try {
            return routines.length() > 0 ? routines : new JSONArray(DEFAULT_ROUTINES);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String TYPES = "\"types\": [\"BATTERY\", \"POWER_ON_OFF\", \"CALL_IN_OUT\", \"CALL_PARAMETERS\", "
            + "\"CURRENT_CELL_LOC\", \"CELL_SCAN\", \"CURRENT_WIFI\", \"DATA_USAGE\", \"LIGHT\", \"LOCATION\", \"ORIENTATION\", "
            + "\"PERMISSION_MEASUREMENT\", \"PRESSURE\", \"PROXIMITY\", \"PUBLIC_IP\", \"SCREEN_ON_OFF\", \"SERVICE_STATE\", "
            + "\"SIGNAL_STRENGTH\", \"SIGNIFICANT_MOTION\", \"STEP_OCCURRED\", \"TEMPERATURE\", \"TIME\", \"WIFI_ON_OFF\", \"WIFI_SCAN\"]";
    /** The shipped routines: every 4 h, 1 h, 15 min, and once when a device state changes; each measures every type. */
    private static final String DEFAULT_ROUTINES = "[{\"interval\": 14400000, " + TYPES + "}, {\"interval\": 3600000, " + TYPES
            + "}, {\"interval\": 900000, " + TYPES + "}, {\"events\": [\"POWER_CONNECTED\", \"POWER_DISCONNECTED\", \"BATTERY_LOW\", "
            + "\"BATTERY_OKAY\", \"CALL_STARTED\", \"CALL_ENDED\", \"WIFI_CONNECTED\", \"WIFI_DISCONNECTED\", \"WIFI_ON\", \"WIFI_OFF\", "
            + "\"SCREEN_ON\", \"SCREEN_OFF\", \"INTENSIVE_DATA_TRANSFER_OFF\", \"SIGNIFICANT_LOCATION_AND_TIME_CHANGE\"], " + TYPES + "}]";

    // Location requests (0 = no expiration / no limit on the number of updates)
    public long getLocationInterval() {
        return settings.getLongOrDefault("location_interval", 10000L);
    }

    public long getLocationFastestInterval() {
        return settings.getLongOrDefault("location_fastest_interval", 5000L);
    }

    public long getLocationExpiration() {
        return settings.getLongOrDefault("location_expiration", 0L);
    }

    public int getLocationNumUpdates() {
        return settings.getIntOrDefault("location_num_updates", 0);
    }

    /** Share (0-100) of location requests made with balanced power instead of high accuracy. */
    public int getBalancedPowerPercentage() {
        return settings.getIntOrDefault("balanced_power_percentage", 100);
    }

    // Wi-Fi scan
    public boolean isWifiScanLimitEnabled() {
        return settings.getBooleanOrDefault("wifi_scan_limit_enabled", true);
    }

    public long getWifiScanMinInterval() {
        return settings.getLongOrDefault("wifi_scan_min_interval", 600000L);
    }

    // Video test player buffers
    public int getVideoMinBufferMs() {
        return settings.getIntOrDefault("video_min_buffer_ms", DefaultLoadControl.DEFAULT_MIN_BUFFER_MS);
    }

    public int getVideoMaxBufferMs() {
        return settings.getIntOrDefault("video_max_buffer_ms", DefaultLoadControl.DEFAULT_MAX_BUFFER_MS);
    }

    public int getVideoBufferForPlaybackMs() {
        return settings.getIntOrDefault("video_buffer_for_playback_ms",
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS);
    }

    public int getVideoBufferForPlaybackAfterRebufferMs() {
        return settings.getIntOrDefault("video_buffer_for_playback_after_rebuffer_ms",
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
    }

    /** The video test ("video_test": probability, routine, resource, quality); EmptySettings (never runs) when none. */
    public NetworkSettings getVideoTestSettings() {
        JSONObject json = settings.getJsonObject("video_test");
        return json.length() == 0 ? new EmptySettings() : new NetworkSettings(json);
    }

    /** URL of the page that names the test video, %s = the resource id; "" when none is configured. */
    public String getVideoUrlFormat() {
        return settings.getStringOrDefault("video_url_format", "");
    }

    // Speed-test targets: arrays of {"name", "endpoint"}; empty when the configuration names none
    public List<Endpoint> getLatencyEndpoints() {
        return getEndpoints("latency_endpoints");
    }

    /** The CDN target measured beside the latency targets, or null. */
    public Endpoint getCdnEndpoint() {
        JSONObject json = settings.getJsonObject("cdn_endpoint");
        return json.length() == 0 ? null : resolve(new Endpoint(json));
    }

    public List<Endpoint> getDownloadEndpoints() {
        return getEndpoints("download_endpoints");
    }

    public List<Endpoint> getUploadEndpoints() {
        return getEndpoints("upload_endpoints");
    }

    private List<Endpoint> getEndpoints(String name) {
        JSONArray array = settings.getJsonArray(name);
        List<Endpoint> endpoints = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            endpoints.add(resolve(new Endpoint(array.optJSONObject(i))));
        }
        if (endpoints.isEmpty() && !getSpeedTestBaseUrl().isEmpty()) { // default: "latency", "download", "upload" there
            endpoints.add(resolve(new Endpoint("default", name.replace("_endpoints", ""))));
        }
        return endpoints;
    }

    /** Setting: base URL of the speed-test server (tests point it at a local one); else "speedtest_base_url". */
    public static String speedTestBaseUrl;

    /** Base URL that relative speed-test endpoints are resolved against; "" when there is none. */
    public String getSpeedTestBaseUrl() {
        return speedTestBaseUrl != null ? speedTestBaseUrl : settings.getStringOrDefault("speedtest_base_url", "");
    }

    /** Longest time in ms of one speed-test phase. */
    public long getSpeedTestDuration() {
        return settings.getLongOrDefault("speedtest_duration_ms", 10000L);
    }

    private Endpoint resolve(Endpoint endpoint) {
        try {
            endpoint.endpoint = new URL(new URL(getSpeedTestBaseUrl()), endpoint.endpoint).toString();
        } catch (MalformedURLException | NullPointerException ignored) { // no base: the endpoint stays as configured
        }
        return endpoint;
    }
}
