package com.raltatia.datacollection.measurements.video;

import android.net.Uri;
import android.os.SystemClock;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.NetworkSettings;
import com.raltatia.datacollection.system.ConnectivityChecker;
import com.raltatia.datacollection.system.NetworkState;

import org.json.JSONArray;

/**
 * Base of the video test players (MediaPlayerVideoTest, VideoPlayer). The players report what happens here; this class
 * times it (initialisation, time to first frame, stalls, seeks), keeps the event log and, once the player is released,
 * hands the collected VideoResultData to the callback. Times are uptime ms, events are relative to the test start.
 */
public abstract class PlayerBase {
    VideoTestCallback callback;
    NetworkSettings networkSettings;
    int[] bufferSettings;

    Boolean seeking;
    long seekCount;
    long seekTime;
    long totalSeekTime;

    private VideoResultData result = new VideoResultData();
    private JSONArray events = new JSONArray();
    private JSONArray bufferingUpdates = new JSONArray();
    private NetworkState startNetwork;
    private long startTime;
    private long preparedTime;
    private long firstFrameTime;
    private long bufferingStart;
    private long bufferingCount;
    private long bufferingTotal;
    private int lastBufferedPercent = -1;
    private boolean playing;
    private boolean failed;

    public abstract void setSurface(Object surface);

    public abstract void startPlayback(VideoSource source);

    /** Ends the test as failed and releases the player. */
    public abstract void stopPlayback();

    /** Ends the test normally and releases the player. */
    public abstract void releasePlayback();

    public abstract long getDuration();

    public abstract int getCurrentPosition();

    protected final boolean hasConnection() {
        return new ConnectivityChecker(AppContext.context).isConnected();
    }

    /** The test can't run (NO_CONNECTION, EMPTY_URL): the release that follows reports it failed. */
    protected final void reportError(String reason) {
        failed = true;
        addEvent(reason, null);
    }

    /** The video URL is known: the test starts. */
    protected final void setResource(String url) {
        startTime = SystemClock.uptimeMillis();
        startNetwork = new ConnectivityChecker(AppContext.context).getNetworkState();
        result.host = Uri.parse(url).getHost();
        callback.onTestStarted();
        callback.onResourceResolved(url);
        addEvent("VIDEO_START", null);
        callback.onPlayerPreparing();
    }

    protected final void setResourceDuration(long duration) {
        result.resourceDuration = duration;
    }

    protected final void recordPrepared() {
        preparedTime = SystemClock.uptimeMillis();
        result.initialisationTime = preparedTime - startTime;
        addEvent("VIDEO_PREPARED", null);
    }

    protected final void recordPlaybackStarted() {
        playing = true;
        addEvent("VIDEO_PLAYBACK_START", null);
        callback.onPlaybackStarted();
    }

    /** The players report the first frame when playback starts and again when the renderer shows it: the last report counts. */
    protected final void recordFirstFrame() {
        if (firstFrameTime == 0) {
            addEvent("VIDEO_FIRST_FRAME", null);
        }
        firstFrameTime = SystemClock.uptimeMillis();
    }

    /** A stall: only counted once playback has started (the initial buffering is the initialisation time). */
    protected final void recordBufferingStart() {
        if (!playing || bufferingStart != 0) {
            return;
        }
        bufferingStart = SystemClock.uptimeMillis();
        bufferingCount++;
        addEvent("VIDEO_BUFFERING_START", null);
        callback.onBufferingStarted();
    }

    protected final void recordBufferingEnd() {
        if (bufferingStart == 0) {
            return;
        }
        bufferingTotal += SystemClock.uptimeMillis() - bufferingStart;
        bufferingStart = 0;
        addEvent("VIDEO_BUFFERING_END", null);
        callback.onBufferingEnded();
    }

    /** The buffered share of the video: logged when it changes; also the moment to report the playback position. */
    protected final synchronized void recordBufferingUpdate(int percent) {
        if (playing && callback != null) {
            callback.onCurrentTimeUpdated(getCurrentPosition());
        }
        if (percent != lastBufferedPercent) {
            lastBufferedPercent = percent;
            bufferingUpdates.put(new ResultRecord("VIDEO_BUFFERING_UPDATE",
                    new ResultRecord.NamedValue[]{new ResultRecord.NamedValue("PERCENT", percent)}, startTime).toJson());
        }
    }

    protected final void recordVideoSize(int width, int height) {
        result.videoWidth = width;
        result.videoHeight = height;
        addEvent("VIDEO_SIZE", new ResultRecord.NamedValue[]{
                new ResultRecord.NamedValue("WIDTH", width), new ResultRecord.NamedValue("HEIGHT", height)});
    }

    protected final void recordSeekEnd() {
        result.seekingCounter = seekCount;
        result.seekingTime = totalSeekTime;
    }

    protected final synchronized void addEvent(String name, ResultRecord.NamedValue[] values) {
        events.put(new ResultRecord(name, values, startTime).toJson());
    }

    protected final void recordSetting(String name, int value) {
        addEvent("VIDEO_SETTING", new ResultRecord.NamedValue[]{new ResultRecord.NamedValue(name, value)});
    }

    protected final void onTestFailed() {
        failed = true;
        addEvent("VIDEO_FAILED", null);
    }

    protected final void onTestFinished() {
        addEvent("VIDEO_END", null);
    }

    /** The player is released: completes the result, reports it once and gets ready for the next test. */
    protected final synchronized void onPlayerReleased() {
        if (callback == null) {
            return;
        }
        recordBufferingEnd();
        if (startTime != 0) {
            result.testDuration = SystemClock.uptimeMillis() - startTime;
            NetworkState network = new ConnectivityChecker(AppContext.context).getNetworkState();
            result.networkChanged = network.type != startNetwork.type || network.subtype != startNetwork.subtype;
        }
        if (playing) {
            result.bufferingCounter = bufferingCount;
            result.bufferingTime = bufferingTotal;
            recordSeekEnd();
        }
        if (firstFrameTime != 0) {
            result.timeToFirstFrame = Math.max(0, firstFrameTime - preparedTime);
        }
        result.events = events.toString();
        result.bufferingUpdates = bufferingUpdates.toString();

        VideoTestCallback done = callback;
        VideoResultData data = result;
        boolean completed = !failed;
        callback = null;
        result = new VideoResultData();
        events = new JSONArray();
        bufferingUpdates = new JSONArray();
        startNetwork = null;
        startTime = preparedTime = firstFrameTime = bufferingStart = bufferingCount = bufferingTotal = 0;
        seeking = null;
        seekCount = seekTime = totalSeekTime = 0;
        lastBufferedPercent = -1;
        playing = failed = false;

        if (completed) {
            done.onPlaybackCompleted();
        } else {
            done.onPlaybackFailed();
        }
        done.onTestCompleted(data);
    }
}
