/*
 * Click handler for declining the rating prompt: logs an analytics event carrying the currently
 * selected star rating, then dismisses the shared monster dialog the rating view holds.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public final class GooglePlayNotNowClickListener implements View.OnClickListener {
    final RatingView ratingView;
    public GooglePlayNotNowClickListener(RatingView ratingView) {
        this.ratingView = ratingView;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("MonsterRateView", "Monster dialog rate 5 stars", "Not now", ratingView.rating);
        ratingView.dialog.dismiss();
    }
}
