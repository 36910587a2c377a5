/*
 * One tier of thresholds: a maximum latency and minimum download and upload speeds, tagged with a
 * Rating. The Metric ints name a dimension, getValue maps one to its threshold, and getDirection
 * says whether a higher (MAX) or lower (MIN) value is better. RequirementBuilder collects values
 * dimension by dimension and produces a Requirement, which is how RatingRequirements builds merged
 * tiers.
 */
package meteor.test.and.grade.internet.connection.speed.results.performance;

import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class Requirement {
    
    public long maxLatency = 0;
    public long minDownload = 0;
    public long minUpload = 0;
    /**
     * Package-private; read directly by RatingRequirements and AppRequirements.
     */
    Rating rating;

    public Requirement(Rating rating, long maxLatency, long minDownload, long minUpload) {
        this.rating = rating;
        this.maxLatency = maxLatency;
        this.minDownload = minDownload;
        this.minUpload = minUpload;
    }

    /**
     * JSON keys are "perf", "maxLat", "minDl" and "minUl"; "perf" must match an enum name exactly.
     * On failure, fields read before the bad key keep their values, the rest stay 0, and rating
     * may stay null.
     */
    public Requirement(JSONObject json) {
        try {
            this.rating = Rating.valueOf(json.getString("perf"));
            this.maxLatency = json.getLong("maxLat");
            this.minDownload = json.getLong("minDl");
            this.minUpload = json.getLong("minUl");
        } catch (JSONException | IllegalArgumentException e) {
            ErrorLogger.logException(e);
        }
    }

    public final long getValue(int dimension) {
        switch (dimension) {
            case Metric.DOWNLOAD:
                return this.minDownload;
            case Metric.UPLOAD:
                return this.minUpload;
            case Metric.LATENCY:
                return this.maxLatency;
            default:
                // An unknown dimension gives 0, and getDirection treats it as MIN.
                return 0;
        }
    }

    public static int getDirection(int dimension) {
        switch (dimension) {
            case Metric.DOWNLOAD:
                return Direction.MAX;
            case Metric.UPLOAD:
                return Direction.MAX;
            case Metric.LATENCY:
                return Direction.MIN;
            default:
                return Direction.MIN;
        }
    }

    public static final class Metric {
        
        public static final int DOWNLOAD = 1;
        public static final int UPLOAD = 2;
        public static final int LATENCY = 3;
        private static final int[] ALL_VALUES = new int[]{1, 2, 3};
        
        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return (int[]) ALL_VALUES.clone();
        }
    }

    public static final class Direction {
        
        /**
         * MAX means higher is better, so the threshold is a minimum; MIN means lower is better, so
         * the threshold is a maximum.
         */
        public static final int MAX = 1;
        public static final int MIN = 2;
        private static final int[] ALL_VALUES = new int[]{1, 2};
        
    }

    public static final class RequirementBuilder {
        
        Rating rating;
        long maxLatency;
        long minDownload;
        long minUpload;
        
        public final RequirementBuilder set(int dimension, long value) {
            switch (dimension) {
                // The literals 1, 2 and 3 match Metric.DOWNLOAD, UPLOAD and LATENCY and must
                // change with them; any other value is ignored.
                case 1:
                    this.minDownload = value;
                    return this;
                case 2:
                    this.minUpload = value;
                    return this;
                case 3:
                    this.maxLatency = value;
                    return this;
                default:
                    return this;
            }
        }
        
        public final Requirement build() {
            return new Requirement(this.rating, this.maxLatency, this.minDownload, this.minUpload);
        }
    }
}
