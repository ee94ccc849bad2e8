package common;

import java.nio.charset.StandardCharsets;

/**
 * Gives back the stored bytes as text. The key is not applied: hidden strings stay hidden.
 */
public final class StringDecoder {
    private StringDecoder() {}

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
