// Stand-in for React Native's Arguments: maps and arrays held in plain Java collections (no native code).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Arguments {
    private Arguments() {}

    public static WritableMap createMap() {
        return new JavaMap();
    }

    public static WritableArray createArray() {
        return new JavaArray();
    }

    /** Nested lists and maps become arrays and maps; numbers become doubles. */
    public static WritableArray fromList(List<?> list) {
        JavaArray array = new JavaArray();
        for (Object value : list) array.items.add(wrap(value));
        return array;
    }

    public static WritableMap makeNativeMap(Map<String, ?> map) {
        JavaMap result = new JavaMap();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) result.entries.put(e.getKey(), wrap(e.getValue()));
        }
        return result;
    }

    /**
     * Values of any other type are stored as they are here, where React Native's Arguments throws
     * IllegalArgumentException for a value it cannot convert.
     */
    @SuppressWarnings("unchecked")
    private static Object wrap(Object value) {
        if (value instanceof Map) return makeNativeMap((Map<String, ?>) value);
        if (value instanceof List) return fromList((List<?>) value);
        if (value instanceof Object[]) return fromList(java.util.Arrays.asList((Object[]) value));
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value;
    }

    private static Object unwrap(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    private static final class JavaMap implements WritableMap {
        final Map<String, Object> entries = new LinkedHashMap<>();

        private Object require(String name) {
            if (!entries.containsKey(name)) throw new IllegalArgumentException("No key " + name);
            return entries.get(name);
        }

        @Override public boolean hasKey(String name) { return entries.containsKey(name); }
        @Override public boolean isNull(String name) { return entries.get(name) == null; }
        /**
         * For an absent key, getString, getMap and getArray give null here, while React Native's
         * native map throws NoSuchKeyException.
         */
        @Override public String getString(String name) { return (String) entries.get(name); }
        @Override public double getDouble(String name) { return ((Number) require(name)).doubleValue(); }
        @Override public int getInt(String name) { return ((Number) require(name)).intValue(); }
        @Override public boolean getBoolean(String name) { return (Boolean) require(name); }
        @Override public ReadableMap getMap(String name) { return (ReadableMap) entries.get(name); }
        @Override public ReadableArray getArray(String name) { return (ReadableArray) entries.get(name); }

        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> e : entries.entrySet()) result.put(e.getKey(), unwrap(e.getValue()));
            return result;
        }

        @Override public void putNull(String key) { entries.put(key, null); }
        @Override public void putString(String key, String value) { entries.put(key, value); }
        @Override public void putDouble(String key, double value) { entries.put(key, value); }
        @Override public void putInt(String key, int value) { entries.put(key, (double) value); }
        @Override public void putBoolean(String key, boolean value) { entries.put(key, value); }
        @Override public void putMap(String key, ReadableMap value) { entries.put(key, value); }
        @Override public void putArray(String key, ReadableArray value) { entries.put(key, value); }

        @Override public boolean equals(Object o) { return o instanceof JavaMap && entries.equals(((JavaMap) o).entries); }
        @Override public int hashCode() { return entries.hashCode(); }
        @Override public String toString() { return entries.toString(); }
    }

    private static final class JavaArray implements WritableArray {
        final List<Object> items = new ArrayList<>();

        @Override public int size() { return items.size(); }
        @Override public boolean isNull(int index) { return items.get(index) == null; }
        @Override public String getString(int index) { return (String) items.get(index); }
        @Override public double getDouble(int index) { return ((Number) items.get(index)).doubleValue(); }
        @Override public int getInt(int index) { return ((Number) items.get(index)).intValue(); }
        @Override public boolean getBoolean(int index) { return (Boolean) items.get(index); }
        @Override public ReadableMap getMap(int index) { return (ReadableMap) items.get(index); }
        @Override public ReadableArray getArray(int index) { return (ReadableArray) items.get(index); }

        @Override
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> result = new ArrayList<>();
            for (Object item : items) result.add(unwrap(item));
            return result;
        }

        @Override public void pushNull() { items.add(null); }
        @Override public void pushString(String value) { items.add(value); }
        @Override public void pushDouble(double value) { items.add(value); }
        @Override public void pushInt(int value) { items.add((double) value); }
        @Override public void pushBoolean(boolean value) { items.add(value); }
        @Override public void pushMap(ReadableMap value) { items.add(value); }
        @Override public void pushArray(ReadableArray value) { items.add(value); }

        @Override public boolean equals(Object o) { return o instanceof JavaArray && items.equals(((JavaArray) o).items); }
        @Override public int hashCode() { return items.hashCode(); }
        @Override public String toString() { return items.toString(); }
    }
}
