package com.raltatia.datacollection.system;

/** Names of the radio access technologies: a TelephonyManager network type, or a cell's kind. */
public final class ConnectionType {
    // Indexed by TelephonyManager.NETWORK_TYPE_* (0 = unknown ... 20 = NR)
    private static final String[] NETWORK_TYPE_NAMES = {"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A",
            "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN",
            "LTE_CA", "NR"};

    public static String fromNetworkType(int networkType) {
        return networkType >= 0 && networkType < NETWORK_TYPE_NAMES.length
                ? NETWORK_TYPE_NAMES[networkType] : NETWORK_TYPE_NAMES[0];
    }

    public enum NetworkType {GSM, CDMA, WCDMA, LTE, UNKNOWN}
}
