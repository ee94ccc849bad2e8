// Stand-in for MMKV (its native library is built for Android devices only): a key-value store kept in one file under filesDir.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MMKV {
	private static MMKV defaultInstance;

	private final File file;
	private final HashMap<String, Object> values;

	private MMKV(File file) {
		this.file = file;
		this.values = load(file);
	}

	public static String initialize(Context context) {
		File dir = new File(context.getFilesDir(), "mmkv");
		dir.mkdirs();
		defaultInstance = new MMKV(new File(dir, "mmkv.default"));
		return dir.getAbsolutePath();
	}

	public static MMKV defaultMMKV() {
		if (defaultInstance == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
		return defaultInstance;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> load(File file) {
		if (!file.exists()) return new HashMap<>();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (HashMap<String, Object>) in.readObject();
		} catch (Exception e) {
			return new HashMap<>();
		}
	}

	/**
	 * Every encode rewrites the whole map to the file with Java serialization, whereas MMKV
	 * appends to a memory-mapped file.
	 */
	private synchronized boolean put(String key, Object value) {
		if (value == null) values.remove(key); else values.put(key, value);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(values);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private synchronized Object get(String key) {
		return values.get(key);
	}

	public boolean encode(String key, String value) { return put(key, value); }
	public boolean encode(String key, boolean value) { return put(key, value); }
	public boolean encode(String key, long value) { return put(key, value); }
	public boolean encode(String key, Set<String> value) { return put(key, value == null ? null : new HashSet<>(value)); }

	public String decodeString(String key) { return decodeString(key, null); }

	public String decodeString(String key, String defaultValue) {
		Object v = get(key);
		return v instanceof String ? (String) v : defaultValue;
	}


	public boolean decodeBool(String key, boolean defaultValue) {
		Object v = get(key);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}


	public long decodeLong(String key) { return decodeLong(key, 0L); }

	public long decodeLong(String key, long defaultValue) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).longValue() : defaultValue;
	}

	@SuppressWarnings("unchecked")
	public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
		Object v = get(key);
		return v instanceof Set ? new HashSet<>((Set<String>) v) : defaultValue;
	}

	public void removeValueForKey(String key) { put(key, null); }
}
