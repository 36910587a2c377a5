package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;

/**
 * Text in a round (pill) frame drawn in the colour of a rating: an outline, or a filled badge after setStyle(true).
 */
public class CircularTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private boolean filled = false;
    int performanceColor;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        performanceColor = getCurrentTextColor();
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setPerformance(Rating rating) {
        performanceColor = ThemeColors.INSTANCE.getColorForRating(rating);
        invalidate();
    }

    public void setStyle(boolean filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = filled ? 0 : paint.getStrokeWidth() / 2;
        frame.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = Math.min(frame.width(), frame.height()) / 2;
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(performanceColor);
        canvas.drawRoundRect(frame, radius, radius, paint);
        super.onDraw(canvas);
    }
}
