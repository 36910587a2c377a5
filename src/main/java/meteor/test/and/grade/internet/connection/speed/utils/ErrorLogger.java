package meteor.test.and.grade.internet.connection.speed.utils;

import android.util.Log;

/** Logs non-fatal errors that the app catches and carries on from. */
public final class ErrorLogger {
    private static final String TAG = "Meteor";

    private ErrorLogger() {
    }

    public static void logException(Throwable error) {
        logException("Non-fatal error", error);
    }

    public static void logException(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
