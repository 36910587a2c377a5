package com.raltatia.datacollection.measurements;

/**
 * What the SDK measures and stores: the measurement and upload types, and the column suffixes of a record
 * written at the start and at the end of a routine.
 */
public final class ColumnMarkers {

    private ColumnMarkers() {
    }

    /** A record written twice per row goes into {@code <COLUMN><suffix>} columns. */
    public enum AdParams {
        START("_START"),
        END("_END");

        public final String suffix;

        AdParams(String suffix) {
            this.suffix = suffix;
        }
    }

    public enum MeasurementType {
        EMPTY,
        BATTERY,
        POWER_ON_OFF,
        CALL_IN_OUT,
        CALL_PARAMETERS,
        CURRENT_CELL_LOC,
        CELL_SCAN,
        CURRENT_WIFI,
        DATA_USAGE,
        LIGHT,
        LOCATION,
        ORIENTATION,
        PERMISSION_MEASUREMENT,
        PRESSURE,
        PROXIMITY,
        PUBLIC_IP,
        SCREEN_ON_OFF,
        SERVICE_STATE,
        SIGNAL_STRENGTH,
        SIGNIFICANT_MOTION,
        STEP_OCCURRED,
        TEMPERATURE,
        TIME,
        WIFI_ON_OFF,
        WIFI_SCAN,
        SPEED,
        CORE,
        DAILY,
        CORE_SESSION,
        CORE_X_WIFISCAN,
        CORE_X_SPEED,
        CORE_X_REPORT,
        CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST,
        CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST,
        CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
        CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST,
        CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
        CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;

        /** The {@code RecordSource} that stores and uploads this type (made for the type by createSource()), or null. */
        public Class<?> recordClass;

        static { // stored: the measurement types (Wi-Fi scan results as CORE_X_WIFISCAN), the QoE reports and the video tests
            for (MeasurementType type : values()) {
                if (type.compareTo(BATTERY) >= 0 && type.compareTo(WIFI_ON_OFF) <= 0 || type == CORE_X_WIFISCAN || type == CORE_X_REPORT
                        || type.name().endsWith("_VIDEOTEST")) {
                    type.recordClass = MeasurementDatabase.Source.class;
                }
            }
        }

        public final Object createSource() {
            try {
                return recordClass.getConstructor(MeasurementType.class).newInstance(this);
            } catch (Exception e) {
                throw new IllegalStateException("No source for " + this, e);
            }
        }
    }
}
