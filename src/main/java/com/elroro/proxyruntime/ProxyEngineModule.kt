/*
 * Bridges a JavaScript caller to an Android VPN service. It parses server, routing and TUN options
 * from React maps into one JSON config, sends that config to the service in a start intent, and
 * polls the service's stored state to settle each promise. Writes to the "state" preference become
 * onStatusChange events once StateTransitionPolicy decides they should be emitted. A connectivity
 * JSON file and the start time of the current connect attempt feed every visible-state decision.
 * Waiting happens on plain background threads, which post settlements back to the main looper. A
 * repeating main-thread runnable pushes traffic totals and speeds.
 */
package com.elroro.proxyruntime

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import c.ConnectivitySnapshot
import c.NotificationController
import c.RawState
import app.vpn.ServerSelectionConfig as Selection
import c.ServerProfile
import c.ServiceConstants
import c.StateAction
import c.StateTransitionPolicy
import c.TrafficMonitor
import c.TunConfig
import app.vpn.VpnState as VisibleVpnState
import c.VpnError
import c.VpnStateResolver
import app.vpn.UnifiedVpnStatus as VpnStatus
import c.WaitDecision
import common.PrivateDnsHelper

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
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.elroro.proxyruntime.bg.SsLocalNativeBridge

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Registered with React Native under NAME. Besides the generated spec, it listens for activity
 * results (the VPN consent dialog), host lifecycle and shared-preference changes.
 */
