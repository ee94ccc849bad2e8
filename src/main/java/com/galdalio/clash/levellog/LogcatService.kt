/*
 * Android service that binds to RemoteService as soon as it is created. Once connected, it
 * registers a log observer on the remote clash interface and forwards each log message to AppLog
 * from an IO coroutine. A null or dead binder, a disconnect, or the end of that coroutine makes
 * the service stop itself. The service is its own coroutine scope, backed by scope. onDestroy
 * cancels that scope, which ends the receive loop and runs its cleanup.
 */
package com.galdalio.clash.levellog

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.IInterface
import android.util.Log

import androidx.annotation.RequiresApi

import com.cncat.vpn.common.util.intent
import com.cncat.vpn.core.model.LogMessage
import com.cncat.vpn.service.RemoteService
import com.cncat.vpn.service.remote.IRemoteService
import com.cncat.vpn.service.remote.unwrap

import java.io.IOException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogcatService : Service(), CoroutineScope, IInterface {
    /**
     * The Job inside this scope is what cancel() in onDestroy cancels, taking down every coroutine
     * started by launch here.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val connection = object : ServiceConnection {
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.i("LogcatServiceConnect", "onServiceConnected::" + name)
            // A null binder leaves nothing to observe, so the service shuts down right away.
            when (service) {
                null -> stopSelf()
                else -> startObserver(service)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i("LogcatServiceClose", "onServiceDisconnected::" + name)
            stopSelf()
        }
    }

    private fun startObserver(binder: IBinder) {
        // Checks the binder before launching, so no coroutine starts against a process that has
        // already died.
        if (!binder.isBinderAlive) {
            this@LogcatService.stopSelf()
            return
        }
        launch(Dispatchers.IO) {
            val service = binder.unwrap(IRemoteService::class)
            // 获取日志
            val clash = service.clash()
            // Buffers up to 129 messages that LogObserver has received but this loop has not yet
            // read.
            val input = Channel<LogMessage>(capacity = 129)
            try {

                clash.setLogObserver(LogObserver(input))

                // receive suspends until a message arrives. Cancellation throws
                // CancellationException here, which the IOException catch does not handle, so
                // control goes straight to finally.
                while (isActive) {
                    val msg = input.receive()
                    AppLog.i("LogcatServiceMsg","core msg===>"+msg)
                }
            } catch (e: IOException) {
                Log.e("Write log file: $e", e.toString())
            } finally {
                // NonCancellable lets this cleanup suspend and finish even though the coroutine is
                // already cancelled.
                withContext(NonCancellable) {
                    // Clears the remote observer only while the remote process is still alive.
                    if (binder.isBinderAlive) {
                        clash.setLogObserver(null)
                    }
                    this@LogcatService.stopSelf()
                }
            }
        }
    }

    /**
     * Each call builds a new Binder. Its queryLocalInterface returns this service instance to
     * in-process callers.
     */
    override fun asBinder(): IBinder = object : Binder() {
            override fun queryLocalInterface(descriptor: String): IInterface =
                this@LogcatService
    }

    override fun onBind(intent: Intent?): IBinder = asBinder()

    override fun onCreate() {
        super.onCreate()
        bindService(RemoteService::class.intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // Cancels the observer coroutine before the connection is unbound.
        cancel()
        unbindService(connection)
        stopSelf()
        super.onDestroy()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

}
