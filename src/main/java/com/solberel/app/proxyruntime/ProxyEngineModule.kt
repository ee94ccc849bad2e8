/*
 * Connects a React Native JavaScript layer to an Android VPN service. It asks for VPN consent,
 * starts, updates and stops the service through intents, and returns status, traffic and Private
 * DNS data as promise results. The constructor registers activity-result, lifecycle and
 * shared-preference callbacks, so one instance follows the host app and re-reads status whenever
 * the stored state key changes. preparePromise carries a consent request from prepare to
 * onActivityResult. Stop and update wait for the service to halt on a plain thread, then post
 * their promise results back through the main-looper handler.
 */
package com.solberel.app.proxyruntime

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.solberel.app.proxyruntime.bg.ProxyNativeBridge

import common.StringDecoder2
import common.PromiseResults
import common.VpnLauncher
import common.TunnelController
import common.TrafficReporter
import common.VpnConfigUtils
import common.ResultMaps
import common.VpnRuntime
import common.ParsedConfig
import common.StatusResult
import common.IntentLauncher
import common.ReadableConverters
import common.ProxyEngineException
import common.ProxyStateStore
import common.PrivateDnsHelper

/**
 * Each JS-facing method answers through its Promise. Most failures become a rejection carrying a
 * ProxyEngineException, while status-style queries resolve a fallback value instead of rejecting.
 */