@ReactModule(name = ProxyEngineModule.NAME)
class ProxyEngineModule(
  private val reactContext: ReactApplicationContext
) : NativeShadowsocksRSpec(reactContext),
  ActivityEventListener,
  LifecycleEventListener,
  SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Background threads post their promise settlements and events here instead of calling the
   * bridge themselves.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Resolved on first use by stop, update or start, not at construction; resolveVpnServiceClass
   * supplies a fallback when loading fails.
   */
  private val vpnServiceClass: Class<out Service> by lazy {
    resolveVpnServiceClass()
  }
  private var sharedPrefs: SharedPreferences? = null
  /**
   * Holds the one promise waiting on the consent dialog. A non-null value means a dialog is
   * outstanding, so further prepare calls are answered without opening another.
   */
  private var preparePromise: Promise? = null

  // 流量监控
  private var trafficMonitor: TrafficMonitor? = null
  /**
   * The runnable that is currently allowed to run. A queued runnable compares itself to this by
   * identity and quits if it has been replaced.
   */
  @Volatile private var trafficUpdateRunnable: Runnable? = null
  @Volatile private var isTrafficMonitoringEnabled = false
  /**
   * Host of the first server in the last start or update, reported in status results; stop does
   * not clear it.
   */
  @Volatile private var currentServerHost: String? = null
  /**
   * Wall-clock time when the last start intent was sent, passed to the resolver and the policy.
   * Stop, a failed start and a policy reset write 0L back.
   */
  @Volatile private var currentConnectAttemptStartedAtMs: Long = 0L
  /**
   * Saved by start so that update, which takes no options argument, can restart the service with
   * the same TUN settings.
   */
  @Volatile private var lastTunConfig: TunConfig? = null
  /**
   * The last state sent as an onStatusChange event, handed to StateTransitionPolicy so the new
   * state can be compared against it.
   */
  private var lastEmittedVpnState: VisibleVpnState? = null

  override fun getName(): String = NAME

  init {
    // Runs before any listener is registered, so if it throws, the constructor fails and the
    // module never receives events.
    SsLocalNativeBridge.INSTANCE.verifyApkSignature(reactContext)
    reactContext.addActivityEventListener(this)
    reactContext.addLifecycleEventListener(this)

    // Only writes to KEY_STATE in this file reach checkAndEmitState; onSharedPreferenceChanged
    // ignores other keys.
    sharedPrefs = reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    sharedPrefs?.registerOnSharedPreferenceChangeListener(this)

    // 首次初始化：如果已连接，确保通知常驻
    val initialState = ServiceConstants.readState(reactContext)
    if (initialState == "Connected") {
      // Uses the same constant as the ENABLE branch in emitStateChange.
      NotificationController.startForeground(51080)
    }
  }

  /**
   * Any resolved state other than connected, connecting or disconnecting becomes disconnected. A
   * connected status with no known host reports "unknown".
   */
  private fun buildVisibleStatus(raw: RawState): VpnStatus {
    val visible = resolveVisibleVpnState(raw)
    return when (visible) {
      VisibleVpnState.CONNECTED -> VpnStatus.connected(currentServerHost ?: "unknown")
      VisibleVpnState.CONNECTING -> VpnStatus.connecting(currentServerHost)
      VisibleVpnState.DISCONNECTING -> VpnStatus.disconnecting(currentServerHost)
      else -> VpnStatus.disconnected()
    }
  }

  /**
   * The raw service state is not used on its own; VpnStateResolver combines it with the
   * connectivity file and the attempt start time.
   */
  private fun resolveVisibleVpnState(raw: RawState): VisibleVpnState {
    return VpnStateResolver.visibleState(
      raw,
      currentConnectivitySnapshot(),
      currentConnectAttemptStartedAtMs
    )
  }

  /**
   * Returns null when the key is absent or explicitly null, which lets buildConfigJson omit the
   * selection block.
   */
  private fun parseSelectionFromReadableMap(map: ReadableMap): Selection? {
    return if (map.hasKey("selection") && !map.isNull("selection")) {
      Selection.fromReadableMap(map.getMap("selection"))
    } else {
      null
    }
  }

  /**
   * Never returns an empty list. A missing or empty servers array, or one whose entries are all
   * null, falls back to reading the whole map as one profile. Example: {host, remotePort, servers:
   * []} yields one profile built from host and remotePort.
   */
  private fun parseServersFromReadableMap(map: ReadableMap): List<ServerProfile> {
    val serversArray = if (map.hasKey("servers") && !map.isNull("servers")) {
      map.getArray("servers")
    } else {
      null
    }
    if (serversArray != null && serversArray.size() > 0) {
      val servers = ArrayList<ServerProfile>()
      for (i in 0 until serversArray.size()) {
        val serverMap = serversArray.getMap(i)
        // Null entries are skipped instead of failing the whole list.
        if (serverMap != null) {
          servers.add(ServerProfile.fromMap(serverMap))
        }
      }
      if (servers.isNotEmpty()) {
        return servers
      }
    }
    // 未提供 servers 数组时，把整个配置当作单个服务器
    return listOf(ServerProfile.fromMap(map))
  }

  /**
   * Flattens the profiles plus the routing, TUN and selection options into the single JSON object
   * the service receives in the configJson extra. Optional fields are written only when present,
   * so the service sees absent keys rather than nulls.
   */
  private fun buildConfigJson(
    servers: List<ServerProfile>,
    routing: ServerProfile,
    selection: Selection?,
    tunConfig: TunConfig?
  ): JSONObject {
    val config = JSONObject()

    val profilesArray = JSONArray()
    servers.forEach { server ->
      val serverObj = JSONObject().apply {
        put("host", server.host())
        put("remotePort", server.remotePort())
        put("password", server.password())
        put("method", server.method())
        put("userId", server.userId())
        put("userPass", server.userPass())
        server.protocol()?.let { put("protocol", it) }
        server.protocolParam()?.let { put("protocolParam", it) }
        server.obfs()?.let { put("obfs", it) }
        server.obfsParam()?.let { put("obfsParam", it) }
        // uot is added only when its JSON has at least one key.
        server.uot()?.let { uot ->
          val uotJson = uot.toJson()
          if (uotJson.length() > 0) {
            put("uot", uotJson)
          }
        }
      }
      profilesArray.put(serverObj)
    }
    config.put("profiles", profilesArray)

    // With no TUN options, the config still carries mtu 1500 and remote DNS 8.8.8.8. The local DNS
    // key is added only for a non-blank value.
    config.put("mtu", tunConfig?.mtu() ?: 1500)
    tunConfig?.localDnsAddress()?.takeIf { it.isNotBlank() }?.let {
      config.put("localDnsAddress", it)
    }
    config.put("remoteDnsAddress", tunConfig?.remoteDnsAddress() ?: "8.8.8.8")

    // Routing, URL test and blockQuic come from the top-level config map parsed as a profile, not
    // from any entry of servers.
    routing.routing()?.let { config.put("routing", it.toJson()) }

    routing.urlTest()?.let { urlTest ->
      val urlTestJson = JSONObject().apply {
        urlTest.url?.let { put("url", it) }
        urlTest.intervalSec?.let { put("intervalSec", it) }
        urlTest.timeoutSec?.let { put("timeoutSec", it) }
        urlTest.expectedStatus?.let { put("expectedStatus", it) }
        urlTest.reportPath?.let { put("reportPath", it) }
      }
      config.put("urlTest", urlTestJson)
    }

    // blockQuic is written only when true. False and null both leave the key out, and the summary
    // log in startServiceWithConfig reads that back as false.
    if (routing.blockQuic() == true) {
      config.put("blockQuic", true)
    }
    // A selection whose JSON is empty is dropped.
    selection?.let { val selJson = it.toJson(); if (selJson.length() > 0) config.put("selection", selJson) }

    return config
  }

  /**
   * Answers from the stored service state; any exception yields a disconnected status instead of a
   * rejection.
   */
  @ReactMethod
  override fun status(promise: Promise) {
    try {
      val raw = currentRawState()
      val visible = buildVisibleStatus(raw)
      resolveWithVpnStatus(promise, visible)
    } catch (e: Exception) {
      resolveWithVpnStatus(promise, VpnStatus.disconnected())
    }
  }

  /**
   * Resolves with a permission observation and never rejects. VpnService.prepare returns null once
   * the user has already consented, so no dialog is shown in that case.
   */
  @ReactMethod
  override fun prepare(promise: Promise) {
    val intent = VpnService.prepare(reactContext)
    if (intent == null) {
      promise.resolve(makePrepareObservation("granted"))
      return
    }

    val activity = reactContext.currentActivity
    if (activity == null) {
      promise.resolve(makePrepareObservation("unknown", "activity unavailable"))
      return
    }

    // Only one consent dialog may be pending, because onActivityResult settles a single stored
    // promise.
    if (preparePromise != null) {
      promise.resolve(makePrepareObservation("unknown", "prepare in progress"))
      return
    }

    // Stored before launching so that onActivityResult can find it; it is cleared there.
    preparePromise = promise
    Log.i(NAME, "请求 VPN 授权弹窗")
    activity.startActivityForResult(intent, REQUEST_CODE_PREPARE_VPN)
  }

  /**
   * Every server is validated before the authorisation and state checks, so a bad profile rejects
   * with its own VpnError even when the VPN is not authorised.
   */
  @ReactMethod
  override fun start(ssConfig: ReadableMap, options: ReadableMap?, promise: Promise) {
    try {
      val servers = parseServersFromReadableMap(ssConfig)
      if (servers.isEmpty()) {
        rejectWithVpnError(promise, VpnError.invalid("servers", "servers 不能为空"))
        return
      }

      // The top-level map is the source of routing options and, when there is no servers array, of
      // the single server too.
      val routing = ServerProfile.fromMap(ssConfig)
      val selection = parseSelectionFromReadableMap(ssConfig)
      val tunConfig = TunConfig.fromMap(options)

      servers.forEach { it.validate() }
      when {
        VpnService.prepare(reactContext) != null ->
          rejectWithVpnError(promise, VpnError.notAuthorized())
        // Only Connecting blocks a new start here; a service in any other state is sent the start
        // intent.
        ServiceConstants.readState(reactContext) == "Connecting" ->
          rejectWithVpnError(promise, VpnError.alreadyConnecting())
        else -> {
          // Remembered before starting so that a later update reuses these TUN options.
          lastTunConfig = tunConfig
          startServiceWithConfig(servers, routing, selection, tunConfig, promise)
        }
      }
    } catch (e: VpnError) {
      rejectWithVpnError(promise, e)
    } catch (e: Exception) {
      Log.e(NAME, "start 失败：${e.message}", e)
      rejectWithVpnError(promise, VpnError.fromMessage(e.message))
    }
  }

  /**
   * Sends the stop intent, then resolves disconnected once the service reports Stopped or Idle or
   * after about three seconds (30 polls of 100 ms), whichever comes first; every path resolves,
   * none rejects.
   */
  @ReactMethod
  override fun stop(promise: Promise) {
    try {
      val intent = Intent(reactContext, vpnServiceClass).apply {
        action = ServiceConstants.ACTION_STOP
      }
      reactContext.startService(intent)
      // 此处不立即 emit——改由 onSharedPreferenceChanged 自动 emit 中间状态

      Thread {
        try {
          // At most 30 reads, 100 ms apart. The result is disconnected whether or not the loop saw
          // a stopped state.
          for (i in 0..29) {
            val state = ServiceConstants.readState(reactContext)
            if (state == "Stopped" || state == "Idle") {
              break
            }
            Thread.sleep(100)
          }

          // Reset so that later state resolution does not use the start time of the stopped
          // attempt.
          currentConnectAttemptStartedAtMs = 0L
          mainHandler.post {
            resolveWithVpnStatus(promise, VpnStatus.disconnected())
          }
        } catch (e: Exception) {
          currentConnectAttemptStartedAtMs = 0L
          mainHandler.post {
            resolveWithVpnStatus(promise, VpnStatus.disconnected())
          }
        }
      }.start()
    } catch (e: Exception) {
      Log.e(NAME, "stop 失败：${e.message}", e)
      currentConnectAttemptStartedAtMs = 0L
      resolveWithVpnStatus(promise, VpnStatus.disconnected())
    }
  }

  /**
   * Applies a new server list by stopping a Connected service and starting it again with the new
   * profiles and the TUN options saved by the last start.
   */
  @ReactMethod
  override fun update(config: ReadableMap, promise: Promise) {
    try {
      val servers = parseServersFromReadableMap(config)
      if (servers.isEmpty()) {
        rejectWithVpnError(promise, VpnError.invalid("servers", "servers 不能为空"))
        return
      }

      val routing = ServerProfile.fromMap(config)
      val selection = parseSelectionFromReadableMap(config)
      servers.forEach { it.validate() }

      if (VpnService.prepare(reactContext) != null) {
        rejectWithVpnError(promise, VpnError.notAuthorized())
        return
      }

      // Only Connected can be updated. Connecting and Stopping reject with their own errors, and
      // any other state, including Idle, rejects as not connected.
      val state = ServiceConstants.readState(reactContext)

      when (state) {
        "Connected" -> {
          // Read before the stop so the restart uses the options of the running session; it is
          // null if start was never called on this module instance.
          val tunConfig = lastTunConfig
          val stopIntent = Intent(reactContext, vpnServiceClass).apply {
            action = ServiceConstants.ACTION_STOP
          }
          reactContext.startService(stopIntent)
          // 此处不立即 emit——改由 onSharedPreferenceChanged 自动 emit 中间状态

          Thread {
            try {
              var stopped = false
              // Same 30 × 100 ms wait as stop, but here a service that has not stopped within
              // about three seconds causes a rejection instead of a restart.
              for (i in 0..29) {
                val currentState = ServiceConstants.readState(reactContext)
                if (currentState == "Stopped" || currentState == "Idle") {
                  stopped = true
                  break
                }
                Thread.sleep(100)
              }

              if (stopped) {
                // Runs on this background thread; startServiceWithConfig sends the start intent
                // and passes the promise on to waitForStartResult.
                startServiceWithConfig(servers, routing, selection, tunConfig, promise)
              } else {
                mainHandler.post {
                  rejectWithVpnError(promise, VpnError.fromMessage("停止超时"))
                }
              }
            } catch (e: Exception) {
              mainHandler.post {
                rejectWithVpnError(promise, VpnError.fromMessage(e.message))
              }
            }
          }.start()
        }

        "Connecting" -> {
          rejectWithVpnError(promise, VpnError.alreadyConnecting())
        }

        "Stopping" -> {
          rejectWithVpnError(promise, VpnError.stopping())
        }

        else -> {
          rejectWithVpnError(promise, VpnError.fromMessage("VPN 未连接，无法更新配置"))
        }
      }
    } catch (e: VpnError) {
      rejectWithVpnError(promise, e)
    } catch (e: Exception) {
      Log.e(NAME, "update 失败：${e.message}", e)
      rejectWithVpnError(promise, VpnError.fromMessage(e.message))
    }
  }

  /**
   * The version is sent as a double because React writable maps offer only int and double numbers.
   */
  @ReactMethod
  override fun getSessionBypassTargets(promise: Promise) {
    val snapshot = ServiceConstants.sessionBypassTargets()
    val map = Arguments.createMap()
    map.putDouble("version", snapshot.version().toDouble())
    map.putArray("domains", Arguments.fromList(snapshot.domains()))
    map.putArray("ips", Arguments.fromList(snapshot.ips()))
    promise.resolve(map)
  }

  /**
   * Entries are trimmed and blank ones dropped before being passed on; the promise resolves with
   * whatever ServiceConstants.addSessionBypass returns.
   */
  @ReactMethod
  override fun addSessionBypassTargets(domains: ReadableArray, ips: ReadableArray, promise: Promise) {
    try {
      promise.resolve(ServiceConstants.addSessionBypass(
        readableArrayToStringList(domains),
        readableArrayToStringList(ips)
      ))
    } catch (e: Exception) {
      Log.e(NAME, "addSessionBypassTargets 失败：${e.message}", e)
      rejectWithVpnError(promise, VpnError.fromMessage(e.message))
    }
  }

  @ReactMethod
  override fun clearSessionBypassTargets(promise: Promise) {
    try {
      promise.resolve(ServiceConstants.clearSessionBypass())
    } catch (e: Exception) {
      Log.e(NAME, "clearSessionBypassTargets 失败：${e.message}", e)
      rejectWithVpnError(promise, VpnError.fromMessage(e.message))
    }
  }

  /**
   * Resolves null both when no status file exists and when reading or converting it fails, so
   * callers cannot tell the two cases apart.
   */
  @ReactMethod
  override fun getConnectivityStatus(promise: Promise) {
    try {
      val json = readConnectivityStatus()
      if (json == null) {
        promise.resolve(null)
        return
      }

      val result = Arguments.createMap()
      result.putString("state", json.optString("state", "unknown"))
      result.putString("url", json.optString("url", ""))

      // Numeric fields are copied only when present. consecutive_failures is always sent and
      // defaults to 0.
      if (json.has("status_code")) {
        result.putDouble("status_code", json.optDouble("status_code"))
      }
      if (json.has("latency_ms")) {
        result.putDouble("latency_ms", json.optDouble("latency_ms"))
      }
      if (json.has("last_checked_at")) {
        result.putDouble("last_checked_at", json.optDouble("last_checked_at"))
      }
      if (json.has("last_error")) {
        val lastError = json.optString("last_error", "")
        if (lastError.isNotEmpty()) {
          result.putString("last_error", lastError)
        }
      }
      result.putDouble("consecutive_failures", json.optDouble("consecutive_failures", 0.0))

      promise.resolve(result)
    } catch (e: Exception) {
      Log.e(NAME, "获取连通性状态失败：${e.message}")
      promise.resolve(null)
    }
  }

  /**
   * Any Throwable, not just an Exception, falls back to supported false with mode unknown.
   */
  @ReactMethod
  override fun getPrivateDnsStatus(promise: Promise) {
    try {
      promise.resolve(PrivateDnsHelper.queryStatus(reactContext))
    } catch (_: Throwable) {
      val result = Arguments.createMap()
      result.putBoolean("supported", false)
      result.putString("mode", "unknown")
      promise.resolve(result)
    }
  }

  @ReactMethod
  override fun openPrivateDnsSettings(promise: Promise) {
    promise.resolve(PrivateDnsHelper.openSettings(reactContext))
  }

  /**
   * Restarts instead of stacking: the old runnable is cancelled before a new one is scheduled. The
   * interval is truncated to whole milliseconds and raised to at least 500, so 200.7 becomes 500
   * and 1500.9 becomes 1500. The first update fires after one interval, not immediately.
   */
  @ReactMethod
  override fun startTrafficMonitor(updateIntervalMs: Double, promise: Promise) {
    try {
      stopTrafficMonitorInternal()

      ensureTrafficMonitor()
      val interval = updateIntervalMs.toLong().coerceAtLeast(500)
      isTrafficMonitoringEnabled = true

      val runnable = object : Runnable {
        override fun run() {
          // This check stops a run that was already queued when stopTrafficMonitorInternal removed
          // the callbacks, or that a later start replaced.
          if (!isTrafficMonitoringEnabled || trafficUpdateRunnable !== this) return
          emitTrafficUpdate()
          // Each run reschedules itself, so updates continue until the flag is cleared or the
          // runnable is replaced.
          mainHandler.postDelayed(this, interval)
        }
      }

      trafficUpdateRunnable = runnable
      mainHandler.postDelayed(runnable, interval)

      Log.d(NAME, "流量监控已启动，间隔: ${interval}ms")
      promise.resolve(true)
    } catch (e: Exception) {
      Log.e(NAME, "启动流量监控失败：${e.message}")
      promise.resolve(false)
    }
  }

  @ReactMethod
  override fun stopTrafficMonitor(promise: Promise) {
    stopTrafficMonitorInternal()
    promise.resolve(true)
  }

  /**
   * Creates the monitor on demand, so stats can be read without starting periodic updates. Any
   * failure resolves all four values as zero.
   */
  @ReactMethod
  override fun getTrafficStats(promise: Promise) {
    try {
      ensureTrafficMonitor()

      val totals = trafficMonitor?.totals()
      val speed = trafficMonitor?.speed()

      val result = Arguments.createMap()
      result.putDouble("tx", (totals?.tx() ?: 0L).toDouble())
      result.putDouble("rx", (totals?.rx() ?: 0L).toDouble())
      result.putDouble("txSpeed", (speed?.tx() ?: 0L).toDouble())
      result.putDouble("rxSpeed", (speed?.rx() ?: 0L).toDouble())
      promise.resolve(result)
    } catch (e: Exception) {
      Log.e(NAME, "获取流量统计失败：${e.message}")
      val result = Arguments.createMap()
      result.putDouble("tx", 0.0)
      result.putDouble("rx", 0.0)
      result.putDouble("txSpeed", 0.0)
      result.putDouble("rxSpeed", 0.0)
      promise.resolve(result)
    }
  }

  /**
   * Empty; events are emitted through RCTDeviceEventEmitter no matter how many JavaScript
   * listeners exist.
   */
  @ReactMethod
  override fun addListener(eventName: String) {
  }

  @ReactMethod
  override fun removeListeners(count: Double) {
  }

  // ========== ActivityEventListener ==========

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // Results with other request codes, or results that arrive when no prepare promise is pending,
    // are ignored.
    if (requestCode == REQUEST_CODE_PREPARE_VPN) {
      preparePromise?.let { pending ->
        preparePromise = null
        // Any result code other than RESULT_OK, including a cancelled dialog, counts as denied.
        val authorized = resultCode == Activity.RESULT_OK
        Log.i(NAME, "VPN 授权结果：$authorized")
        pending.resolve(makePrepareObservation(if (authorized) "granted" else "denied"))
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    // no-op
  }

  // ========== LifecycleEventListener ==========

  override fun onHostResume() {
    // onHostDestroy unregisters; a host that comes back gets state events again.
    sharedPrefs?.registerOnSharedPreferenceChangeListener(this)
    // Emits the current state at once, so a resumed host catches up on changes made while no
    // listener was registered.
    checkAndEmitState()
  }

  override fun onHostPause() {
    // no-op
  }

  /**
   * Stops listening and cancels the traffic runnable; nothing is sent to the VPN service.
   */
  override fun onHostDestroy() {
    sharedPrefs?.unregisterOnSharedPreferenceChangeListener(this)
    stopTrafficMonitorInternal()
  }

  // ========== OnSharedPreferenceChangeListener ==========

  override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
    // Only the state key triggers an emit; writes to other keys, such as the error key, are
    // ignored here.
    if (key == KEY_STATE) {
      checkAndEmitState()
    }
  }

  // ========== 内部方法 ==========

  private fun checkAndEmitState() {
    emitStateChange(ServiceConstants.readState(reactContext))
  }

  /**
   * 统一状态转换入口。
   *
   * 计算逻辑委托 [StateTransitionPolicy.resolveForeground]。
   */
  private fun emitStateChange(state: String) {
    // The decision depends on the raw state, the connectivity file, the attempt start time and the
    // last emitted state; this method only carries it out.
    val decision = StateTransitionPolicy.resolveForeground(
      RawState.parse(state),
      currentConnectivitySnapshot(),
      currentConnectAttemptStartedAtMs,
      lastEmittedVpnState
    )

    if (!decision.shouldEmit) return

    val newVisible = decision.emitVisible
    // Recorded before the event is posted, so a second call made before the post runs is compared
    // against this new value.
    lastEmittedVpnState = newVisible

    if (decision.resetConnectAttempt) currentConnectAttemptStartedAtMs = 0L

    // The notification is toggled on the calling thread, ahead of the posted JavaScript event.
    when (decision.notificationAction) {
      StateAction.ENABLE -> NotificationController.startForeground(51080)
      StateAction.DISABLE -> NotificationController.cancel()
      StateAction.NONE -> {}
    }

    // currentServerHost is read when the post runs, not when the decision was made.
    mainHandler.post {
      try {
        val status = when (newVisible) {
          VisibleVpnState.CONNECTED -> VpnStatus.connected(currentServerHost ?: "unknown")
          VisibleVpnState.CONNECTING -> VpnStatus.connecting(currentServerHost)
          VisibleVpnState.DISCONNECTING -> VpnStatus.disconnecting(currentServerHost)
          else -> VpnStatus.disconnected()
        }

        // Same shape as the promise result built by resolveWithVpnStatus, so listeners and status
        // callers parse one format.
        val eventData = Arguments.createMap().apply {
          putString("state", status.state.wireName())
          if (status.error != null) putString("error", status.error)
          status.connectedAt?.let { putDouble("connectedAt", it.toDouble()) }
          if (status.serverHost != null) putString("serverHost", status.serverHost)
        }

        reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit(EVENT_STATUS_CHANGE, eventData)

        Log.d(NAME, "状态变化事件已发送：${status.state.wireName()}")
      } catch (e: Exception) {
        Log.e(NAME, "发送状态变化事件失败：${e.message}")
      }
    }
  }

  /**
   * Reads whatever the monitor holds. Until ensureTrafficMonitor has run, every field is zero.
   */
  private fun emitTrafficUpdate() {
    try {
      val totals = trafficMonitor?.totals()
      val speed = trafficMonitor?.speed()

      val eventData = Arguments.createMap().apply {
        putDouble("tx", (totals?.tx() ?: 0L).toDouble())
        putDouble("rx", (totals?.rx() ?: 0L).toDouble())
        putDouble("txSpeed", (speed?.tx() ?: 0L).toDouble())
        putDouble("rxSpeed", (speed?.rx() ?: 0L).toDouble())
      }

      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(EVENT_TRAFFIC_UPDATE, eventData)
    } catch (e: Exception) {
      Log.e(NAME, "发送流量更新事件失败：${e.message}")
    }
  }

  private fun currentRawState(): RawState =
    RawState.parse(ServiceConstants.readState(reactContext))

  private fun currentConnectivitySnapshot(): ConnectivitySnapshot =
    VpnStateResolver.snapshot(readConnectivityStatus())

  /**
   * The status file lives at noBackupFilesDir/shadowsocksr/sslocal-connectivity.json. A missing
   * file, blank content, a read error or invalid JSON all give null.
   */
  private fun readConnectivityStatus(): JSONObject? {
    val runtimeDir = File(reactContext.noBackupFilesDir, "shadowsocksr")
    val statusFile = File(runtimeDir, "sslocal-connectivity.json")
    if (!statusFile.exists()) return null
    return runCatching {
      val content = statusFile.readText()
      // This return leaves readConnectivityStatus itself, because runCatching is inline.
      if (content.isBlank()) return null
      JSONObject(content)
    }.getOrNull()
  }

  /**
   * Rejects with the error code as the promise code and a userInfo map holding code and message.
   * When the error has details, a details map is added that holds only their non-null fields.
   */
  private fun rejectWithVpnError(promise: Promise, error: VpnError) {
    val errorMap = Arguments.createMap().apply {
      putString("code", error.code().wireName())
      putString("message", error.message)

      error.details()?.let { d ->
        val detailsMap = Arguments.createMap().apply {
          d.field()?.let { putString("field", it) }
          d.reason()?.let { putString("reason", it) }
          d.host()?.let { putString("host", it) }
          // errno may or may not be numeric: numbers go out as doubles and anything else as its
          // string form.
          d.errno()?.let { errno ->
            when (errno) {
              is Number -> putDouble("errno", errno.toDouble())
              else -> putString("errno", errno.toString())
            }
          }
          d.port()?.let { putInt("port", it) }
          d.componentName()?.let { putString("component", it) }
          d.exitCode()?.let { putInt("exitCode", it) }
        }
        putMap("details", detailsMap)
      }
    }

    promise.reject(error.code().wireName(), error.message, errorMap)
  }

  /**
   * Clearing both the flag and the reference makes any run still queued return without emitting or
   * rescheduling, even if removeCallbacks misses it.
   */
  private fun stopTrafficMonitorInternal() {
    isTrafficMonitoringEnabled = false
    trafficUpdateRunnable?.let { mainHandler.removeCallbacks(it) }
    trafficUpdateRunnable = null
  }

  /**
   * Created once and kept for the module's lifetime; traffic updates and stats calls share it.
   */
  private fun ensureTrafficMonitor() {
    if (trafficMonitor == null) {
      trafficMonitor = TrafficMonitor()
    }
  }

  /**
   * A null array gives an empty list. Entries are trimmed and null or blank ones dropped, so ["
   * a.com ", "", null] becomes ["a.com"].
   */
  private fun readableArrayToStringList(array: ReadableArray?): List<String> {
    if (array == null) return emptyList()
    val result = ArrayList<String>(array.size())
    for (i in 0 until array.size()) {
      array.getString(i)?.trim()?.takeIf { it.isNotEmpty() }?.let { result.add(it) }
    }
    return result
  }

  /**
   * Every prepare answer uses this shape. The service and DNS-protection fields are fixed to
   * not_applicable on Android, and message is added only when given.
   */
  private fun makePrepareObservation(authorization: String, message: String? = null): WritableMap {
    return Arguments.createMap().apply {
      putString("platform", "android")
      putString("permissionState", authorization)
      putString("serviceState", "not_applicable")
      putString("windowsDnsProtection", "not_applicable")
      if (message != null) {
        putString("message", message)
      }
    }
  }

  /**
   * Optional fields are left out of the map when null instead of being sent as null.
   */
  private fun resolveWithVpnStatus(promise: Promise, status: VpnStatus) {
    val result = Arguments.createMap()
    result.putString("state", status.state.wireName())
    if (status.error != null) {
      result.putString("error", status.error)
    }
    status.connectedAt?.let {
      result.putDouble("connectedAt", it.toDouble())
    }
    if (status.serverHost != null) {
      result.putString("serverHost", status.serverHost)
    }
    promise.resolve(result)
  }

  /**
   * 轮询服务状态判断启动结果。
   */
  private fun waitForStartResult(serverHost: String, promise: Promise) {
    // Polls on a background thread for up to 200 rounds. Each round asks VpnStateResolver for a
    // decision from the raw state, connectivity, attempt start, current time and the 20000 ms
    // timeout. A round that keeps waiting sleeps 100 ms, so the loop spans about 20 seconds plus
    // read time.
    Thread {
      try {
        val timeoutMs = 20000L
        var finalStatus: VpnStatus? = null
        // Set once a Connecting or Connected state has been read, and passed to every later
        // decision.
        var connectingObserved = false

        for (i in 0 until 200) {
          val raw = currentRawState()
          val connectivity = currentConnectivitySnapshot()
          val decision = VpnStateResolver.resolveWaitDecision(
            raw,
            connectivity,
            currentConnectAttemptStartedAtMs,
            System.currentTimeMillis(),
            timeoutMs,
            connectingObserved
          )

          when (decision) {
            WaitDecision.RESOLVE_CONNECTED -> {
              finalStatus = VpnStatus.connected(serverHost)
              // Also runs a Connected event through the policy, so listeners learn of the result
              // and not only this promise.
              mainHandler.post { emitStateChange("Connected") }
              break
            }
            WaitDecision.CONTINUE_WAITING -> {
              if (raw == RawState.Connecting || raw == RawState.Connected) {
                connectingObserved = true
              }
              Thread.sleep(100)
            }
            // A failed start clears the attempt time and maps the error code the service stored
            // under KEY_ERROR to a VpnError. An unrecognised code becomes the message itself, and
            // a missing code becomes a generic start failure.
            WaitDecision.FAIL_STOPPED -> {
              // 读取 service 传回的结构化错误码
              currentConnectAttemptStartedAtMs = 0L
              val prefs = reactContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
              )
              val errorCode = prefs.getString(KEY_ERROR, null)
              mainHandler.post {
                when (errorCode) {
                  "invalid_config" -> rejectWithVpnError(promise, VpnError.invalid("unknown", "配置验证失败"))
                  "sslocal_start_failed" -> rejectWithVpnError(promise, VpnError.fromComponent("sslocal"))
                  "protect_worker_bind_failed" -> rejectWithVpnError(promise, VpnError.fromMessage("ProtectWorker 启动失败"))
                  "protect_worker_timeout" -> rejectWithVpnError(promise, VpnError.fromMessage("ProtectWorker 启动超时"))
                  "establish_failed" -> rejectWithVpnError(promise, VpnError.withMessage("VPN TUN 建立失败"))
                  "tun_fd_send_failed" -> rejectWithVpnError(promise, VpnError.fromComponent("tun"))
                  "process_fatal" -> rejectWithVpnError(promise, VpnError.fromComponent("sslocal"))
                  else -> rejectWithVpnError(promise, VpnError.fromMessage(errorCode ?: "启动失败"))
                }
              }
              // Returns from the thread so the timeout settlement below does not also run for this
              // promise.
              return@Thread
            }
            // Leaves finalStatus null, which the settlement below turns into a rejection naming 20
            // s. The same happens when all 200 rounds pass without a final decision.
            WaitDecision.TIMEOUT -> break
          }
        }

        mainHandler.post {
          val result = finalStatus
          if (result != null) {
            resolveWithVpnStatus(promise, result)
          } else {
            rejectWithVpnError(promise, VpnError.fromMessage("启动超时(${timeoutMs / 1000}s)"))
          }
        }
      } catch (e: Exception) {
        mainHandler.post {
          rejectWithVpnError(promise, VpnError.fromMessage(e.message))
        }
      }
    }.start()
  }

  /**
   * 发送 Start 指令到 VPN service 并等待启动结果。
   */
  private fun startServiceWithConfig(
    servers: List<ServerProfile>,
    routing: ServerProfile,
    selection: Selection?,
    tunConfig: TunConfig?,
    promise: Promise
  ) {
    // servers is never empty here, because both callers pass a list from
    // parseServersFromReadableMap. Its first entry supplies the host shown in status.
    val firstServer = servers.first()
    currentServerHost = firstServer.host()

    val configObj = buildConfigJson(servers, routing, selection, tunConfig)

    val serversCount = servers.size
    val uot = firstServer.uot()?.mode ?: "null"
    val blockQuic = routing.blockQuic() == true
    val preconnectEnabled = selection?.preconnect?.enabled

    val routingNode = routing.routing()
    val geoData = routingNode?.geoData
    // Used only in the summary log, where the literal "null" marks an absent value.
    var geositePath = geoData?.geositePath ?: "null"
    var geoipPath = geoData?.geoipPath ?: "null"

    // Read back from the built JSON, so the log shows what the service will receive next to what
    // was parsed.
    val blockQuicJson = configObj.optBoolean("blockQuic", false)
    val selectionJson = configObj.optJSONObject("selection")
    val preconnectJson = selectionJson?.optJSONObject("preconnect")?.toString() ?: "null"

    Log.i(NAME, "原生层配置摘要: servers=$serversCount uotMode=$uot blockQuic=$blockQuic preconnectEnabled=$preconnectEnabled geositePath=$geositePath geoipPath=$geoipPath json.blockQuic=$blockQuicJson json.preconnect=$preconnectJson")

    val startIntent = Intent(reactContext, vpnServiceClass).apply {
      action = ServiceConstants.ACTION_START
      putExtra("configJson", configObj.toString())
    }

    // On Android O and later the start goes through startForegroundService, which requires the
    // service to enter the foreground shortly after it starts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      reactContext.startForegroundService(startIntent)
    } else {
      reactContext.startService(startIntent)
    }

    // The attempt time is stamped after the intent is sent and before polling begins, so the first
    // wait decision already sees it.
    Log.i(NAME, "已发送启动服务指令")

    // 记录本次连接尝试的开始时间，供状态判定使用
    currentConnectAttemptStartedAtMs = System.currentTimeMillis()

    // 等待启动结果（100ms × 200）
    waitForStartResult(firstServer.host(), promise)
  }

  /**
   * Loads the service class by name and checks that it extends Service. If loading or that check
   * fails, a warning is logged and ServiceConstants is used instead.
   */
  private fun resolveVpnServiceClass(): Class<out Service> {
    val className = "com.norrozo.wufu.runtime.YijianlianVpnService"
    if (className.isBlank()) {
      return ServiceConstants::class.java
    }

    return runCatching {
      val loaded = Class.forName(className)
      require(Service::class.java.isAssignableFrom(loaded)) {
        "configured service is not android.app.Service: $className"
      }
      @Suppress("UNCHECKED_CAST")
      loaded as Class<out Service>
    }.getOrElse { error ->
      Log.w(NAME, "vpn service class 无法加载，回退默认实现: ${error.message}")
      ServiceConstants::class.java
    }
  }

  companion object {
    const val NAME = "ProxyEngine"
    private const val PREFS_NAME = "rn_shadowsocksr_new"
    /**
     * Used both to launch the consent dialog and to recognise its result in onActivityResult.
     */
    private const val REQUEST_CODE_PREPARE_VPN = 4243
    private const val EVENT_STATUS_CHANGE = "onStatusChange"
    private const val EVENT_TRAFFIC_UPDATE = "onTrafficUpdate"
    /**
     * KEY_ERROR holds the failure code read after a failed start; KEY_STATE is the key whose
     * changes trigger state events.
     */
    private const val KEY_ERROR = "error"
    private const val KEY_STATE = "state"
  }
}
