package common;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's array firstOrNull and joinToString; joinToString in its compiled form with defaults
 * (mask bits 1-4: prefix, postfix, limit, truncated).
 */
public final class ArrayExtensions {
    private ArrayExtensions() {}

    public static <T> T firstOrNull(T[] array) {
        return ArraysKt.firstOrNull(array);
    }

    public static String joinToString(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
                                      int limit, CharSequence truncated, Function1<? super Byte, ? extends CharSequence> transform,
                                      int defaultsMask, Object unused) {
        return ArraysKt.joinToString(array, separator,
                (defaultsMask & 2) != 0 ? "" : prefix,
                (defaultsMask & 4) != 0 ? "" : postfix,
                (defaultsMask & 8) != 0 ? -1 : limit,
                (defaultsMask & 16) != 0 ? "..." : truncated,
                transform);
    }
}
