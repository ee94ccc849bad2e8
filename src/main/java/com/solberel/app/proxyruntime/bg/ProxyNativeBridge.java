/*
 * Wraps a JNI library behind a single shared instance. Every public call first runs ensureLoaded,
 * which loads the library and bootstraps it once, then forwards to a matching native function.
 * Most string results are turned from null into an empty string, so callers need no null check.
 * verifySignatureOrExit skips its check in debug builds; in release builds it ends the process
 * when the native check fails or anything it calls throws.
 */
package com.solberel.app.proxyruntime.bg;

import android.content.Context;
import android.util.Log;

import com.solberel.app.proxyruntime.BuildConfig;

import kotlin.jvm.internal.Intrinsics;
import common.StringDecoder2;

public final class ProxyNativeBridge {
  /**
   * Volatile so the unlocked first read in ensureLoaded sees the write made inside the lock by
   * another thread. It becomes true only after loading and bootstrap both succeed, so a failure
   * leaves it false and the next call tries again.
   */
  public static volatile boolean loaded;
  public static final String logTag = StringDecoder2.decode(new byte[]{}, new byte[]{});
  public static final String libraryName = StringDecoder2.decode(new byte[]{}, new byte[]{});
  /**
   * ensureLoaded locks on this, so the once-only guarantee relies on callers sharing this
   * instance; a second instance would take its own lock while sharing the static flag.
   */
  public static final ProxyNativeBridge instance = new ProxyNativeBridge();

  private static final native boolean nativeVerifySignature(Context context);

  private static final native void nativeBootstrap(Class<?> clazz);

  private static final native int nativeReplaceSessionBypassWithJson(String targets, String prevTargets);

  private static final native int nativeStartWithConfigJson(String configJson, String configPath, String basePath);

  private static final native String nativeBuildNodeVpnConfigJson(String input);

  private static final native boolean nativeIsRunning();

  private static final native String nativeLastError();

  private static final native String nativeDrainUserTrafficJson();

  private static final native String nativeVersion();

  private static final native int nativeStop();

  public final int startWithConfig(String configJson, String configPath, String basePath) {
    Intrinsics.checkNotNullParameter(configJson, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    Intrinsics.checkNotNullParameter(configPath, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    Intrinsics.checkNotNullParameter(basePath, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    ensureLoaded();
    // The native int result is returned unchanged; this class does not interpret it.
    return nativeStartWithConfigJson(configJson, configPath, basePath);
  }

  public final String getVersion() {
    ensureLoaded();
    String value = nativeVersion();
    return value == null ? "" : value;
  }

  public final String buildNodeVpnConfig(String input) {
    Intrinsics.checkNotNullParameter(input, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    ensureLoaded();
    String value = nativeBuildNodeVpnConfigJson(input);
    return value == null ? "" : value;
  }

  public final boolean isRunning() {
    ensureLoaded();
    return nativeIsRunning();
  }

  /**
   * In release builds this returns normally only when the native check passes.
   */
  public final void verifySignatureOrExit(Context context) {
    Intrinsics.checkNotNullParameter(context, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    // The build's own flag, not the manifest's debuggable flag, which a re-signed copy can set.
    boolean isDebuggable = BuildConfig.DEBUG;
    try {
      if (isDebuggable) {
        return;
      }
      ensureLoaded();
      Context appCtx = context.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(appCtx, StringDecoder2.decode(new byte[]{}, new byte[]{}));
      if (!nativeVerifySignature(appCtx)) {
        Log.e(logTag, StringDecoder2.decode(new byte[]{}, new byte[]{}));
        // Being inside the try, this throw is caught below, which logs and exits again.
        System.exit(0);
        throw new RuntimeException(StringDecoder2.decode(new byte[]{}, new byte[]{}));
      }
      return;
    } catch (Throwable err) {
      Log.e(logTag, StringDecoder2.decode(new byte[]{}, new byte[]{}), err);
      System.exit(0);
      throw new RuntimeException(StringDecoder2.decode(new byte[]{}, new byte[]{}));
    }
  }

  public final void ensureLoaded() {
    if (loaded) return;
    // Second check under the lock: two threads can both pass the first check, but only the first
    // to enter loads the library.
    synchronized (this) {
      if (loaded) return;
      System.loadLibrary(libraryName);
      // The flag is set only after bootstrap, so other threads keep waiting on the lock and no
      // forwarding method reaches native code before bootstrap finishes.
      nativeBootstrap(ProxyNativeBridge.class);
      loaded = true;
      Log.i(logTag, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    }
  }

  public final int replaceSessionBypass(String targetsJson, String previousTargetsJson) {
    Intrinsics.checkNotNullParameter(targetsJson, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    Intrinsics.checkNotNullParameter(previousTargetsJson, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    ensureLoaded();
    // Both the new and the previous target lists go to native code as JSON strings.
    return nativeReplaceSessionBypassWithJson(targetsJson, previousTargetsJson);
  }

  public final String drainUserTraffic() {
    ensureLoaded();
    String value = nativeDrainUserTrafficJson();
    if (value == null) value = "";
    // Unlike the other getters, a null or empty result becomes a fixed default string rather than
    // an empty one.
    if (value.length() == 0) return StringDecoder2.decode(new byte[]{}, new byte[]{});
    return value;
  }

  public final String getLastError() {
    ensureLoaded();
    String err = nativeLastError();
    return err == null ? "" : err;
  }

  public final int stop() {
    ensureLoaded();
    // Loads the library even when nothing was ever started.
    return nativeStop();
  }
}
