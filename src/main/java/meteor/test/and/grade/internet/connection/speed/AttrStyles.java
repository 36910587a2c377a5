package meteor.test.and.grade.internet.connection.speed;

/**
 * The custom views' attribute table, read by index (see res/values/attrs_custom.xml for the order).
 */
public final class AttrStyles {

    public static final class CustomStyleable {
        public static final int[] custom = R.styleable.custom;
    }
}
