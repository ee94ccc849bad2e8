// Stand-in for the proxy core's logger: one tag, written to android.util.Log.
package com.cncat.vpn.common.log;

public final class Log {
	private static final String TAG = "ClashCore";

	private Log() {}

	public static void d(String msg) { android.util.Log.d(TAG, msg); }

	public static void i(String msg) { android.util.Log.i(TAG, msg); }
}
