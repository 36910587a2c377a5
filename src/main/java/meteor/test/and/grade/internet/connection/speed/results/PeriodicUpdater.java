/*
 * Rates one TestResult when it is constructed: an overall Rating, plus a Rating and theme color
 * for each of download, upload and latency. It also keeps a formatted string for the result's
 * timestamp up to date. A runnable posted on a Handler reformats the timestamp every 30 seconds
 * and calls textCallback only when the text changes. The constructor starts this loop, and it
 * keeps rescheduling itself until stop() removes it. If the overall requirements or the result are
 * null, the constructor returns early, so no loop runs, the ratings stay null and the colors stay
 * 0.
 */
package meteor.test.and.grade.internet.connection.speed.results;

import android.os.Handler;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.callbacks.TextCallback;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;
import meteor.test.and.grade.internet.connection.speed.results.performance.RatingRequirements;
import meteor.test.and.grade.internet.connection.speed.results.performance.Requirement;
import meteor.test.and.grade.internet.connection.speed.utils.Periods;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;

public final class PeriodicUpdater {

    public String currentValue = "";
    public TextCallback textCallback;
    
    String newValue = "";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the runnable and textCallback run on that thread.
     */
    Handler handler = new Handler();
    private RatingRequirements ratings;
    
    public Rating overallRating;
    public Rating downloadRating;
    public Rating uploadRating;
    public Rating latencyRating;
    
    public boolean active = false;
    public int downloadColor = 0;
    public int uploadColor = 0;
    public int latencyColor = 0;
    
    public TestResult testResult;
    
    Runnable secondPassed = new Runnable() {
        @Override
        public final void run() {
            newValue = Periods.format(testResult.timestamp);

            // Skipping unchanged text means the callback fires only when the formatted age
            // actually changes, not on every tick.
            if (!newValue.equals(currentValue)) {
                currentValue = newValue;
                if (textCallback != null) {
                    textCallback.onText(currentValue);
                }
            }
            
            // Re-posting itself keeps the loop alive; without stop() it keeps running, and keeps
            // this object reachable, as long as the looper lives.
            handler.postDelayed(secondPassed, 30000L);
        }
    };

    public PeriodicUpdater(TestResult testResult) {
        this.testResult = testResult;
        ratings = AppPerformanceConfig.getOverallRequirements(Application.getAppContext());
        
        if (ratings == null) return;
        if (testResult == null) return;
        
        // Set before the first tick, so the immediate first run finds no change and does not fire
        // the callback.
        currentValue = Periods.format(this.testResult.timestamp);
        
        handler.post(secondPassed);
        overallRating = AppPerformanceConfig.getRating(Application.getAppContext(), this.testResult);
        
        // Raw speeds are passed unchanged; getRatingFor itself scales the thresholds by 1000 when
        // a speed is below 1000.
        downloadRating = ratings.getRatingFor(this.testResult.downloadSpeed, Requirement.Metric.DOWNLOAD);
        downloadColor = ThemeColors.INSTANCE.getColorForRating(downloadRating);
        
        uploadRating = ratings.getRatingFor(this.testResult.uploadSpeed, Requirement.Metric.UPLOAD);
        uploadColor = ThemeColors.INSTANCE.getColorForRating(uploadRating);
        
        latencyRating = ratings.getRatingFor(this.testResult.medianLatency, Requirement.Metric.LATENCY);
        latencyColor = ThemeColors.INSTANCE.getColorForRating(latencyRating);
    }

    public final void stop() {
        // Can be called even when the constructor returned early; removing a runnable that is not
        // pending does nothing.
        if (handler != null && secondPassed != null) {
            handler.removeCallbacks(secondPassed);
        }
    }
}
