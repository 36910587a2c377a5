package meteor.test.and.grade.internet.connection.speed.utils;

import android.text.format.DateUtils;

public final class Periods {
    private Periods() {
    }

    public enum TimeRange {
        HOUR(DateUtils.HOUR_IN_MILLIS),
        DAY(DateUtils.DAY_IN_MILLIS),
        WEEK(DateUtils.WEEK_IN_MILLIS),
        MONTH(30 * DateUtils.DAY_IN_MILLIS),
        THREE_MONTHS(90 * DateUtils.DAY_IN_MILLIS),
        ALL_TIME(Long.MAX_VALUE);

        public final long durationMillis;

        TimeRange(long durationMillis) {
            this.durationMillis = durationMillis;
        }
    }

    /** "Time ago" text for a timestamp, e.g. "5 minutes ago". */
    public static String format(long timestamp) {
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
