/*
 * Reports the runtime's traffic counters to the host. queryStats answers once. startMonitor
 * schedules a tick that reposts itself on the main handler and emits the same stats map as an
 * event. drain resolves the per-user counts from the native bridge. The runnable field marks the
 * one live tick, and stop removes and clears it, so each start replaces any earlier monitor.
 */
package common

import android.os.Handler
import android.util.Log
import c.TrafficMonitor
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.solberel.app.proxyruntime.bg.ProxyNativeBridge
import org.json.JSONObject

/** Traffic totals and speed on request and, while the monitor runs, as events at a fixed interval. */
class TrafficReporter(
  private val context: ReactContext,
  private val mainHandler: Handler,
  private val eventName: String,
  private val logTag: String
) {
  private val monitor by lazy { TrafficMonitor() }
  @Volatile private var runnable: Runnable? = null

  /** Intervals under 500 ms become 500 ms; the first event comes one interval after the start. */
  fun startMonitor(intervalMs: Double, promise: Promise) {
    stop()
    // Fractions are truncated first, so 200.9 becomes 200 and then 500.
    val interval = intervalMs.toLong().coerceAtLeast(500)
    val tick = object : Runnable {
      override fun run() {
        // A tick that is no longer the current runnable returns without reposting, so a tick
        // already queued when stop or a new start ran ends the old loop.
        if (runnable !== this) return
        try {
          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, stats())
        } catch (e: Exception) {
          Log.e(logTag, "traffic event: ${e.message}")
        }
        mainHandler.postDelayed(this, interval)
      }
    }
    runnable = tick
    mainHandler.postDelayed(tick, interval)
    promise.resolve(true)
  }

  fun stopMonitor(promise: Promise) {
    stop()
    promise.resolve(true)
  }

  fun queryStats(promise: Promise) = promise.resolve(stats())

  /** The per-user traffic the runtime counted since the last drain. */
  fun drain(promise: Promise) = promise.resolve(ResultMaps.toWritableMap(JSONObject(ProxyNativeBridge.instance.drainUserTraffic())))

  fun release() = stop()

  private fun stop() {
    runnable?.let { mainHandler.removeCallbacks(it) }
    runnable = null
  }

  private fun stats(): WritableMap {
    val totals = monitor.totals()
    val speed = monitor.speed()
    return Arguments.createMap().apply {
      putDouble("tx", totals.tx().toDouble())
      putDouble("rx", totals.rx().toDouble())
      putDouble("txSpeed", speed.tx().toDouble())
      putDouble("rxSpeed", speed.rx().toDouble())
    }
  }
}
