package common;

/**
 * Kotlin's CharSequence trim and contains in their compiled forms (mask bit 1 leaves ignoreCase at false).
 */
public final class StringUtilsKt {
    private StringUtilsKt() {}

    public static CharSequence trim(String text) {
        return kotlin.text.StringsKt.trim((CharSequence) text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase, int defaultsMask, Object unused) {
        return kotlin.text.StringsKt.contains(text, other, (defaultsMask & 2) == 0 && ignoreCase);
    }
}
