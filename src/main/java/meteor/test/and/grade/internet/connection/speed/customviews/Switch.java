/*
 * Draws a checkable on/off control: a text label, then a pill-shaped track with a round thumb that
 * slides between the track's two ends. onMeasure derives every size from the view height (capped
 * at 40dp) and the width of the longer label, and onDraw paints from those cached sizes plus
 * thumbX. setChecked swaps the label, notifies the listener and animates thumbX to the matching
 * end. Before the first measure it instead posts positionUpdater, which polls until sizes exist.
 * Input arrives through the view's own onTouch, which toggles on a release inside the view.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.CompoundButton;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.AttrStyles;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

/**
 * Checkable switch drawn as a text label followed by a rounded track and an animated thumb.
 */
public class Switch extends View
        implements View.OnTouchListener, Checkable {
    /**
     * Default colour of the checked thumb, used both as the field default and as the fallback when
     * the attribute is absent.
     */
    private static final int accentColor = Color.parseColor("#26C6DA");
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private ValueAnimator checkAnimator;
    private Interpolator interpolator;
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float verticalPadding = 0;
    private float circleRadius = 0;
    private float innerRadius = 0;
    private float glowRadius = 0;
    /**
     * Shared by every shape in onDraw; colour, style and shader are set before each shape, and the
     * shader is cleared after the shadow so later fills are plain.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both track rectangles; it is reset after each drawPath because moveTo and lineTo
     * append to whatever the path already holds.
     */
    private Path path = new Path();
    private int textColor = Color.WHITE;
    private int switchOffColor = Color.LTGRAY;
    private int circleOffColor = Color.WHITE;
    private int switchOnColor = Color.LTGRAY;
    private int circleOnColor = accentColor;
    private int borderColor = Color.WHITE;
    private String labelOn = " ON";
    private String labelOff = "OFF";
    /**
     * Measured into labelBounds, which fixes the label column width so the track does not move
     * when the label changes; updateLongestLabel picks it by character count.
     */
    private String longestLabel = labelOff;
    private float thumbCenterX = 0;
    private boolean checked = false;
    private String currentLabel = labelOff;
    /**
     * Thumb centre x in pixels: labelBounds.width() + 1.75 * circleRadius when unchecked, + 2.875
     * * circleRadius when checked, the centres of the track's two rounded ends.
     */
    private float thumbX = 0;
    private Rect labelBounds = new Rect();
    private Rect currentLabelBounds = new Rect();
    /**
     * The track half-height is circleRadius / sizeRatio; the thumb shadow and the checked thumb
     * colour are drawn only while this equals 1.5f, its starting value.
     */
    private float sizeRatio = 1.5f;
    /**
     * Created without a looper argument, so it posts to the thread that constructs the view.
     */
    private Handler handler = new Handler();
    // Retries until the view has been measured, then places the thumb
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // A zero size means onMeasure has not run, so the ends of the track are unknown; the
            // check repeats every 100 ms until both sizes exist.
            if (viewWidth == 0 || viewHeight == 0) {
                handler.postDelayed(this, 100);
            } else {
                thumbX = labelBounds.width() + circleRadius +
                        ((checked ? (circleRadius * 2.5f) : circleRadius) * 0.75f);
                postInvalidate();
            }
        }
    };

    public Switch(Context context) {
        super(context);
        // This constructor reads no attributes, so labels and colours keep their field defaults.
        this.checked = false;
        init();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            //Check for custom values
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{
                            android.R.attr.checked,
                            android.R.attr.textOn,
                            android.R.attr.textOff
                    });

            // Indices 0 to 2 follow the order of the attribute array above. The state is assigned
            // directly, not through setChecked, so no listener fires and no animation runs;
            // onMeasure places the thumb.
            checked = a.getBoolean(0, false);
            // A null or empty attribute value makes these setters fall back to the on and off
            // string resources.
            this.setLabelSwitchOn(a.getString(1));
            this.setLabelSwitchOff(a.getString(2));
            a.recycle();

            // The fallback colours match the field initialisers, so an absent attribute keeps the
            // default look. In edit mode this whole block is skipped.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(
                    attrs, AttrStyles.CustomStyleable.custom, 0, 0);

            try {
                this.setColorText(attributes.getColor(R.styleable.custom_switchTextColor, Color.WHITE));
                this.setColorBorder(attributes.getColor(R.styleable.custom_switchBorderColor, Color.WHITE));
                this.setColorCircleOff(attributes.getColor(R.styleable.custom_switchCircleOffColor, Color.WHITE));
                this.setColorCircleOn(attributes.getColor(R.styleable.custom_switchCircleOnColor, accentColor));
                this.setColorSwitchOff(attributes.getColor(R.styleable.custom_switchOffColor, Color.LTGRAY));
                this.setColorSwitchOn(attributes.getColor(R.styleable.custom_switchOnColor, Color.LTGRAY));
            } finally {
                attributes.recycle();
            }
        }

        // Runs after the attributes are read so currentLabel matches the checked state just
        // loaded.
        init();
    }

    private void init() {
        currentLabel = checked ? labelOn : labelOff;
        //This control only works by setting the onTouch Listener to record when a value is
        //released over the view
        this.setOnTouchListener(this);
        // Both branches give an accelerate-decelerate curve; newer platforms load the system
        // resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        } else {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the positionUpdater loop, which otherwise keeps reposting every 100 ms while the
        // view has no size.
        handler.removeCallbacks(positionUpdater);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (viewWidth == 0 && viewHeight == 0)
            return;
        //Set the paint colour
        paint.setColor(textColor);
        //Draw the text label
        canvas.drawText(currentLabel,
                (labelBounds.width() - currentLabelBounds.width()) + 1,
                (viewHeight / 2) + (labelBounds.height() / 2),
                paint);

        // Left edge of the track area: the label column plus one radius. The label drawn above
        // starts at labelBounds.width() - currentLabelBounds.width() + 1, which right-aligns it in
        // that column.
        thumbCenterX = labelBounds.width() + circleRadius;

        //Draw switch background (border)
        paint.setColor(borderColor);

        // Border: two end circles and a rectangle between them, each 3 px larger than the track.
        // With circleRadius 40 the ends sit at thumbCenterX + 30 and + 75, radius 40 / 1.5 + 3 ≈
        // 29.7.
        canvas.drawCircle(thumbCenterX + (circleRadius * 0.75f),
                viewHeight / 2,
                circleRadius / sizeRatio + 3,
                paint);

        canvas.drawCircle(thumbCenterX + ((circleRadius * 2.5f) * 0.75f),
                viewHeight / 2,
                circleRadius / sizeRatio + 3,
                paint);

        // The rectangle spans the two end centres, so together with the circles it forms a pill
        // outline.
        path.moveTo(thumbCenterX + (circleRadius * 0.75f), (viewHeight / 2) - (circleRadius / sizeRatio) - 3);
        path.lineTo(thumbCenterX + ((circleRadius * 2.5f) * 0.75f), (viewHeight / 2) - (circleRadius / sizeRatio) - 3);
        path.lineTo(thumbCenterX + ((circleRadius * 2.5f) * 0.75f), (viewHeight / 2) + (circleRadius / sizeRatio) + 3);
        path.lineTo(thumbCenterX + (circleRadius * 0.75f), (viewHeight / 2) + (circleRadius / sizeRatio) + 3);
        path.close();

        canvas.drawPath(path, paint);
        path.reset();

        //Draw switch background
        paint.setColor(checked ? switchOnColor : switchOffColor);
        // Track fill drawn over the border in the same shape without the 3 px; its colour follows
        // checked, not the animated thumb position.
        canvas.drawCircle(thumbCenterX + (circleRadius * 0.75f),
                viewHeight / 2,
                circleRadius / sizeRatio,
                paint);

        canvas.drawCircle(thumbCenterX + (circleRadius * 2.5f * 0.75f),
                viewHeight / 2,
                circleRadius / sizeRatio,
                paint);

        paint.setColor(checked ? switchOnColor : switchOffColor);
        path.moveTo(thumbCenterX + (circleRadius * 0.75f), (viewHeight / 2) - (circleRadius / sizeRatio));
        path.lineTo(thumbCenterX + ((circleRadius * 2.5f) * 0.75f), (viewHeight / 2) - (circleRadius / sizeRatio));
        path.lineTo(thumbCenterX + ((circleRadius * 2.5f) * 0.75f), (viewHeight / 2) + (circleRadius / sizeRatio));
        path.lineTo(thumbCenterX + (circleRadius * 0.75f), (viewHeight / 2) + (circleRadius / sizeRatio));
        path.close();

        canvas.drawPath(path, paint);
        path.reset();

        //Draw the thumb shadow and the thumb
        paint.setStyle(Paint.Style.FILL);
        // The shadow is a black-to-transparent radial gradient centred on the thumb and shifted
        // down by glowRadius - innerRadius, so it shows under the thumb's lower edge.
        if (sizeRatio == 1.5f) {
            // RadialGradient rejects a non-positive radius, and glowRadius stays 0 until
            // onMeasure.
            if (glowRadius > 0) {
                paint.setShader(new RadialGradient(thumbX, viewHeight / 2, glowRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            }
            canvas.drawCircle(thumbX,
                    (viewHeight / 2) + (glowRadius - innerRadius),
                    glowRadius,
                    paint);
            paint.setShader(null);
        }

        // checked changes at once in setChecked, so the thumb takes its new colour while thumbX is
        // still animating.
        paint.setColor((checked && sizeRatio == 1.5f) ? circleOnColor : circleOffColor);
        // The thumb radius equals innerRadius: circleRadius less one 7.5th of itself.
        canvas.drawCircle(thumbX,
                viewHeight / 2,
                circleRadius - (circleRadius / 7.5f),
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        float minHeight = DimensionUtils.dpToPx(getContext(), 40);

        // Every other size comes from this capped height. Example, height 100 px: verticalPadding
        // 10, circleRadius 40, innerRadius ≈ 34.7, glowRadius ≈ 38.1, width = label width + 160.
        if (viewHeight > minHeight) {
            viewHeight = minHeight;
        }

        if (!isInEditMode()) {
            // The text size must be set before the bounds below are measured; in edit mode the
            // Paint default size is used.
            int textSize = Application.getAppContext().getResources().getDimensionPixelSize(R.dimen.body);
            paint.setTextSize(textSize);
        }

        paint.getTextBounds(longestLabel, 0, longestLabel.length(), labelBounds);
        paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);

        paint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 5));
        paint.setStyle(Paint.Style.FILL);
        verticalPadding = viewHeight / 10;
        circleRadius = (viewHeight / 2) - verticalPadding;
        // Same resting-position formula as positionUpdater and setChecked, recomputed for the new
        // sizes.
        thumbX = labelBounds.width() + circleRadius + ((checked ? (circleRadius * 2.5f) : circleRadius) * 0.75f);
        innerRadius = circleRadius - (circleRadius / 7.5f);
        glowRadius = innerRadius * 1.1f;
        // The width spec is ignored: the label column plus four radii covers the right end of the
        // border, which reaches about 3.54 radii plus 3 px past the label.
        viewWidth = labelBounds.width() + (circleRadius * 4);
        super.onMeasure((int) viewWidth, (int) viewHeight);
        // The final size is the computed width and capped height, replacing whatever
        // super.onMeasure recorded.
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    /**
     * Applies the state even when it equals the current one, so a repeat still notifies the
     * listener and re-runs the animation.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        currentLabel = this.checked ? labelOn : labelOff;
        // Re-measured so onDraw right-aligns the new label.
        paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);

        // If measured, notify and animate; if not, there is no notification, only a deferred jump
        // to the resting end through positionUpdater.
        if (viewWidth != 0 || viewHeight != 0) {
            if (checkedChangeListener != null) {
                // The listener's first argument is always null here, not a CompoundButton.
                checkedChangeListener.onCheckedChanged(null, this.checked);
            }

            // Cancelling leaves thumbX wherever the old animation stopped, and the new animation
            // starts from there, so a quick second toggle reverses smoothly.
            if (checkAnimator != null && checkAnimator.isRunning()) {
                checkAnimator.cancel();
            }

            float targetX = labelBounds.width() + circleRadius +
                    ((this.checked ? (circleRadius * 2.5f) : circleRadius) * 0.75f);

            checkAnimator = ValueAnimator.ofFloat(thumbX, targetX);
            checkAnimator.setDuration(300);
            checkAnimator.setInterpolator(interpolator);
            checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbX = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            checkAnimator.start();
        } else {
            handler.post(positionUpdater);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setColorText(int color) {
        this.textColor = color;
        //Re-draw text
        this.postInvalidate();
    }

    public void setColorBorder(int color) {
        this.borderColor = color;
        this.postInvalidate();
    }

    public void setColorCircleOff(int color) {
        this.circleOffColor = color;
        this.postInvalidate();
    }

    public void setColorCircleOn(int color) {
        this.circleOnColor = color;
        this.postInvalidate();
    }

    public void setColorSwitchOff(int color) {
        this.switchOffColor = color;
        this.postInvalidate();
    }

    public void setColorSwitchOn(int color) {
        this.switchOnColor = color;
        this.postInvalidate();
    }

    public void setLabelSwitchOn(String label) {
        if (label == null || label.isEmpty()) {
            this.labelOn = getResources().getString(R.string.on);
        } else {
            this.labelOn = label;
        }
        updateLongestLabel();
    }

    public void setLabelSwitchOff(String label) {
        if (label == null || label.isEmpty()) {
            this.labelOff = getResources().getString(R.string.off);
        } else {
            this.labelOff = label;
        }
        updateLongestLabel();
    }

    private void updateLongestLabel() {
        if (labelOn == null || labelOff == null)
            return;

        this.longestLabel = (labelOn.length() > labelOff.length()) ? labelOn : labelOff;
        // labelBounds, and with it the whole measured width, depends on the longer label, so a new
        // measure pass is needed.
        this.requestLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP acts, but the method returns true for every event; consuming the down
        // event is what lets the up event arrive.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight())
                    break; // released outside the view: no toggle
                // Click listeners run before the state flips, so they still see the old
                // isChecked() value.
                super.callOnClick();
                toggle();
                break;
        }

        return true;
    }
}
