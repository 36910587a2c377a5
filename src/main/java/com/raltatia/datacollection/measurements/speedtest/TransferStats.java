/*
 * Collects the raw measurements of one speed test run and turns them into database column values.
 * The measurements are cumulative byte counts paired with elapsed times for download, OS-level
 * upload and buffer-level upload, plus latency samples for each target. The recording methods are
 * synchronized and append to parallel size and time lists; each time recorder also updates the
 * latest total and clears the stale or dirty flag. When results are written, fillValues or convert
 * walks every ResultKey and valueFor derives its value, for example bits per time unit as byte
 * rates times 8. trafficSource chooses whether the upload figures come from the OS lists or the
 * buffer lists.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class TransferStats implements ValueSerializer, ValueConverter {

    private final ArrayList<Float> samples = new ArrayList<Float>();
    /**
     * Parallel lists: entry i of a sizes list is the cumulative byte count reached at entry i of
     * the matching times list, and speedSamples pairs them by index.
     */
    private final List<Long> downloadSizes = new ArrayList<Long>();
    private final List<Long> downloadTimes = new ArrayList<Long>();
    private final List<Long> uploadSizes = new ArrayList<Long>();
    private final List<Long> uploadTimes = new ArrayList<Long>();
    private final List<Long> uploadBufferSizes = new ArrayList<Long>();
    private final List<Long> uploadBufferTimes = new ArrayList<Long>();

    /**
     * Latest buffer upload elapsed time; getUploadSpeed gives -1 unless it exceeds 50.
     */
    public long uploadBufferTime;
    /**
     * -1 means no first byte was measured, and it is reported as is in SP_DL_TTS and SP_UL_TTS.
     */
    public long downloadTimeToFirstByte = -1;
    public long uploadTimeToFirstByte = -1;
    public String uploadIp = "";
    public String downloadIp = "";
    public String uploadHost = "";
    public String downloadHost = "";
    /**
     * Reported as SP_CDN and SP_UL_CDN; it stays "unknown" until assigned.
     */
    public String uploadCdn = "unknown";
    public String downloadCdn = "unknown";
    /**
     * Source of the SP_HTTP_LAT_C_* columns, while targets feeds SP_HTTP_LAT_n_* by index, and
     * only indices 0 to 4 have columns.
     */
    TargetResult cdnTarget;
    public List<TargetResult> targets;
    public TrafficSource trafficSource = TrafficSource.OS_TRAFFIC;
    int downloadThreads;
    int uploadThreads;
    int downloadThreadsIndex;
    int uploadThreadsIndex;
    public long uploadTime;
    /**
     * Latest recorded elapsed time, used as the divisor for the plain average speed; zero yields
     * -1.
     */
    long downloadTime;
    /**
     * Each counter keeps only the largest value passed to updateMax for its metric.
     */
    private int latencyUnreliableCount;
    private int downloadUnreliableCount;
    private int uploadUnreliableCount;
    /**
     * Last recorded cumulative size, overwritten rather than summed.
     */
    private long downloadBytes;
    private long uploadBytes;
    private long uploadBufferBytes;
    /**
     * complete, dirty and stale are set only through their mark methods; recordDownloadTime clears
     * stale, and the upload time recorders clear dirty.
     */
    private boolean complete;
    private boolean dirty;
    private boolean stale;

    public TransferStats() {
        complete = false;
        dirty = false;
        stale = false;
    }

    /**
     * The flags keep the Java default of false, the same state the no-argument constructor sets
     * explicitly.
     */
    public TransferStats(int downloadThreadsIndex, int uploadThreadsIndex) {
        this.downloadThreadsIndex = downloadThreadsIndex;
        this.uploadThreadsIndex = uploadThreadsIndex;
    }

    /**
     * Calculates the lower/middle/upper percentiles.
     *
     * @param lowerPercentile 50: return the median; else: "trimmed mean" that ignores x% of the smallest/largest values
     * @return 0 if there are no samples, otherwise the percentile with the same units as the source data
     */
    private static synchronized float percentile(List<Float> list, int lowerPercentile) {
        // Being static synchronized, calls lock on the class, so percentile calls from all
        // instances run one at a time.
        if (list.isEmpty()) {
            return 0f;
        }

        // Sorting a copied array leaves the caller's list in its original order.
        Object[] items = list.toArray();
        final int numItems = items.length;
        Arrays.sort(items);

        if (lowerPercentile == 50) {
            // With 4 items the index is 2 and the result averages items[1] and items[2]; with 5
            // items the index is 2 and items[2] is the middle item.
            int index = (int) Math.floor(numItems / 2f);
            if (numItems % 2 == 0) {
                return ((Float) items[index - 1] + (Float) items[index]) / 2;
            } else {
                return (Float) items[index];
            }
        } else {
            // Example: 10 with 25 items gives lowIndex floor(2.5) = 2, so items 2 to 22 (21
            // values) are averaged and 2 are dropped at each end.
            int lowIndex = (int) Math.floor(lowerPercentile * numItems / 100f);
            int numMiddleItems = 0;
            float sum = 0f;
            for (int i = lowIndex; i < numItems - lowIndex; i++) {
                sum += (Float) items[i];
                numMiddleItems++;
            }
            // Any lowerPercentile above 50 gives an empty range, which yields 0.
            if (numMiddleItems == 0) {
                return 0f;
            }
            return sum / numMiddleItems;
        }
    }


    /**
     * Transform file sizes and times into a list of line section gradients.
     *
     * @param sizes cumulative transferred sizes
     * @param times matching elapsed times
     * @return speed samples in size units per time unit
     */
    private static List<Float> speedSamples(List<Long> sizes, List<Long> times) {
        List<Float> speedSamples = new ArrayList<Float>();
        int numSizes = sizes.size();
        // A single null entry in either list yields no samples at all.
        if (sizes.contains(null) || times.contains(null)) {
            return speedSamples;
        }
        if (numSizes == 0) {
            return speedSamples;
        }

        int numTimes = times.size();
        if (numSizes != numTimes) {
            // With unequal lengths only the common prefix is used, so a size without a matching
            // time is dropped.
            numSizes = Math.min(numSizes, numTimes);
        }
        if (numSizes == 0) {
            return speedSamples;
        }

        /* Need two points to calculate speed.
         * The first sample is measured from time zero; later ones
         * from the most recent earlier point at which the time advanced.
         */
        float lastSpeed;
        long t, s = 0;
        long lastT = 0;
        long lastS = 0;

        // The first sample is measured from the origin, for example 100 bytes at time 10 gives 10;
        // it is skipped when the first time is not positive.
        if (times.get(0) > 0) {
            speedSamples.add((float) sizes.get(0) / times.get(0));
        }

        if (numSizes == 1) {
            return speedSamples;
        }

        for (int i = 1; i < numSizes; i++) {
            // The baseline moves to the previous point only when time advanced. Example: sizes
            // [100,300,500,900] and times [10,20,20,30] give 10, then 200/10=20, then 400/10=40
            // because the repeated time keeps baseline (10,100), then 400/10=40.
            if (times.get(i) - times.get(i - 1) > 0) {
                lastT = times.get(i - 1);
                lastS = sizes.get(i - 1);
            }

            t = times.get(i);
            s = sizes.get(i);

            lastSpeed = (float) (s - lastS) / (t - lastT);
            speedSamples.add(lastSpeed);
        }

        return speedSamples;
    }

    private static String toJsonString(List list) {
        // JSONArray iterates the list, so an append by another thread during the copy raises
        // ConcurrentModificationException, and the column then gets an empty string.
        try {
            return new JSONArray(list).toString();
        } catch (ConcurrentModificationException e) {
            return "";
        }
    }

    /**
     * Lower values than the stored one are ignored, so each counter reports the peak seen for its
     * metric.
     */
    void updateMax(int value, MetricType type) {
        switch (type) {
            case DOWNLOAD:
                downloadUnreliableCount = Math.max(downloadUnreliableCount, value);
                break;
            case UPLOAD:
                uploadUnreliableCount = Math.max(uploadUnreliableCount, value);
                break;
            case LATENCY:
                latencyUnreliableCount = Math.max(latencyUnreliableCount, value);
                break;
        }
    }

    public final long getTrimmedDownloadSpeed() {
        // 10% trimmed mean of the per-interval byte rates, times 8 and rounded; it is 0 when there
        // are no samples.
        final int limit = 10;
        float speed = percentile(speedSamples(downloadSizes, downloadTimes), limit);
        return Math.round(speed * 8);
    }

    private long getTrimmedUploadSpeed() {
        final int limit = 10;
        float speed = percentile(speedSamples(uploadSizes, uploadTimes), limit);
        return Math.round(speed * 8);
    }

    private long getTrimmedBufferUploadSpeed() {
        final int limit = 10;
        float speed = percentile(speedSamples(uploadBufferSizes, uploadBufferTimes), limit);
        return Math.round(speed * 8);
    }

    public final long getUploadSpeed() {
        final int minimumTransferTime = 50;
        final int minimumNumberOfSamples = 10;

        // Below 50 elapsed, or with 3 or fewer samples, the result is -1. With 10 or more samples
        // the trimmed speed is used. With 4 to 9 the overall long division truncates, for example
        // 8*5000/400 = 100.
        if (trafficSource == TrafficSource.OS_TRAFFIC) {
            if (uploadTime <= minimumTransferTime) return -1;
            if (uploadSizes.size() >= minimumNumberOfSamples) {
                return getTrimmedUploadSpeed();
            } else if (uploadSizes.size() > 3) {
                return (8 * (uploadBytes) / uploadTime);
            }
        } else {
            if (uploadBufferTime <= minimumTransferTime) return -1;
            if (uploadBufferSizes.size() >= minimumNumberOfSamples) {
                return getTrimmedBufferUploadSpeed();
            } else if (uploadBufferSizes.size() > 3) {
                return (8 * (uploadBufferBytes) / uploadBufferTime);
            }
        }

        return -1;
    }

    /**
     * bytes is a running total; pair each call with a recordDownloadTime so the lists stay aligned
     * by index.
     */
    public final synchronized void recordDownloadSize(long bytes) {
        downloadBytes = bytes;
        downloadSizes.add(bytes);
    }

    public final synchronized void recordDownloadTime(long time) {
        // A new time marks the download as progressing again after markStale.
        stale = false;
        downloadTime = time;
        downloadTimes.add(time);
    }


    public final int getMinMedianLatency() {
        // Takes each target's median and keeps the smallest positive one, rounded; for example
        // medians 0, 35.6 and 20.4 give 20. It returns -1 with no targets or no positive median.
        if (targets == null || targets.size() == 0) {
            return -1;
        }
        Float[] targetMedianLatencies = new Float[targets.size()];

        for (int i = 0; i < targets.size(); i++) {
            targetMedianLatencies[i] = percentile(targets.get(i).samples, 50);
        }

        float minValue = Float.MAX_VALUE;
        for (Float targetScore : targetMedianLatencies) {
            if (targetScore != null && targetScore < minValue && targetScore > 0) {
                minValue = targetScore;
            }
        }
        if (minValue == Float.MAX_VALUE) minValue = -1;
        minValue = Math.round(minValue);
        return (int) minValue;
    }

    /** The name of the target with the lowest positive median latency, or null. */
    public static String nearestTarget(List<TargetResult> targets) {
        String nearest = null;
        float best = Float.MAX_VALUE;
        // Same selection as getMinMedianLatency but returns the name; on a tie the earlier target
        // wins because the comparison is strict.
        for (TargetResult target : targets == null ? Collections.<TargetResult>emptyList() : targets) {
            float median = percentile(target.samples, 50);
            if (median > 0 && median < best) {
                best = median;
                nearest = target.name;
            }
        }
        return nearest;
    }

    public final synchronized void recordUploadTime(long time) {
        uploadTime = time;
        uploadTimes.add(time);
        // A new upload time clears the flag set by markDirty.
        dirty = false;
    }

    public final synchronized void recordUploadSize(long bytes) {
        uploadBytes = bytes;
        uploadSizes.add(bytes);
    }

    public final synchronized void recordBufferUploadTime(long time) {
        uploadBufferTime = time;
        uploadBufferTimes.add(time);
        dirty = false;
    }

    public final synchronized void recordBufferUploadSize(long bytes) {
        uploadBufferBytes = bytes;
        uploadBufferSizes.add(bytes);
    }

    private Object valueFor(TableColumn column) {
        String columnName = column.toString();
        // Latency columns are resolved by parsing the column name; every other column falls
        // through to the enum switch below.
        if (columnName.startsWith("SP_HTTP_LAT_")) {
            TargetResult target;
            if (columnName.contains("_C_")) {
                target = cdnTarget;
            } else {
                // The single digit between underscores is the targets index, so SP_HTTP_LAT_3_MEAN
                // matches "_3_" and reads targets.get(3).
                Matcher matcher = Pattern.compile("_[0-9]_").matcher(columnName);
                int targetIndex = -1;
                if (matcher.find()) {
                    targetIndex = Integer.parseInt(matcher.group(0).replace("_", ""));
                }

                target = targetIndex == -1 || targets == null
                        || targets.size() <= targetIndex ? null : targets.get(targetIndex);
            }

            // An absent or out-of-range target stores null for all of its columns.
            if (target == null) {
                return null;
            }

            if (columnName.endsWith("NAME")) {
                return target.name;
            } else if (columnName.endsWith("URL")) {
                return target.url;
            } else if (columnName.endsWith("MEAN")) {
                return target.getMean();
            } else if (columnName.endsWith("MEDIAN")) {
                final int median = 50;

                List<Float> samples = target.samples;
                // The median is rounded to a whole number but returned as a Float to match the
                // column type; an empty list gives -1.
                return (samples == null || samples.size() == 0) ?
                        -1f : (float) Math.round(percentile(samples, median));
            } else if (columnName.endsWith("SUCC")) {
                float successfulSamples = 0;

                List<Float> samples = target.samples;
                if (samples == null || samples.isEmpty()) {
                    return -1f;
                }

                for (Float sample : samples) {
                    if (sample > 0) {
                        successfulSamples += 1;
                    }
                }
                // Share of positive samples, for example [12, -1, 30, 0] gives 2/4 = 0.5; an empty
                // list gives -1.
                return successfulSamples / samples.size();
            } else if (columnName.endsWith("MAX")) {
                List<Float> samples = target.samples;
                // The largest sample rounded to an int, or -1 when there are none.
                return Math.round(samples == null || samples.size() == 0 ? -1 : Collections.max(samples));
            } else if (columnName.endsWith("MIN")) {
                List<Float> samples = target.samples;
                float min = -1;
                if (samples != null && samples.size() != 0) {
                    min = Float.MAX_VALUE;
                    for (Float sample : samples) {
                        // Negative samples are skipped when looking for the smallest one.
                        if (sample >= 0 && sample < min) {
                            min = sample;
                        }
                    }
                }
                return Math.round(min);
            } else if (columnName.endsWith("FULL")) {
                return toJsonString(target.samples);
            } else if (columnName.endsWith("NR")) {
                return target.samples.size();
            } else if (columnName.endsWith("IP")) {
                return target.ip;
            } else if (columnName.endsWith("HOST")) {
                return target.host;
            }
        }

        // The cast requires a ResultKey; fillValues and convert only pass ResultKey constants.
        switch ((ResultKey) column) {
            case SP_DL_TTS:
                return downloadTimeToFirstByte;
            case SP_UL_TTS:
                return uploadTimeToFirstByte;
            case SP_DL_SIZE:
                return downloadBytes;
            case SP_DL_SPEED:
                // For example, 1,000,000 bytes over 2000 gives 8,000,000 / 2000 = 4000, with the
                // division done in float before rounding.
                return downloadTime == 0 ? -1L : (long) Math.round((float) (8 * downloadBytes) / downloadTime);
            case SP_DL_SPEED_TRIMMED:
                return getTrimmedDownloadSpeed();
            case SP_DL_TIME:
                return (downloadTimes == null || downloadTimes.size() == 0) ?
                        null : downloadTimes.get(downloadTimes.size() - 1);
            case SP_DL_FILESIZES:
                return toJsonString(downloadSizes);
            case SP_DL_TIMES:
                return toJsonString(downloadTimes);
            case SP_DL_IP:
                return downloadIp;
            case SP_DL_HOST:
                return downloadHost;
            case SP_DL_THREADS:
                return downloadThreads;
            case SP_UL_SIZE:
                return uploadBytes;
            case SP_UL_SPEED:
                // Buffer-sourced runs report -1 here; their rate goes to SP_UL_SPEED_BUFF.
                return trafficSource == TrafficSource.OS_TRAFFIC && uploadTime != 0 ?
                        (long) Math.round((float) (8 * uploadBytes) / uploadTime) : -1L;
            case SP_UL_SPEED_TRIMMED:
                return trafficSource == TrafficSource.OS_TRAFFIC ? getTrimmedUploadSpeed() : -1;
            case SP_UL_SPEED_BUFF:
                return uploadBufferTime == 0 ? -1L : (long) Math.round((float) (8 * uploadBufferBytes) / uploadBufferTime);
            case SP_UL_SPEED_TRIMMED_BUFF:
                return getTrimmedBufferUploadSpeed();
            case SP_UL_TIME:
                return (uploadTimes == null || uploadTimes.size() == 0) ?
                        null : uploadTimes.get(uploadTimes.size() - 1);
            case SP_UL_FILESIZES:
                // The size and time lists written for upload follow trafficSource, so they match
                // the speed that getUploadSpeed reports.
                return toJsonString(trafficSource == TrafficSource.OS_TRAFFIC ?
                        uploadSizes : uploadBufferSizes);
            case SP_UL_TIMES:
                return toJsonString(trafficSource == TrafficSource.OS_TRAFFIC ?
                        uploadTimes : uploadBufferTimes);
            case SP_UL_IP:
                return uploadIp;
            case SP_UL_HOST:
                return uploadHost;
            case SP_UL_THREADS:
                return uploadThreads;
            case SP_CDN:
                return downloadCdn;
            case SP_UL_CDN:
                return uploadCdn;
            case SP_LAT_UNRELIABLE:
                return latencyUnreliableCount;
            case SP_DL_UNRELIABLE:
                return downloadUnreliableCount;
            case SP_UL_UNRELIABLE:
                return uploadUnreliableCount;
            case SP_UL_MONITOR_TYPE:
                // 0 for buffer traffic and 1 for OS traffic.
                return trafficSource.code;
        }

        return null;
    }

    @Override
    public final ContentValues fillValues(ContentValues values) {
        // Writes one value per ResultKey under the constant's own name.
        for (TableColumn tableColumn : ResultKey.values()) {
            SqlHelper.putValue(values, tableColumn.getName(), valueFor(tableColumn));
        }
        return values;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues convert(ContentValues results, ColumnMarkers.AdParams adParams) {
        // Same values as fillValues, but each column name gets adParams.suffix appended so several
        // result sets can share one row.
        for (TableColumn tableColumn : ResultKey.values()) {
            SqlHelper.putValue(results, tableColumn.getName() + adParams.suffix, valueFor(tableColumn));
        }
        return results;
    }

    public final void markComplete() {
        complete = true;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final boolean isStale() {
        return stale;
    }

    public final void markStale() {
        stale = true;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Chooses whether the upload figures come from the socket-level lists or the buffer-level
     * lists.
     */
    public enum TrafficSource {
        SENT_TO_BUFFER_OR_REC_FROM_BUFFER(0),

        OS_TRAFFIC(1);

        final int code;

        TrafficSource(int code) {
            this.code = code;
        }
    }

    public static final class TargetResult {
        /**
         * A copy-on-write list lets readers iterate a snapshot while another thread appends
         * samples, without ConcurrentModificationException.
         */
        final List<Float> samples = new CopyOnWriteArrayList<Float>();
        String name;
        String url, ip, host;

        /**
         * Mean value of non-errors only.
         *
         * @return -1 if there are no non-errors, otherwise the mean of the positive samples
         */
        final float getMean() {
            float successfulSumms = 0;
            long successfulSamples = 0;
            for (Float sample : samples) {
                // Samples that are zero or negative are left out of both the sum and the count.
                if (sample > 0) {
                    successfulSumms += sample;
                    successfulSamples++;
                }
            }
            if (successfulSamples == 0) {
                return -1;
            }

            return successfulSumms / (float) successfulSamples;
        }
    }

    /**
     * Selects which counter updateMax raises.
     */
    enum MetricType {LATENCY, DOWNLOAD, UPLOAD}

    /**
     * Each constant is one result column named after itself; valueFor reads the target index and
     * the suffix of the SP_HTTP_LAT_ names, so they must keep that shape.
     */
    public enum ResultKey implements TableColumn {

        // web latency
        SP_HTTP_LAT_0_NAME(3001000, String.class),
        SP_HTTP_LAT_0_URL(3001000, String.class),
        SP_HTTP_LAT_0_MEAN(3001000, Float.class),
        SP_HTTP_LAT_0_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_0_SUCC(3001000, Float.class),
        SP_HTTP_LAT_0_MAX(3001000, Integer.class),
        SP_HTTP_LAT_0_MIN(3001000, Integer.class),
        SP_HTTP_LAT_0_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_0_NR(3001000, Integer.class),
        SP_HTTP_LAT_0_IP(3001000, String.class),
        SP_HTTP_LAT_0_HOST(3001000, String.class),

        SP_HTTP_LAT_1_NAME(3001000, String.class),
        SP_HTTP_LAT_1_URL(3001000, String.class),
        SP_HTTP_LAT_1_MEAN(3001000, Float.class),
        SP_HTTP_LAT_1_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_1_SUCC(3001000, Float.class),
        SP_HTTP_LAT_1_MAX(3001000, Integer.class),
        SP_HTTP_LAT_1_MIN(3001000, Integer.class),
        SP_HTTP_LAT_1_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_1_NR(3001000, Integer.class),
        SP_HTTP_LAT_1_IP(3001000, String.class),
        SP_HTTP_LAT_1_HOST(3001000, String.class),

        SP_HTTP_LAT_2_NAME(3001000, String.class),
        SP_HTTP_LAT_2_URL(3001000, String.class),
        SP_HTTP_LAT_2_MEAN(3001000, Float.class),
        SP_HTTP_LAT_2_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_2_SUCC(3001000, Float.class),
        SP_HTTP_LAT_2_MAX(3001000, Integer.class),
        SP_HTTP_LAT_2_MIN(3001000, Integer.class),
        SP_HTTP_LAT_2_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_2_NR(3001000, Integer.class),
        SP_HTTP_LAT_2_IP(3001000, String.class),
        SP_HTTP_LAT_2_HOST(3001000, String.class),

        SP_HTTP_LAT_3_NAME(3001000, String.class),
        SP_HTTP_LAT_3_URL(3001000, String.class),
        SP_HTTP_LAT_3_MEAN(3001000, Float.class),
        SP_HTTP_LAT_3_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_3_SUCC(3001000, Float.class),
        SP_HTTP_LAT_3_MAX(3001000, Integer.class),
        SP_HTTP_LAT_3_MIN(3001000, Integer.class),
        SP_HTTP_LAT_3_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_3_NR(3001000, Integer.class),
        SP_HTTP_LAT_3_IP(3001000, String.class),
        SP_HTTP_LAT_3_HOST(3001000, String.class),

        SP_HTTP_LAT_4_NAME(3001000, String.class),
        SP_HTTP_LAT_4_URL(3001000, String.class),
        SP_HTTP_LAT_4_MEAN(3001000, Float.class),
        SP_HTTP_LAT_4_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_4_SUCC(3001000, Float.class),
        SP_HTTP_LAT_4_MAX(3001000, Integer.class),
        SP_HTTP_LAT_4_MIN(3001000, Integer.class),
        SP_HTTP_LAT_4_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_4_NR(3001000, Integer.class),
        SP_HTTP_LAT_4_IP(3001000, String.class),
        SP_HTTP_LAT_4_HOST(3001000, String.class),

        SP_HTTP_LAT_C_NAME(3001000, String.class),
        SP_HTTP_LAT_C_URL(3001000, String.class),
        SP_HTTP_LAT_C_MEAN(3001000, Float.class),
        SP_HTTP_LAT_C_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_C_SUCC(3001000, Float.class),
        SP_HTTP_LAT_C_MAX(3001000, Integer.class),
        SP_HTTP_LAT_C_MIN(3001000, Integer.class),
        SP_HTTP_LAT_C_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_C_NR(3001000, Integer.class),
        SP_HTTP_LAT_C_IP(3001000, String.class),
        SP_HTTP_LAT_C_HOST(3001000, String.class),

        /**
         * This name does not start with SP_HTTP_LAT_, so valueFor handles it in the switch.
         */
        SP_LAT_UNRELIABLE(3002000, Integer.class),

        // speed download
        SP_DL_TTS(3002000, Integer.class),
        SP_DL_SPEED(3000000, Double.class),
        SP_DL_SPEED_TRIMMED(3000000, Double.class),
        SP_DL_SIZE(3000000, Integer.class),
        SP_DL_TIME(3000000, Integer.class),
        SP_DL_FILESIZES(3001000, JSONArray.class),
        SP_DL_TIMES(3001000, JSONArray.class),
        SP_DL_THREADS(3000000, String.class),
        SP_DL_IP(3000000, String.class),
        SP_DL_HOST(3000000, String.class),

        SP_CDN(3000000, String.class),

        SP_DL_UNRELIABLE(3002000, Integer.class),

        // upload
        SP_UL_TTS(3002000, Integer.class),
        SP_UL_SPEED(3000000, Double.class),
        SP_UL_SPEED_TRIMMED(3000000, Double.class),
        SP_UL_SPEED_BUFF(3018000, Double.class),
        SP_UL_SPEED_TRIMMED_BUFF(3018000, Double.class),
        SP_UL_SIZE(3000000, Integer.class),
        SP_UL_TIME(3000000, Integer.class),
        SP_UL_FILESIZES(3001000, JSONArray.class),
        SP_UL_TIMES(3001000, JSONArray.class),
        SP_UL_THREADS(3000000, String.class),
        SP_UL_IP(3000000, String.class),
        SP_UL_HOST(3000000, String.class),
        SP_UL_CDN(3010000, String.class),
        SP_UL_UNRELIABLE(3002000, Integer.class),

        SP_UL_MONITOR_TYPE(3017000, Integer.class);

        final Class valueType;
        /**
         * Returned as getSinceVersion for the column.
         */
        final int code;

        ResultKey(int code, Class valueType) {
            this.valueType = valueType;
            this.code = code;
        }

        @Override
        public final Class getType() {
            return valueType;
        }

        @Override
        public final String getName() {
            // Renaming a constant changes both its stored column name and how valueFor resolves
            // it.
            return name();
        }

        @Override
        public final int getSinceVersion() {
            return code;
        }
    }
}
