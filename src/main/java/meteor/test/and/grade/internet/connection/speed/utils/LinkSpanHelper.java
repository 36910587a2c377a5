package meteor.test.and.grade.internet.connection.speed.utils;

/** Callback for the links that DimensionUtils.setClickableLinks makes clickable. */
public final class LinkSpanHelper {
    private LinkSpanHelper() {
    }

    public interface ClickCallback {
        void onAgreed();
    }
}