@ReactModule(name = "ProxyEngine")
class ProxyEngineModule(reactContext: ReactApplicationContext) :
  NativeProxyEngineSpec(reactContext),
  ActivityEventListener,
  LifecycleEventListener,
  SharedPreferences.OnSharedPreferenceChangeListener {

  companion object {
    /**
     * NAME is returned by getName, used as the log tag, and passed to the status, traffic and
     * service-class helpers.
     */
    @JvmField
    val NAME: String = StringDecoder2.decode(
      byteArrayOf(),
      byteArrayOf()
    )

    /**
     * KEY_STATE is compared with the changed key in onSharedPreferenceChanged; KEY_ERROR is public
     * and is not read in this class.
     */
    @JvmField
    val KEY_STATE: String = StringDecoder2.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val KEY_ERROR: String = StringDecoder2.decode(byteArrayOf(), byteArrayOf())
    /**
     * onActivityResult matches this code to tell the VPN consent dialog's result apart from any
     * other activity result.
     */
    const val REQUEST_CODE_PREPARE_VPN = 4243
    private val EVENT_STATUS_CHANGE: String = StringDecoder2.decode(byteArrayOf(), byteArrayOf())
    private val EVENT_TRAFFIC_UPDATE: String = StringDecoder2.decode(byteArrayOf(), byteArrayOf())
    /**
     * Names the private preferences file opened in init; getPrefsName exposes it to other code.
     */
    private val PREFS_NAME: String = StringDecoder2.decode(byteArrayOf(), byteArrayOf())

    fun getPrefsName(): String = PREFS_NAME
  }

  /**
   * Kept so onHostDestroy can unregister the same listener that init registered.
   */
  private var sharedPrefs: SharedPreferences? = null

  /**
   * Holds at most one pending prepare call; it is set before the consent dialog launches and
   * cleared when a result arrives or the launch fails.
   */
  private var preparePromise: Promise? = null
  /**
   * Worker threads in stop and updateWithConfig post their promise results through this
   * main-looper handler.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Created on first use, so the bridge context is read only once the module is live; status, stop
   * and update all share this one instance.
   */
  private val statusBridge by lazy {
    StatusBridge(reactApplicationContext, mainHandler, EVENT_STATUS_CHANGE, NAME)
  }
  private val trafficReporter by lazy {
    TrafficReporter(reactApplicationContext, mainHandler, EVENT_TRAFFIC_UPDATE, NAME)
  }
  
  /**
   * Looked up once per module instance and reused for every start, stop and update intent.
   */
  private val vpnServiceClass: Class<out Service> by lazy {
    VpnRuntime.vpnServiceClassFor(NAME)
  }

  init {
    // The signature check runs first, before any listener is registered.
    ProxyNativeBridge.instance.verifySignatureOrExit(reactContext)
    reactContext.addActivityEventListener(this)
    reactContext.addLifecycleEventListener(this)

    val prefs = reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    sharedPrefs = prefs
    // Paired with the unregister call in onHostDestroy; without it, state changes written to this
    // file would not trigger a status refresh.
    prefs?.registerOnSharedPreferenceChangeListener(this)

    // If the stored state already equals one particular value when the module is built, the tunnel
    // controller's listen port is set to 51080 before any start call.
    if (ProxyStateStore.currentState(reactContext) == StringDecoder2.decode(byteArrayOf(), byteArrayOf())) {
      TunnelController.setListenPort(51080)
    }
  }

  /**
   * Refreshing on resume picks up state changes made while the app was in the background.
   */
  override fun onHostResume() {
    statusBridge.refresh()
  }

  override fun onHostPause() {}

  /**
   * onHostDestroy undoes the preference registration and releases the traffic reporter;
   * onHostPause does nothing.
   */
  override fun onHostDestroy() {
    sharedPrefs?.unregisterOnSharedPreferenceChangeListener(this)
    trafficReporter.release()
  }

  /**
   * Both are empty. They only satisfy the event-emitter spec, and the event names are handed to
   * the status and traffic helpers instead.
   */
  @ReactMethod
  override fun addListener(eventName: String) {}
  @ReactMethod
  override fun removeListeners(count: Double) {}

  override fun getName(): String = NAME

  @ReactMethod
  override fun prepare(promise: Promise) {
    // VpnService.prepare returns null when the app already holds VPN consent, so the call resolves
    // at once without showing any UI.
    val intent = VpnService.prepare(reactApplicationContext)
    if (intent == null) {
      promise.resolve(ResultMaps.prepareResult(StringDecoder2.decode(byteArrayOf(), byteArrayOf())))
      return
    }

    // The system consent dialog has to be launched from an activity, so with no foreground
    // activity the call resolves with a message.
    val activity = reactApplicationContext.currentActivity
    if (activity == null) {
      promise.resolve(
        ResultMaps.prepareResultWithMessage(
          StringDecoder2.decode(byteArrayOf(), byteArrayOf()),
          StringDecoder2.decode(byteArrayOf(), byteArrayOf())
        )
      )
      return
    }

    // A second call made while the dialog is pending resolves at once with a message, and the
    // first promise stays for onActivityResult.
    if (preparePromise != null) {
      promise.resolve(
        ResultMaps.prepareResultWithMessage(
          StringDecoder2.decode(byteArrayOf(), byteArrayOf()),
          StringDecoder2.decode(byteArrayOf(), byteArrayOf())
        )
      )
      return
    }

    // The promise is stored before the launch so onActivityResult can find it; a failed launch
    // clears it so later prepare calls are not blocked.
    preparePromise = promise
    Log.i(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()))
    if (!IntentLauncher.startForResult(activity, intent, REQUEST_CODE_PREPARE_VPN)) {
      preparePromise = null
      promise.resolve(
        ResultMaps.prepareResultWithMessage(
          StringDecoder2.decode(byteArrayOf(), byteArrayOf()),
          StringDecoder2.decode(byteArrayOf(), byteArrayOf())
        )
      )
    }
  }

  /**
   * installService, ensureReadyForVpnStart, daemonPing and isElevated resolve fixed values (null
   * or true) without doing any work.
   */
  @ReactMethod
  override fun installService(promise: Promise) {
    promise.resolve(null)
  }

  @ReactMethod
  override fun ensureReadyForVpnStart(promise: Promise) {
    promise.resolve(null)
  }

  @ReactMethod
  override fun daemonPing(promise: Promise) {
    promise.resolve(true)
  }

  @ReactMethod
  override fun isElevated(promise: Promise) {
    promise.resolve(true)
  }

  @ReactMethod
  override fun getPrivateDnsStatus(promise: Promise) {
    // If the query throws, JS still receives a map, holding false and a string under two fixed
    // keys.
    try {
      promise.resolve(PrivateDnsHelper.queryStatus(reactApplicationContext))
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      val fallback: WritableMap = Arguments.createMap()
      fallback.putBoolean(StringDecoder2.decode(byteArrayOf(), byteArrayOf()), false)
      fallback.putString(StringDecoder2.decode(byteArrayOf(), byteArrayOf()), StringDecoder2.decode(byteArrayOf(), byteArrayOf()))
      promise.resolve(fallback)
    }
  }

  @ReactMethod
  override fun openPrivateDnsSettings(promise: Promise) {
    promise.resolve(PrivateDnsHelper.openSettings(reactApplicationContext))
  }

  @ReactMethod
  override fun getLastError(promise: Promise) {
    // Always resolves null; KEY_ERROR is not consulted.
    promise.resolve(null)
  }

  @ReactMethod
  override fun getConnectivityStatus(promise: Promise) {
    try {
      // Reads JSON from the no-backup files directory. A missing file resolves null, and an error
      // while reading or converting also resolves null.
      val json = ResultMaps.readConnectivityJson(reactApplicationContext.noBackupFilesDir)
      if (json == null) {
        promise.resolve(null)
        return
      }
      promise.resolve(ResultMaps.toWritableMap(json))
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message)
      promise.resolve(null)
    }
  }

  @ReactMethod
  override fun startWithConfig(configOrMap: ReadableMap, promise: Promise) {
    try {
      // The config is parsed and validated before the permission and state checks, so a malformed
      // config is rejected even when consent is missing.
      val parsed = VpnRuntime.parseConfig(configOrMap)
      VpnRuntime.validateConfig(parsed.configJson())

      // A non-null intent means consent is missing; this path rejects instead of showing UI, so JS
      // must call prepare first.
      if (VpnService.prepare(reactApplicationContext) != null) {
        PromiseResults.reject(promise, ProxyEngineException.needsPermission())
        return
      }

      if (ProxyStateStore.currentState(reactApplicationContext) == StringDecoder2.decode(byteArrayOf(), byteArrayOf())) {
        PromiseResults.reject(promise, ProxyEngineException.alreadyRunning())
        return
      }

      // The parsed target state is published before the service launch begins.
      statusBridge.publish(parsed.state())
      // JS numbers arrive as Double and are truncated, so 1080.0 becomes 1080; an absent or null
      // key gives null. The first value goes to proxyPort and the second to proxyHttpPort.
      val listenPort = if (configOrMap.hasKey(StringDecoder2.decode(byteArrayOf(), byteArrayOf())) && !configOrMap.isNull(StringDecoder2.decode(byteArrayOf(), byteArrayOf()))) configOrMap.getDouble(StringDecoder2.decode(byteArrayOf(), byteArrayOf())).toLong() else null
      val proxyPort = if (configOrMap.hasKey(StringDecoder2.decode(byteArrayOf(), byteArrayOf())) && !configOrMap.isNull(StringDecoder2.decode(byteArrayOf(), byteArrayOf())) ) configOrMap.getDouble(StringDecoder2.decode(byteArrayOf(), byteArrayOf())).toLong() else null

      // startVpn receives the promise and settles it; this method itself only rejects on the
      // earlier failures.
      VpnLauncher.startVpn(reactApplicationContext, vpnServiceClass, parsed.configJson(), parsed.tunAddress(), parsed.dnsServers(), parsed.state(), promise, statusBridge, NAME, proxyPort = listenPort, proxyHttpPort = proxyPort)
    } catch (e: ProxyEngineException) {
      PromiseResults.reject(promise, e)
    } catch (t: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + t.message, t)
      PromiseResults.reject(promise, ProxyEngineException.fromMessage(t.message))
    }
  }

  @ReactMethod
  override fun stop(promise: Promise) {
    try {
      // Stopping works by sending an ACTION_STOP intent to the same service class that start and
      // update use.
      val stopIntent = Intent(reactApplicationContext, vpnServiceClass).apply {
        action = ProxyStateStore.ACTION_STOP
      }
      IntentLauncher.startService(reactApplicationContext, stopIntent)

      // The wait runs on a new thread so the bridge thread is not blocked. waitForStop's result is
      // ignored here, so stop resolves ok either way, unlike updateWithConfig.
      Thread {
        try {
          VpnRuntime.waitForStop(reactApplicationContext)
          // The timestamp is reset to 0 on every exit path, including the outer catch.
          statusBridge.setTimestamp(0L)
          mainHandler.post {
            PromiseResults.resolve(promise, StatusResult.okStatus())
          }
        } catch (e: Exception) {
          Log.w(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
          statusBridge.setTimestamp(0L)
          mainHandler.post {
            PromiseResults.resolve(promise, StatusResult.okStatus())
          }
        }
      }.start()
    } catch (e: Exception) {
      // Even when sending the stop intent throws, the promise resolves with an ok status instead
      // of rejecting.
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      statusBridge.setTimestamp(0L)
      PromiseResults.resolve(promise, StatusResult.okStatus())
    }
  }

  @ReactMethod
  override fun status(promise: Promise) {
    try {
      val state = statusBridge.currentState()
      PromiseResults.resolve(promise, statusBridge.buildStatus(state))
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      // Failures resolve an error status carrying the exception message, or a fixed text when the
      // message is null.
      PromiseResults.resolve(promise, StatusResult.errorStatus(e.message ?: StringDecoder2.decode(byteArrayOf(), byteArrayOf())))
    }
  }

  override fun onNewIntent(intent: Intent) {}

  override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    // Only the state key triggers a refresh; other keys changed in the same file are ignored.
    if (key == KEY_STATE) {
      statusBridge.refresh()
    }
  }

  @ReactMethod
  override fun getSessionBypassTargets(promise: Promise) {
    // Resolves a map with the target count as a double plus separate IP and domain lists.
    val snapshot = ProxyStateStore.bypassSnapshot()
    promise.resolve(
      Arguments.createMap().apply {
        putDouble(StringDecoder2.decode(byteArrayOf(), byteArrayOf()), snapshot.targetCount().toDouble())
        putArray(StringDecoder2.decode(byteArrayOf(), byteArrayOf()), Arguments.fromList(snapshot.ipTargets()))
        putArray(StringDecoder2.decode(byteArrayOf(), byteArrayOf()), Arguments.fromList(snapshot.domainTargets()))
      }
    )
  }

  @ReactMethod
  override fun addSessionBypassTargets(ipTargets: ReadableArray, domainTargets: ReadableArray, promise: Promise) {
    try {
      val normalizedIps = ReadableConverters.toStringList(ipTargets)
      val normalizedDomains = ReadableConverters.toStringList(domainTargets)
      // The stored targets are replaced by both lists. Only IPs reach TunnelController, and only
      // when there are any, so an empty IP list leaves the controller untouched while the store is
      // still replaced.
      val changed = ProxyStateStore.replaceBypassTargets(normalizedIps, normalizedDomains)
      if (normalizedIps.isNotEmpty()) {
        TunnelController.addBypassTargets(normalizedIps)
      }
      promise.resolve(changed)
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      PromiseResults.reject(promise, ProxyEngineException.fromMessage(e.message))
    }
  }

  @ReactMethod
  override fun addSessionBypassTargetsFromInputs(inputs: ReadableArray, promise: Promise) {
    try {
      // splitTargets returns a pair, with IP targets first and domain targets second; the rest
      // follows the same path as addSessionBypassTargets.
      val targetLists = VpnConfigUtils.splitTargets(ReadableConverters.toStringList(inputs))
      val ipTargets = targetLists.first
      val domainTargets = targetLists.second
      val changed = ProxyStateStore.replaceBypassTargets(ipTargets, domainTargets)
      if (ipTargets.isNotEmpty()) {
        TunnelController.addBypassTargets(ipTargets)
      }
      promise.resolve(changed)
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      PromiseResults.reject(promise, ProxyEngineException.fromMessage(e.message))
    }
  }

  @ReactMethod
  override fun clearSessionBypassTargets(promise: Promise) {
    try {
      // Both the store and the tunnel controller are cleared, and the store's return value is
      // resolved.
      val cleared = ProxyStateStore.clearBypassTargets()
      TunnelController.clearBypassTargets()
      promise.resolve(cleared)
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      PromiseResults.reject(promise, ProxyEngineException.fromMessage(e.message))
    }
  }

  @ReactMethod
  override fun buildNodeVpnConfig(params: ReadableMap, promise: Promise) {
    try {
      // The config built from params and the context is converted with makeNativeMap before it
      // crosses the bridge.
      promise.resolve(Arguments.makeNativeMap(VpnConfigUtils.buildNodeConfig(params, reactApplicationContext)))
    } catch (e: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + e.message, e)
      PromiseResults.reject(promise, ProxyEngineException.fromMessage(e.message))
    }
  }

  @ReactMethod
  override fun startTrafficMonitor(intervalMs: Double, promise: Promise) {
    // The four traffic methods delegate fully; trafficReporter settles each promise.
    trafficReporter.startMonitor(intervalMs, promise)
  }

  @ReactMethod
  override fun stopTrafficMonitor(promise: Promise) = trafficReporter.stopMonitor(promise)

  @ReactMethod
  override fun getTrafficStats(promise: Promise) = trafficReporter.queryStats(promise)

  @ReactMethod
  override fun drainUserTraffic(promise: Promise) = trafficReporter.drain(promise)

  @ReactMethod
  override fun updateWithConfig(configOrMap: ReadableMap, promise: Promise) {
    try {
      // Update fields are merged over the current config that statusBridge holds, then validated
      // like a fresh start.
      val parsed: ParsedConfig = VpnRuntime.parseUpdateConfig(configOrMap, statusBridge.currentConfig())
      VpnRuntime.validateConfig(parsed.configJson())

      if (VpnService.prepare(reactApplicationContext) != null) {
        PromiseResults.reject(promise, ProxyEngineException.needsPermission())
        return
      }

      // Only one stored state goes on to restart the service; two other states reject with
      // specific errors, and any other state rejects with a generic message.
      when (ProxyStateStore.currentState(reactApplicationContext)) {
        StringDecoder2.decode(byteArrayOf(), byteArrayOf()) -> {
          PromiseResults.reject(promise, ProxyEngineException.alreadyRunning())
          return
        }
        StringDecoder2.decode(byteArrayOf(), byteArrayOf()) -> {
          PromiseResults.reject(promise, ProxyEngineException.notRunning())
          return
        }
        StringDecoder2.decode(byteArrayOf(), byteArrayOf()) -> {
          // Only this state goes on to restart the service below
        }
        else -> {
          PromiseResults.reject(promise, ProxyEngineException.fromMessage(StringDecoder2.decode(byteArrayOf(), byteArrayOf())))
          return
        }
      }

      // The order is: publish the target state, send the stop intent, wait for the stop on a
      // worker thread, then start with the new config.
      val targetState = parsed.state()
      statusBridge.publish(targetState)

      val stopIntent = Intent(reactApplicationContext, vpnServiceClass).apply {
        action = ProxyStateStore.ACTION_STOP
      }
      IntentLauncher.startService(reactApplicationContext, stopIntent)

      Thread {
        try {
          // When waitForStop returns false, the promise is rejected and no new start is attempted.
          if (!VpnRuntime.waitForStop(reactApplicationContext)) {
            mainHandler.post {
              PromiseResults.reject(promise, ProxyEngineException.fromMessage(StringDecoder2.decode(byteArrayOf(), byteArrayOf())))
            }
            return@Thread
          }

          // Unlike startWithConfig, startVpn runs on the worker thread here and is given no proxy
          // ports.
          VpnLauncher.startVpn(reactApplicationContext, vpnServiceClass, parsed.configJson(), parsed.tunAddress(), parsed.dnsServers(), targetState, promise, statusBridge, NAME)
        } catch (t: Exception) {
          mainHandler.post {
            PromiseResults.reject(promise, ProxyEngineException.fromMessage(t.message))
          }
        }
      }.start()
    } catch (e: ProxyEngineException) {
      PromiseResults.reject(promise, e)
    } catch (t: Exception) {
      Log.e(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + t.message, t)
      PromiseResults.reject(promise, ProxyEngineException.fromMessage(t.message))
    }
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // Other request codes, and results arriving with no pending promise, are ignored; clearing
    // preparePromise first lets a new prepare begin.
    if (requestCode != REQUEST_CODE_PREPARE_VPN) return
    val pending = preparePromise ?: return
    preparePromise = null
    // Only RESULT_OK counts as granted; any other result code, such as a dismissed dialog,
    // resolves as not granted.
    val granted = resultCode == Activity.RESULT_OK
    Log.i(NAME, StringDecoder2.decode(byteArrayOf(), byteArrayOf()) + granted)
    pending.resolve(
      ResultMaps.prepareResult(
        if (granted) StringDecoder2.decode(byteArrayOf(), byteArrayOf()) else StringDecoder2.decode(byteArrayOf(), byteArrayOf())
      )
    )
  }
}
