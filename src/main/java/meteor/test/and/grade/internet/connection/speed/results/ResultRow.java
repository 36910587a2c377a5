/*
 * Pairs a TextView with the Preferences.MapFilter value it shows, as a plain holder with no
 * behavior.
 */
package meteor.test.and.grade.internet.connection.speed.results;

import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

public final class ResultRow {
    
    public TextView textView;
    public Preferences.MapFilter ratingInfo;

    public ResultRow(TextView textView, Preferences.MapFilter ratingInfo) {
        this.textView = textView;
        this.ratingInfo = ratingInfo;
    }
}
