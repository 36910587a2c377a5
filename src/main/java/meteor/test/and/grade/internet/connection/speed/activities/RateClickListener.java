/*
 * Rate button handler for the monster rating dialog: it logs the tap and the chosen star value,
 * then branches on the rating held by the activity's RatingView. A five-star rating keeps the
 * dialog open and turns it into a store-review prompt. Any other value closes the dialog and opens
 * MessageMonsterActivity in rating mode.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.monster.GooglePlayFadeInListener;
import meteor.test.and.grade.internet.connection.speed.monster.RateOnGooglePlayClickListener;
import meteor.test.and.grade.internet.connection.speed.monster.GooglePlayNotNowClickListener;
import meteor.test.and.grade.internet.connection.speed.monster.MessageFadeInListener;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.RatingView;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class RateClickListener implements View.OnClickListener {
    final MainActivity activity;

    RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Analytics.INSTANCE.trackEvent("MainActivity", "Monster dialog rate", "Rate", -1L);
        // When no rating view is attached to the activity, only the first event is logged and
        // nothing else happens.
        if (this.activity.monsterRateDialog != null) {
            RatingView ratingView = this.activity.monsterRateDialog;
            Analytics.INSTANCE.trackEvent("MonsterRateView", "Monster dialog rate value", "Rate", ratingView.rating);
            if (ratingView.rating == 5) {
                // Top rating: fade out the stars and ask for a store review
                ratingView.starsLayout.animate().setListener(new GooglePlayFadeInListener(ratingView)).alpha(0.0F).setDuration(200L).start();
                MonsterDialog dialog = ratingView.dialog;
                String string = ratingView.context.getString(R.string.thanks);
                // The thanks text is stored as the pending message and the current message fades
                // out over 200 ms. If the string is empty or there is no message view, the old
                // message stays.
                if (string != null && !string.isEmpty() && dialog.messageView != null) {
                    dialog.pendingMessage = string;
                    dialog.messageView.animate().setListener(new MessageFadeInListener(dialog)).alpha(0.0F).setDuration(200L).start();
                }
                // The primary and secondary buttons are rebound to the Google Play yes and not-now
                // listeners.
                ratingView.dialog.setPrimaryButton(ratingView.context.getString(R.string.yes), new RateOnGooglePlayClickListener(ratingView));
                ratingView.dialog.setSecondaryButton(ratingView.context.getString(R.string.not_now), new GooglePlayNotNowClickListener(ratingView));
                return;
            }
            // Any rating other than 5, including 0, is passed on as RATING_VALUE. A value of 3,
            // for example, makes MessageMonsterActivity open with three filled stars.
            ratingView.dialog.dismiss();
            Intent intent = new Intent(ratingView.context, MessageMonsterActivity.class);
            intent.putExtra("RATING_VALUE", ratingView.rating);
            ratingView.context.startActivity(intent);
        }
    }
}
