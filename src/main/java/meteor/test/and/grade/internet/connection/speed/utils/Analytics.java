package meteor.test.and.grade.internet.connection.speed.utils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** Google Analytics front: the Application sets {@code googleAnalytics} and {@code tracker}; nothing is sent before that. */
public final class Analytics {
    public static final Analytics INSTANCE = new Analytics();

    public GoogleAnalytics googleAnalytics;
    public Tracker tracker;

    private Analytics() {
    }

    /** Sends an event; a negative value means "no value". */
    public void trackEvent(String category, String action, String label, long value) {
        if (tracker == null) {
            return;
        }
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        if (value >= 0) {
            event.setValue(value);
        }
        tracker.send(event.build());
    }

    public void trackScreen(String screenName) {
        if (tracker == null) {
            return;
        }
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
