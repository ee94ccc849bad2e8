package common;

/**
 * Kotlin's String.endsWith in its compiled form with defaults: mask bit 1 leaves ignoreCase at false.
 */
public final class StringsKt {
    private StringsKt() {}

    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int defaultsMask, Object unused) {
        return kotlin.text.StringsKt.endsWith(text, suffix, (defaultsMask & 2) == 0 && ignoreCase);
    }
}
