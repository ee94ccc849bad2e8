/*
 * Wraps the native library libappmodules, loading it lazily and forwarding each call to one of its
 * static native functions. Each method that reaches native code runs ensureLibraryLoaded first, so
 * no native entry point is called before System.loadLibrary has succeeded. Strings returned as
 * null by native code become empty strings, and in a release build verifyApkSignature ends the
 * process when the native check fails or throws.
 */
package com.elroro.proxyruntime.bg;

import android.content.Context;
import android.util.Log;

import com.elroro.proxyruntime.BuildConfig;

import kotlin.jvm.internal.Intrinsics;

public final class SsLocalNativeBridge {

    public static final SsLocalNativeBridge INSTANCE = new SsLocalNativeBridge();

    public static volatile boolean libraryLoaded = false;

    /**
     * Double-checked locking: the volatile flag lets callers skip the lock once the library is
     * loaded, and the second check inside the lock stops two threads from loading it twice. If
     * loadLibrary throws, the flag stays false, so a later call retries.
     */
    public final void ensureLibraryLoaded() {
        if (libraryLoaded) return;
        synchronized (this) {
            if (!libraryLoaded) {
                System.loadLibrary("appmodules");
                libraryLoaded = true;
                Log.i("SsLocalNativeBridge", "已加载 native 库: libappmodules.so");
            }
        }
    }

    public final void verifyApkSignature(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Debug builds skip the signature check. The build's own flag decides, not the manifest's
        // debuggable flag, which a re-signed copy can set.
        if (BuildConfig.DEBUG) {
            return;
        }
        // Any Throwable is handled the same way as a mismatch and exits, including an
        // UnsatisfiedLinkError raised while loading the library.
        try {
            ensureLibraryLoaded();
            Context appContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
            boolean valid = nativeVerifySignature(appContext);
            if (!valid) {
                Log.e("SsLocalNativeBridge", "TAMPERPROOF - APK signature mismatch");
                System.exit(0);
            }
        } catch (Throwable t) {
            Log.e("SsLocalNativeBridge", "TAMPERPROOF - signature verification error", t);
            System.exit(0);
        }
    }

    public final String getVersion() {
        ensureLibraryLoaded();
        String version = nativeVersion();
        // A null from native code is mapped to "" so callers never handle null; getLastError does
        // the same.
        return version == null ? "" : version;
    }

    public final String getLastError() {
        ensureLibraryLoaded();
        String error = nativeLastError();
        return error == null ? "" : error;
    }

    public final boolean isRunning() {
        ensureLibraryLoaded();
        return nativeIsRunning();
    }

    /**
     * Returns the native int status unchanged.
     */
    public final int stop() {
        ensureLibraryLoaded();
        return nativeStop();
    }

    /**
     * All three arguments must be non-null, and the checks throw before the library is even
     * loaded.
     */
    public final int startWithConfig(String configJson, String protectPath, String workDirPath) {
        Intrinsics.checkNotNullParameter(configJson, "configJson");
        Intrinsics.checkNotNullParameter(protectPath, "protectPath");
        Intrinsics.checkNotNullParameter(workDirPath, "workDirPath");
        ensureLibraryLoaded();
        return nativeStartWithConfigJson(configJson, protectPath, workDirPath);
    }

    private static native int nativeStartWithConfigJson(String configJson, String protectPath, String workDirPath);
    private static native boolean nativeVerifySignature(Context context);
    private static native String nativeVersion();
    private static native String nativeLastError();
    private static native int nativeStop();
    private static native boolean nativeIsRunning();
}
