/*
 * Not now handler for the rating dialog: it logs that rating was skipped and dismisses the
 * activity's rateDialog without storing any preference.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class RateNotNowClickListener implements View.OnClickListener {
    final MainActivity activity;

    RateNotNowClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Analytics.INSTANCE.trackEvent("MainActivity", "Monster dialog rate skipped", "Rate skipped", -1L);
        this.activity.rateDialog.dismiss();
    }
}
