/*
 * When the animation it listens to ends, fades the rating view's store link to full opacity over
 * 200 ms, so the link appears only after that earlier animation has finished.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class GooglePlayFadeInListener extends AnimatorListenerAdapter {
    final RatingView ratingView;
    public GooglePlayFadeInListener(RatingView ratingView) {
        this.ratingView = ratingView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        ratingView.googlePlayView.animate().alpha(1).setDuration(200).start();

    }
}
