package common;

import java.util.Collections;
import java.util.Map;

public final class MapFactory {
    private MapFactory() {}

    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }
}
