package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Round gauge: a ring filled by value / max value, the value in the middle and a label below it.
 * Once setMaxAwesomePingValue is called the scale is inverted (latency: lower is better), so the ring is full
 * at the awesome value and empty at awesome + max value.
 */
public class Circle extends View {

    private static final int VALUE_ANIMATION_TIME = 500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private String label = "";
    private float maxValue = 100;
    private float maxAwesomePingValue = -1;
    float value;
    int color = Color.WHITE;
    private int colorChangeAnimationTime = 300;
    private ValueAnimator valueAnimator;
    private ValueAnimator colorAnimator;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMaxAwesomePingValue(float awesomePingValue) {
        this.maxAwesomePingValue = awesomePingValue;
        invalidate();
    }

    public void setValue(float value) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.value = value;
        invalidate();
    }

    public void animateValue(float newValue) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(value, newValue);
        valueAnimator.setDuration(VALUE_ANIMATION_TIME);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setColor(int color) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        this.color = color;
        invalidate();
    }

    public void setColorChangeAnimationTime(int duration) {
        this.colorChangeAnimationTime = duration;
    }

    public void animateColor(int newColor) {
        animateColor(newColor, colorChangeAnimationTime);
    }

    public void animateColor(int newColor, int duration) {
        colorAnimator = animateColor(colorAnimator, color, newColor, duration, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /** Cancels the running colour animation and starts a new one; shared by the custom views. */
    static ValueAnimator animateColor(ValueAnimator running, int from, int to, int duration,
                                      ValueAnimator.AnimatorUpdateListener listener) {
        if (running != null) {
            running.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(listener);
        animator.start();
        return animator;
    }

    float getFillFraction() {
        if (maxValue <= 0) {
            return 0;
        }
        float fraction = maxAwesomePingValue >= 0 ? 1f - (value - maxAwesomePingValue) / maxValue : value / maxValue;
        return Math.max(0f, Math.min(1f, fraction));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float stroke = Math.min(width, height) / 12f;
        ringBounds.set(stroke, stroke, width - stroke, height - stroke);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        paint.setAlpha(60);
        canvas.drawOval(ringBounds, paint);
        paint.setAlpha(255);
        canvas.drawArc(ringBounds, -90, 360 * getFillFraction(), false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 5f);
        String text = value < 10 ? String.format(Locale.US, "%.1f", value) : String.valueOf(Math.round(value));
        canvas.drawText(text, width / 2, height / 2 + height / 14f, paint);
        paint.setTextSize(height / 10f);
        canvas.drawText(label, width / 2, height / 2 + height / 4f, paint);
    }
}
