package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar of the speed test whose colour follows the live rating; progress runs up to at least 1000.
 */
public class SmoothProgressBar extends ProgressBar {

    private int color;
    private int colorChangeAnimationDuration = 300;
    private ValueAnimator colorAnimator;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getMax() < 1000) {
            setMax(1000);
        }
    }

    public void setColor(int color) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        applyColor(color);
    }

    public void setColorChangeAnimationDuration(int duration) {
        this.colorChangeAnimationDuration = duration;
    }

    public void animateColor(int newColor) {
        colorAnimator = Circle.animateColor(colorAnimator, color, newColor, colorChangeAnimationDuration,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        applyColor((Integer) animation.getAnimatedValue());
                    }
                });
    }

    private void applyColor(int color) {
        this.color = color;
        for (Drawable drawable : new Drawable[]{getProgressDrawable(), getIndeterminateDrawable()}) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
