package com.galdalio.clash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Test helpers: drive the screens the way the user does, against the server stand-in. */
object Screens {

    /** Runs the main looper until [done] holds (the server answers on its own threads). */
    fun idleUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Opens the activity [from] started last, checking its class. */
    fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts on screen, depth first, visible views only. */
    fun texts(view: View, into: MutableList<String> = mutableListOf()): List<String> {
        if (view.visibility != View.VISIBLE) return into
        if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    /**
     * Starts a screen whose onCreate calls [path], holding the server's answer until the screen is
     * started: on a device onCreate and onStart run in one main-thread message, so no answer can
     * come between them, while Robolectric's controller runs queued work there.
     */
    fun <T : Activity> startHolding(server: AppServer, path: String, start: () -> T): T {
        val gate = CountDownLatch(1)
        lateinit var real: AppServer.Route
        real = server.route(path) { gate.await(10, TimeUnit.SECONDS); real.handle(it) }
        try {
            return start()
        } finally {
            gate.countDown()
        }
    }

    fun signedIn(token: String = "t", username: String = "13800000000") {
        MMKV.defaultMMKV().encode("token", token)
        MMKV.defaultMMKV().encode("remember_username", username)
    }
}
