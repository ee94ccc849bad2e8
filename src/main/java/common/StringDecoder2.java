package common;

/**
 * Second name of {@link StringDecoder}; applies no key either.
 */
public final class StringDecoder2 {
    private StringDecoder2() {}

    public static String decode(byte[] data, byte[] key) {
        return StringDecoder.decode(data, key);
    }
}
