package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class StarClickListener implements View.OnClickListener {
    final MessageMonsterActivity this$0;
    final int val$starCount;

    StarClickListener(MessageMonsterActivity this$0, int i) {
        this.this$0 = this$0;
        this.val$starCount = i;
    }

    @Override
    public final void onClick(View v) {
        if (this.this$0.rating != this.val$starCount) {
            this.this$0.rating = this.val$starCount;
            Analytics.INSTANCE.trackEvent("MessageMonsterActivity", "Monster message rate value changed", "Rate", this.this$0.rating);
            for (int i = 0; i < this.this$0.starButtons.length; i++) {
                this.this$0.starButtons[i].setImageResource(i < this.val$starCount ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
