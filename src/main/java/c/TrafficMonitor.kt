package c

import app.vpn.LocalStatWorker

/** Traffic totals sslocal reports to the stat worker, and the speed since the previous reading. */
class TrafficMonitor {
    class Traffic(private val tx: Long, private val rx: Long) {
        fun tx(): Long = tx
        fun rx(): Long = rx
    }

    private var lastTx = LocalStatWorker.txTotal
    private var lastRx = LocalStatWorker.rxTotal
    private var lastAtMs = System.currentTimeMillis()
    private var lastSpeed = Traffic(0, 0)

    fun totals(): Traffic = Traffic(LocalStatWorker.txTotal, LocalStatWorker.rxTotal)

    /** Bytes per second over the time since the previous call; totals that went down count as a new session. */
    @Synchronized
    fun speed(): Traffic {
        val now = System.currentTimeMillis()
        val tx = LocalStatWorker.txTotal
        val rx = LocalStatWorker.rxTotal
        val elapsed = now - lastAtMs
        if (elapsed > 0) {
            lastSpeed = Traffic(
                (tx - lastTx).coerceAtLeast(0) * 1000 / elapsed,
                (rx - lastRx).coerceAtLeast(0) * 1000 / elapsed
            )
        }
        lastTx = tx
        lastRx = rx
        lastAtMs = now
        return lastSpeed
    }
}
