package meteor.test.and.grade.internet.connection.speed.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.callbacks.ActionCallback;

/**
 * Moves a view to a new x/y position; the callback runs when the move ends (not when it is cancelled).
 */
public final class ViewMoveAnimator {

    public Interpolator interpolator;
    public ValueAnimator animator;
    public ActionCallback callback;

    public ViewMoveAnimator(Context context) {
        interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
    }

    public final void animatePosition(View view, float x, float y, int delay, int duration) {
        animatePosition(view, x, y, delay, duration, null, null);
    }

    public final void animatePosition(View view, float x, float y, int duration, ActionCallback callback) {
        animatePosition(view, x, y, 0, duration, callback, null);
    }

    public final void animatePosition(View view, float x, float y, int delay, int duration,
                                      final ActionCallback callback, Interpolator interpolator) {
        this.callback = callback;
        animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.X, x), PropertyValuesHolder.ofFloat(View.Y, y));
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator != null ? interpolator : this.interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && callback != null) {
                    callback.run();
                }
            }
        });
        animator.start();
    }
}
