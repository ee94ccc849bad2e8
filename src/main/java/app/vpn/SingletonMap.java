package app.vpn;

import java.util.Collections;
import java.util.Map;

public final class SingletonMap {
    private SingletonMap() {}

    public static <K, V> Map<K, V> of(K key, V value) {
        return Collections.singletonMap(key, value);
    }
}
