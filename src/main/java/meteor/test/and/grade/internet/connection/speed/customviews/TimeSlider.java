/*
 * Draws a horizontal slider with one dot per label, the labels under the dots and a thumb that
 * moves between them. onMeasure lays out dotPositions across the width and snaps thumbX to
 * selectedIndex. onDraw paints the line and dots, colours everything up to thumbX, and adds a glow
 * and an inset dot when the thumb rests on the selected dot. A release on the view selects the
 * width segment it falls in, and selectValue runs three chained 110 ms animations (lift, slide,
 * lower) before notifying the IndexCallback. setValue changes the index with no animation and no
 * callback.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.AttrStyles;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.IndexCallback;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;

public class TimeSlider extends View
        implements View.OnTouchListener {
    private static final int defaultForeground = Color.parseColor("#FF213453");
    /**
     * Used when android:entries is absent; its length also sizes dotPositions in the one-argument
     * constructor.
     */
    private static final CharSequence[] defaultLabels = new String[]{"Today", "1 week", "1 month", "3 months"};
    private Paint paint;
    private ValueAnimator thumbAnimator;
    private ValueAnimator bounceAnimator;
    private Interpolator interpolator;
    private IndexCallback valueListener;
    private float viewHeight = 0;
    private float viewWidth = 0;
    private int color = Color.WHITE;
    private int foregroundColor = defaultForeground;
    /**
     * Pixel sizes set in onMeasure from 7dp and 12dp; both stay 0 until then.
     */
    private int dotRadius = 0;
    private int margin = 0;
    private Rect labelBounds = new Rect();
    private float touchX = 0;
    private int selectedTextSize = 14;
    private int smallTextSize = 10;
    private CharSequence[] labels = defaultLabels;
    private int selectedIndex = 0;
    /**
     * Animated x of the thumb; dots at or left of it are drawn in the active colour.
     */
    private float thumbX = 0;
    /**
     * Needs one entry per label, and every entry stays null until onMeasure fills it.
     */
    private PointF[] dotPositions = new PointF[defaultLabels.length];
    /**
     * How far the thumb is raised, from 0 to margin - dotRadius; it shrinks both the glow radius
     * and the inset dot radius.
     */
    private float thumbLift = 0;
    /**
     * Read by onTouch through isEnabled; while false, touches are ignored and onTouch returns
     * false.
     */
    private boolean enabled = true;

    public TimeSlider(Context context) {
        super(context);
        this.init();
    }

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Check for custom entries values
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.entries
                });

        //Get the entry values array
        try {
            // The defaults are replaced only when android:entries is present; dotPositions is then
            // resized to match either label set, and any exception is logged.
            if (a.hasValue(0)) labels = a.getTextArray(0);
            dotPositions = new PointF[labels.length];
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } finally {
            a.recycle();
        }

        //Check for custom values
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, AttrStyles.CustomStyleable.custom, 0, 0);

        try {
            this.setColor(attributes.getColor(R.styleable.custom_sliderColor, Color.WHITE));
            this.setForegroundColor(attributes.getColor(R.styleable.custom_sliderForegroundColor, defaultForeground));
            // setValue ignores an index equal to the current one (0 at this point) or outside the
            // range, so such a sliderValue leaves the first dot selected.
            this.setValue(attributes.getInteger(R.styleable.custom_sliderValue, 0));
        } finally {
            attributes.recycle();
        }

        // setColor above only stored the field; init now creates paint and copies that colour into
        // it.
        this.init();
    }

    public void setOnTimeSliderValueChange(IndexCallback listener) {
        this.valueListener = listener;
    }

    private void init() {
        this.setOnTouchListener(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // 3dp stroke with round caps for the background and active lines.
        paint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 3));
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        } else {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // dotPositions is filled only by onMeasure, so drawing earlier would read null entries.
        if (viewHeight == 0 || viewWidth == 0)
            return;

        //Draw the background line
        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.STROKE);
        // Background line from the first dot (x = 2 * margin) to the last (width - 2 * margin), at
        // the dots' shared height.
        canvas.drawLine(margin * 2,
                margin + dotRadius,
                (viewWidth) - (margin * 2),
                margin + dotRadius,
                paint);

        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.FILL);

        //Draw the background dots
        for (int i = 0; i < dotPositions.length; i++) {
            canvas.drawCircle(dotPositions[i].x,
                    dotPositions[i].y,
                    dotRadius,
                    paint);
        }

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // Active line from the first dot to the thumb.
        canvas.drawLine(dotPositions[0].x, dotPositions[0].y, thumbX, dotPositions[selectedIndex].y, paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // Glow and inset dot are drawn only while the thumb is within half a pixel of the selected
        // dot, so neither shows while it slides.
        if ((dotPositions[selectedIndex].x >= thumbX - 0.5f) && (dotPositions[selectedIndex].x <= thumbX + 0.5f)) {
            // The glow is centred 0.1 * margin below the dot with radius 1.1 * margin - thumbLift.
            // At 1 px per dp: 13.2 px at rest, 8.2 px fully raised; the inset dot goes from 12 to
            // 7 px, the plain dot size.
            paint.setShader(new RadialGradient(dotPositions[selectedIndex].x,
                    dotPositions[selectedIndex].y + ((margin * 1.1f) - margin),
                    (margin * 1.1f) - thumbLift,
                    Color.BLACK,
                    Color.TRANSPARENT,
                    Shader.TileMode.CLAMP));

            //And this is for the glow
            canvas.drawCircle(dotPositions[selectedIndex].x,
                    dotPositions[selectedIndex].y + ((margin * 1.1f) - margin),
                    (margin * 1.1f) - thumbLift,
                    paint);
            // Cleared so the filled dots below use a plain colour.
            paint.setShader(null);
        }

        //Draw the filled dots
        for (int i = 0; i < dotPositions.length; i++) {
            // Only dots the thumb has reached are filled, so during a slide they fill as it
            // passes.
            if (dotPositions[i].x <= thumbX) {
                canvas.drawCircle(dotPositions[i].x,
                        dotPositions[i].y,
                        dotRadius,
                        paint);
            }
        }

        //Selected inner dot
        if ((dotPositions[selectedIndex].x >= thumbX - 0.5f) && (dotPositions[selectedIndex].x <= thumbX + 0.5f)) {
            //And this is the inset dot
            canvas.drawCircle(dotPositions[selectedIndex].x,
                    dotPositions[selectedIndex].y,
                    margin - thumbLift,
                    paint);
        }

        //Draw the labels
        drawLabels(canvas);
    }

    private void drawLabels(Canvas canvas) {
        this.labelBounds = new Rect();
        // The selected label uses the body size, the rest the small size. The first label starts
        // margin left of its dot, and every baseline sits margin + 1.5 label heights below the
        // dots.
        paint.setTextSize(selectedIndex == 0 ? selectedTextSize : smallTextSize);
        String text = labels[0].toString();
        paint.getTextBounds(text, 0, text.length(), labelBounds);
        canvas.drawText(text,
                dotPositions[0].x - margin,
                dotPositions[0].y + margin + (labelBounds.height() * 1.5f),
                paint);

        // Middle labels are centred under their dots; the first is anchored by its left edge and
        // the last by its right edge.
        for (int i = 1; i < labels.length - 1; i++) {
            paint.setTextSize(selectedIndex == i ? selectedTextSize : smallTextSize);
            text = labels[i].toString();
            paint.getTextBounds(text, 0, text.length(), labelBounds);
            canvas.drawText(text,
                    dotPositions[i].x - (labelBounds.width() / 2),
                    dotPositions[i].y + margin + (labelBounds.height() * 1.5f),
                    paint);
        }

        paint.setTextSize(selectedIndex == labels.length - 1 ? selectedTextSize : smallTextSize);
        text = labels[labels.length - 1].toString();
        paint.getTextBounds(text, 0, text.length(), labelBounds);
        // The last label's right edge ends margin / 2 past its dot.
        canvas.drawText(text,
                dotPositions[labels.length - 1].x - labelBounds.width() + (margin / 2),
                dotPositions[labels.length - 1].y + margin + (labelBounds.height() * 1.5f),
                paint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        this.setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Layout uses the spec sizes directly, whatever super.onMeasure recorded.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        dotRadius = DimensionUtils.dpToPx(getContext(), 7);
        margin = DimensionUtils.dpToPx(getContext(), 12);
        smallTextSize = Application.getAppContext().getResources().getDimensionPixelSize(R.dimen.small);
        selectedTextSize = Application.getAppContext().getResources().getDimensionPixelSize(R.dimen.body);
        paint.setTextSize(smallTextSize);

        //First spot
        dotPositions[0] = new PointF(margin * 2, margin + dotRadius);

        //All the spots except the first and last
        for (int i = 1; i < labels.length - 1; i++) {
            // Middle dots are placed at (width - 2 * margin) / (n - 1) * i + margin. Example:
            // width 400, margin 12, 4 labels gives x = 24, 137.3, 262.7 and 376.
            dotPositions[i] = new PointF(((viewWidth - (margin * 2)) / (labels.length - 1)) * i + margin,
                    margin + dotRadius);
        }

        //Last spot
        dotPositions[labels.length - 1] = new PointF((viewWidth - (margin * 2)),
                margin + dotRadius);

        // Snaps the thumb onto the selected dot; this is how an index set before measurement takes
        // effect.
        thumbX = dotPositions[selectedIndex].x;

        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        this.postInvalidate();
    }

    public void setForegroundColor(int color) {
        this.foregroundColor = color;
        this.postInvalidate();
    }

    private boolean isValidIndex(int valueIndex) {
        // Reselecting the current index counts as invalid, so setValue and selectValue do nothing
        // for it: no redraw, animation or callback.
        if (selectedIndex == valueIndex)
            return false;

        return valueIndex >= 0 && valueIndex <= dotPositions.length - 1;
    }

    /**
     * Moves the thumb without animation and never calls valueListener.
     */
    public void setValue(int newValueIndex) {
        if (!isValidIndex(newValueIndex))
            return;

        selectedIndex = newValueIndex;

        if (viewWidth != 0 && viewHeight != 0) {
            // Before measurement dotPositions holds nulls; onMeasure places the thumb from
            // selectedIndex instead.
            thumbX = dotPositions[newValueIndex].x;
        }

        this.postInvalidate();
    }

    private void selectValue(final int index) {
        if (!isValidIndex(index))
            return;

        // selectedIndex changes before any animation, so getValue and the label sizes show the new
        // choice at once.
        selectedIndex = index;

        // With no size yet the index is stored, but there is no animation and no callback.
        if (viewHeight == 0 && viewWidth == 0)
            return;

        //First create an animator to drive the bounce
        bounceAnimator = ValueAnimator.ofFloat(0, margin - dotRadius);
        bounceAnimator.setDuration(110);
        bounceAnimator.setInterpolator(interpolator);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbLift = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                //Then create an animation to slide the glowing dot across to the selected place
                thumbAnimator = ValueAnimator.ofFloat(thumbX, dotPositions[index].x);
                thumbAnimator.setDuration(110);
                thumbAnimator.setInterpolator(interpolator);
                thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        thumbX = (float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                });
                thumbAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        postInvalidate();

                        //Finally create another animator to drive the bounce on the new position
                        bounceAnimator = ValueAnimator.ofFloat(margin - dotRadius, 0);
                        bounceAnimator.setDuration(110);
                        bounceAnimator.setInterpolator(interpolator);
                        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                thumbLift = (float) animation.getAnimatedValue();
                                postInvalidate();
                            }
                        });
                        bounceAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                if (valueListener != null) {
                                    valueListener.onIndexChanged(selectedIndex);
                                }
                            }
                        });
                        bounceAnimator.start();
                    }
                });
                thumbAnimator.start();
            }
        });
        bounceAnimator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses this class's own flag from setEnabled.
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchX = event.getX();

                // Select the segment of the width in which the touch was released
                for (int i = 0; i < labels.length; i++) {
                    // Segments are width / n wide and shifted right by margin; index 0 has no
                    // lower bound, the others cover (w / n * i + margin, w / n * (i + 1) +
                    // margin], so at most one matches. Example: width 400, margin 12, 4 labels: up
                    // to 112 picks 0, up to 212 picks 1, up to 312 picks 2, up to 412 picks 3.
                    if (i == 0) {
                        if (touchX <= ((viewWidth / labels.length) * (i + 1)) + margin) {
                            selectValue(i);
                        }
                    } else {
                        if (touchX > ((viewWidth / labels.length) * (i)) + margin) {
                            if (touchX <= ((viewWidth / labels.length) * (i + 1)) + margin) {
                                selectValue(i);
                            }
                        }
                    }
                }

                break;
        }

        // Returns true for every action so the up event arrives after the down event.
        return true;
    }

    public int getValue() {
        return selectedIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Stores the flag here without calling View's setEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
