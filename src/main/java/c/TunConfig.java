/*
 * Reads the host's TUN options from a React Native map into a record whose fields stay null when
 * their key is missing or null; a null map gives a null config.
 */
package c;

import com.facebook.react.bridge.ReadableMap;

/** The host's TUN options for start; each is null when not given. */
public record TunConfig(Integer mtu, String localDnsAddress, String remoteDnsAddress) {
    public static TunConfig fromMap(ReadableMap options) {
        if (options == null) return null;
        // mtu crosses the bridge as a double and the int cast truncates it, so 1500.0 becomes
        // 1500.
        Integer mtu = options.hasKey("mtu") && !options.isNull("mtu") ? (int) options.getDouble("mtu") : null;
        return new TunConfig(mtu, string(options, "localDnsAddress"), string(options, "remoteDnsAddress"));
    }

    private static String string(ReadableMap map, String key) {
        // Empty strings are kept as they are; only a missing key or a null value gives null.
        return map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
    }
}
