package meteor.test.and.grade.internet.connection.speed.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import meteor.test.and.grade.internet.connection.speed.results.performance.Rating;

/** The rating colours of the current theme; MainActivity loads them from the theme attributes at start. */
public final class ThemeColors {
    public static final ThemeColors INSTANCE = new ThemeColors();

    public int awesomeColor = Color.YELLOW;
    public int veryGoodColor = Color.RED;
    public int okColor = Color.MAGENTA;
    public int poorColor = Color.GRAY;
    public int awesomeTextColor = Color.WHITE;
    public int veryGoodTextColor = Color.WHITE;
    public int okTextColor = Color.WHITE;
    public int poorTextColor = Color.GRAY;
    /** Colour for "no rating yet". */
    public int defaultColor = Color.WHITE;
    /** Text colour of the legend in the app performance tip. */
    public int legendColor = Color.WHITE;

    private ThemeColors() {
    }

    public int getColorForRating(Rating rating) {
        if (rating == null) {
            return defaultColor;
        }
        switch (rating) {
            case AWESOME:
                return awesomeColor;
            case VERY_GOOD:
                return veryGoodColor;
            case OK:
                return okColor;
            default:
                return poorColor;
        }
    }

    /** The colour a theme attribute (R.attr.*) stands for in the context's theme; black if it is not set. */
    public static int resolveColor(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, Color.BLACK);
        array.recycle();
        return color;
    }
}
