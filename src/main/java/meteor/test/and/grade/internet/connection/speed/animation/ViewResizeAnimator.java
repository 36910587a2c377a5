package meteor.test.and.grade.internet.connection.speed.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.callbacks.ActionCallback;

/**
 * Resizes a view (width and height through its layout params) to a square of the given size.
 */
public final class ViewResizeAnimator {

    private static final int DEFAULT_DURATION = 100;
    private final Interpolator interpolator;

    public ViewResizeAnimator(Context context) {
        interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
    }

    public final void animateSize(View view, int size) {
        animateSize(view, size, DEFAULT_DURATION, null);
    }

    public final void animateSize(final View view, float size, int duration, final ActionCallback callback) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        final int startWidth = view.getWidth();
        final int startHeight = view.getHeight();
        final int target = Math.round(size);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                params.width = Math.round(startWidth + (target - startWidth) * fraction);
                params.height = Math.round(startHeight + (target - startHeight) * fraction);
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        animator.start();
    }
}
