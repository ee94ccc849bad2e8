package common;

/**
 * The checks of {@link Checks} under the names the React Native packages call.
 */
public final class Preconditions {
    private Preconditions() {}

    public static void checkNotNull(Object value, String paramName) {
        Checks.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Checks.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        Checks.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Checks.areEqual(first, second);
    }

    public static boolean matchesName(String name, String expected) {
        return Checks.areEqual(name, expected);
    }
}
