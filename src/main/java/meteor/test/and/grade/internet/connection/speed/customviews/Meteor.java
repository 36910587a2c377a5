package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A meteor flying to the right: a round head in the colour and a trail fading out in the gradient colour.
 * The trail's length is value / max value of the view's width; while started, sparks run along the trail.
 */
public class Meteor extends View {

    private static final int SPARKS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int color = Color.WHITE;
    int gradientColor = Color.WHITE;
    private int maxValue = 1;
    private int value = 1;
    private int colorAnimationTime = 300;
    private ValueAnimator colorAnimator;
    private ValueAnimator sparkAnimator;
    private float sparkPhase;

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (sparkAnimator != null && sparkAnimator.isRunning()) {
            return;
        }
        sparkAnimator = ValueAnimator.ofFloat(0f, 1f);
        sparkAnimator.setDuration(1000);
        sparkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sparkAnimator.setInterpolator(new LinearInterpolator());
        sparkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sparkPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sparkAnimator.start();
    }

    public void stop() {
        if (sparkAnimator != null) {
            sparkAnimator.cancel();
            sparkAnimator = null;
        }
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public void setColor(int color) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        this.color = color;
        invalidate();
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    public void setColorAnimationTime(int duration) {
        this.colorAnimationTime = duration;
    }

    public void animateColor(int newColor) {
        colorAnimator = Circle.animateColor(colorAnimator, color, newColor, colorAnimationTime,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        color = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float radius = height / 4f;
        float headX = getWidth() - radius;
        float centerY = height / 2f;
        float trailLength = maxValue > 0 ? (getWidth() - 2 * radius) * Math.min(1f, (float) value / maxValue) : 0;
        float tailX = headX - trailLength;

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(tailX, centerY, headX, centerY,
                gradientColor & 0x00FFFFFF, gradientColor, Shader.TileMode.CLAMP));
        canvas.drawRect(tailX, centerY - radius / 2, headX, centerY + radius / 2, paint);
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawCircle(headX, centerY, radius, paint);
        if (sparkAnimator != null) {
            for (int i = 0; i < SPARKS; i++) {
                float position = (sparkPhase + (float) i / SPARKS) % 1f;
                paint.setAlpha(Math.round(255 * position));
                canvas.drawCircle(tailX + trailLength * position, centerY, radius / 4, paint);
            }
        }
    }
}
