/*
 * Click handler for one rating star in MessageMonsterActivity; starCount is the value that star
 * stands for, from 1 to 5.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class StarClickListener implements View.OnClickListener {
    final MessageMonsterActivity activity;
    final int starCount;

    StarClickListener(MessageMonsterActivity activity, int starCount) {
        this.activity = activity;
        this.starCount = starCount;
    }

    @Override
    public final void onClick(View v) {
        // Tapping the current value does nothing. Otherwise the rating is updated and logged and
        // the stars are redrawn: going from 2 to 4 fills indices 0 to 3 and leaves index 4 empty.
        if (this.activity.rating != this.starCount) {
            this.activity.rating = this.starCount;
            Analytics.INSTANCE.trackEvent("MessageMonsterActivity", "Monster message rate value changed", "Rate", this.activity.rating);
            for (int i = 0; i < this.activity.starButtons.length; i++) {
                this.activity.starButtons[i].setImageResource(i < this.starCount ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
