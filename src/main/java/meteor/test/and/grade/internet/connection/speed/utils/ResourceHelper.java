package meteor.test.and.grade.internet.connection.speed.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceHelper {
    private ResourceHelper() {
    }

    /** The id of the resource called {@code name}; the type is "drawable" for Drawable.class and "string" for String.class. Returns 0 when there is none. */
    public static int getResourceId(String name, Class type, Context context) {
        if (name == null || context == null) {
            return 0;
        }
        String typeName = type == Drawable.class ? "drawable" : type == String.class ? "string" : type.getSimpleName().toLowerCase();
        return context.getResources().getIdentifier(name, typeName, context.getPackageName());
    }
}
