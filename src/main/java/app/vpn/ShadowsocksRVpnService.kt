/*
 * Runs a VPN service that starts an in-process sslocal native runtime, builds a TUN interface and
 * hands the TUN descriptor to that runtime over a filesystem local socket. For a start request,
 * the JSON in the intent is parsed, and startSslocal then brings up, in order: a raw-socket
 * resolver, the socket-protect worker, the stats worker, the native runtime on an IO thread, the
 * TUN, the fd handoff, and finally the DNS worker. Progress and failures are published as a state
 * string plus an error code in shared preferences. readState corrects that state when no service
 * instance exists. stopVpn tears everything down and is reached from disconnect, revoke, destroy,
 * the runtime watcher and every start step that fails after config validation.
 */
package app.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.elroro.proxyruntime.bg.SsLocalNativeBridge
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * ShadowsocksR VPN Service 主类
 *
 * 负责：
 * - VPN 服务生命周期管理
 * - 前台通知
 * - 按应用规则配置
 * - TUN 设备建立与 fd 交付
 */
abstract class ShadowsocksRVpnService : VpnService() {

    /**
     * Code launched here runs on the main thread, and blocking native and socket calls switch to
     * Dispatchers.IO. SupervisorJob keeps one failed child, such as the async native start, from
     * cancelling the others. onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** 当前配置 */
    private var config: VpnConfig? = null

    /** TUN 设备文件描述符 */
    private var tunDescriptor: ParcelFileDescriptor? = null

    /** 进程内统计工作线程 */
    private var statWorker: LocalStatWorker? = null

    /** 进程内 Shadowsocks 运行配置 */
    private var sslocalRuntime: SslocalConfigBuilder? = null

    /** 当前应用原始 socket 解析器 */
    private var rawResolver: NetworkMonitor? = null

    /** ProtectWorker：JNI 内部 socket protect 调用 */
    private var protectWorker: ProtectWorker? = null

    /** 进程内 DNS 工作线程 */
    private var dnsWorker: LocalDnsWorker? = null

    /** 进程内 sslocal 运行异常观察任务 */
    private var runtimeJob: Job? = null

    /** 连接锁，防止并发 connect */
    private val stateLock = Any()

    /** 是否已启动前台通知 */
    @Volatile
    private var foreground = false

    /** 是否正在启动中 */
    @Volatile
    private var starting = false

    /** ConnectivityManager 延迟获取，onCreate 后可用 */
    private val connectivityManager by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Process-wide state. running and instance are volatile, so readers on any thread see the
     * latest write. instance is set in onCreate and cleared in onDestroy, and readState relies on
     * it to spot a stale saved state.
     */
    companion object {
        private const val TAG = "ShadowsocksRVpnService"

        /** Action：连接 VPN */
        const val ACTION_CONNECT = "com.cncat.vpn.runtime.action.CONNECT"

        /** Action：断开 VPN */
        const val ACTION_DISCONNECT = "com.cncat.vpn.runtime.action.DISCONNECT"

        /** VPN 是否在运行 */
        @Volatile
        private var running = false

        /** 当前服务实例引用 */
        @Volatile
        private var instance: ShadowsocksRVpnService? = null

        /** 设置运行状态 */
        fun setRunning(running: Boolean) {
            // Set to true by applyPerAppRules once this app's own package is excluded, which
            // happens before the TUN is established. Set to false by stopVpn or when that
            // exclusion fails.
            this.running = running
        }

        /** 查询 VPN 是否在运行 */
        fun isRunning(): Boolean = running

        /** 获取当前服务实例 */
        fun getInstance(): ShadowsocksRVpnService? = instance

        private fun logInfo(message: String) {
            Log.i(TAG, message)
        }

        private fun logWarn(message: String) {
            Log.w(TAG, message)
        }

        /** 保存状态 */
        fun saveState(context: Context, state: String, error: String?) {
            // apply writes to disk asynchronously, but the new values are visible to later reads
            // in this process at once, which stopVpn's readState check depends on. A null error is
            // stored as an empty string.
            context.getSharedPreferences(
                "rn_shadowsocksr_new", Context.MODE_PRIVATE
            )
                .edit()
                .putString("state", state)
                .putString("error", error ?: "")
                .apply()
        }

        /**
         * 读取当前保存的状态。
         *
         * 当服务没有运行时返回「Stopped」，避免误报。
         */
        fun readState(context: Context): String {
            var state = context.getSharedPreferences(
                "rn_shadowsocksr_new", Context.MODE_PRIVATE
            )
                .getString("state", "Stopped") ?: "Stopped"
            // Example: preferences still say Connected but no service instance exists. The stored
            // value is then rewritten to Stopped with an empty error, and Stopped is returned. Any
            // other stored value, including an unknown one, is returned unchanged.
            if ((state == "Connecting" || state == "Connected")
                && getInstance() == null
            ) {
                saveState(context, "Stopped", null)
                state = "Stopped"
            }
            return state
        }
    }

    /**
     * Runs before the first onStartCommand. The notification therefore first shows default texts,
     * and the saved state is reset to Stopped. The service is also registered with
     * VpnServiceHolder and NetworkBridge.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        startForegroundNotification(config = AndroidConfig())
        saveState(this, "Stopped", null)
        VpnServiceHolder.set(this)
        NetworkBridge.attach(this)
    }

    /**
     * stopVpn runs before scope.cancel, so the workers' stop calls still receive a live scope.
     * instance is cleared only afterwards, so readState inside stopVpn still sees an instance.
     */
    override fun onDestroy() {
        stopVpn()
        instance = null
        VpnServiceHolder.set(null)
        scope.cancel()
        super.onDestroy()
    }
    override fun onRevoke() {
        // VPN 权限被撤销（如用户从系统 VPN 设置中移除）
        stopVpn()
        super.onRevoke()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A disconnect request only tears down and returns START_NOT_STICKY. Any other action, or
        // no action at all, is treated as a connect.
        if (intent?.action == ACTION_DISCONNECT) {
            stopVpn()
            return START_NOT_STICKY
        }

        // A null intent, as on a sticky restart, and JSON that fails to parse both end up as an
        // empty JSON object here. A missing android section falls back to AndroidConfig().
        val configJson = intent?.getStringExtra("configJson") ?: "{}"
        val json = runCatching { JSONObject(configJson) }.getOrDefault(JSONObject())
        val androidConfig = json.optJSONObject("android")?.let { AndroidConfig.fromJson(it) }
            ?: AndroidConfig()
        // Shown before the duplicate-start check below, so even an ignored request updates the
        // notification texts.
        startForegroundNotification(androidConfig)

        // starting is checked and set under stateLock, so two quick connect requests cannot both
        // launch startSslocal. The second one returns START_STICKY and does nothing else.
        synchronized(stateLock) {
            if (starting) {
                Log.w(TAG, "启动请求被忽略：已有启动流程进行中")
                return START_STICKY
            }
            starting = true
        }
        // The finally block clears starting on success, failure and cancellation alike, so a later
        // connect request is accepted.
        scope.launch {
            try {
                startSslocal(configJson)
            } finally {
                synchronized(stateLock) {
                    starting = false
                }
            }
        }
        return START_STICKY
    }

    /**
     * 启动 sslocal 进程内运行环境
     *
     * @param configJson VPN 配置 JSON 字符串
     */
    @Suppress("LongMethod", "ReturnCount")
    private suspend fun startSslocal(configJson: String) {
        // 如果已经在运行，直接返回成功
        if (tunDescriptor != null) {
            // A TUN left from an earlier start short-circuits the request: Connected is saved
            // again and nothing is rebuilt.
            saveState(
                this,
                "Connected",
                null
            )
            return
        }

        // 解析配置
        val parsed = runCatching { JSONObject(configJson) }.getOrDefault(JSONObject())
        val vpnConfig = VpnConfig.fromJson(parsed)
        config = vpnConfig

        // 前置校验：验证配置完整性
        try {
            // An empty profile list, or any profile whose validate throws
            // IllegalArgumentException, ends here with invalid_config. This path calls stopSelf
            // directly rather than stopVpn, because no worker or runtime has been started yet.
            require(vpnConfig.profiles.isNotEmpty()) { "profiles 不能为空" }
            vpnConfig.profiles.forEach { it.validate() }
        } catch (t: IllegalArgumentException) {
            Log.e(TAG, "配置验证失败：${t.message}")
            saveState(
                this,
                "Stopped",
                "invalid_config"
            )
            stopSelf()
            return
        }

        saveState(
            this,
            "Connecting",
            null
        )

        // 1. 检测当前应用原始解析器，供 DNS 查询复用
        createRawResolver()

        // 2. 初始化 sslocal 运行配置
        val builder = SslocalConfigBuilder(this, vpnConfig)
        // Kept in a field so that stopVpn can call deleteFiles on it.
        sslocalRuntime = builder
        val configFile = builder.buildConfigJson()

        // 3. 启动 ProtectWorker
        val protectDir = File(builder.baseDir, "protect_path")
        // The worker answers requests on protectDir by calling protectSocket. It must be accepting
        // before the native runtime starts, because protectDir's path is passed to startWithConfig
        // below.
        val worker = ProtectWorker(protectDir, scope, ::protectSocket)
        protectWorker = worker
        try {
            worker.start()
        } catch (e: IOException) {
            Log.e(TAG, "ProtectWorker 启动失败：${e.message}")
            saveState(this, "Stopped", "protect_worker_bind_failed")
            stopVpn()
            return
        }
        // A false result is treated as a timeout. The elvis operator only covers a null field.
        val ready = protectWorker?.awaitAccepting() ?: false
        if (!ready) {
            Log.e(TAG, "ProtectWorker 启动超时")
            saveState(
                this,
                "Stopped",
                "protect_worker_timeout"
            )
            stopVpn()
            return
        }
        Log.i(TAG, "ProtectWorker 已准备就绪，socket 文件：${protectDir.absolutePath} 存在=${protectDir.exists()}")

        // 4. 启动进程内统计工作线程
        val statPath = builder.statPath
        val statWorker = LocalStatWorker(statPath)
        statWorker.start()
        this.statWorker = statWorker
        Log.i(TAG, "LocalStatWorker 已启动，socket 路径：${statPath.absolutePath}")

        // 5. 在后台启动 sslocal 进程内运行环境
        Log.i(TAG, "启动 sslocal JNI runtime...")
        Log.i(TAG, "sslocal 配置大小：${configFile.length} bytes")
        Log.i(TAG, "protect_path 位置：${protectDir.absolutePath}")
        // Run as async on IO so the TUN can be built and its fd sent while the native start call
        // is still in progress. The result is only awaited in step 8.
        val sslocalDeferred = scope.async(Dispatchers.IO) {
            SsLocalNativeBridge.INSTANCE.startWithConfig(
                configFile,
                protectDir.absolutePath,
                builder.statPath.absolutePath
            )
        }

        // 6. 建立 VPN 接口并交接 fd
        Log.i(TAG, "sslocal 启动中，继续建立 VPN TUN 并交接 fd...")
        // On failure, stopVpn tears down the workers started so far. The stored establish_failed
        // code survives because stopVpn keeps an existing Stopped state.
        val descriptor = establishTun(vpnConfig)
        if (descriptor == null) {
            Log.e(TAG, "建立 VPN TUN 失败")
            saveState(
                this,
                "Stopped",
                "establish_failed"
            )
            stopVpn()
            return
        } else {
            tunDescriptor = descriptor
        }

        // 7. 发送 fd 到 sslocal JNI
        val tunFdPath = builder.tunFdPath
        // sendTunFd waits for the socket file at tunFdPath to appear, then retries the handoff
        // until its deadline.
        val sendSuccess = sendTunFd(descriptor, tunFdPath)
        if (!sendSuccess) {
            Log.e(TAG, "TUN fd 交接失败")
            saveState(
                this,
                "Stopped",
                "tun_fd_send_failed"
            )
            stopVpn()
            return
        }

        // 8. 等待 sslocal JNI 启动完成
        val exitCode = try {
            // withTimeout only bounds the wait: on timeout the await is cancelled, but the
            // deferred belongs to scope and is not cancelled here. The 30 s window starts after
            // the fd handoff, which can itself take up to about 20 s.
            withTimeout(30_000) {
                sslocalDeferred.await()
            }
        } catch (e: TimeoutCancellationException) {
            // This clause sits before the generic Exception clause because
            // TimeoutCancellationException is itself an Exception. The order lets a timeout be
            // logged together with the native last error.
            val error = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.getLastError() }
            Log.e(TAG, "启动 sslocal 超时：${e.message} 错误=$error")
            saveState(
                this,
                "Stopped",
                "sslocal_start_failed"
            )
            stopVpn()
            return
        } catch (e: Exception) {
            Log.e(TAG, "启动 sslocal 失败：${e.message}", e)
            saveState(
                this,
                "Stopped",
                "sslocal_start_failed"
            )
            stopVpn()
            return
        }
        // A zero exit code alone is not enough. isRunning is checked next, so a runtime that
        // returned 0 but is no longer running is also treated as a start failure.
        if (exitCode != 0) {
            val error = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.getLastError() }
            Log.e(TAG, "启动 sslocal 失败：返回码=$exitCode 错误=$error")
            saveState(
                this,
                "Stopped",
                "sslocal_start_failed"
            )
            stopVpn()
            return
        }
        val runtimeRunning = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.isRunning() }
        if (!runtimeRunning) {
            val error = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.getLastError() }
            Log.e(TAG, "启动 sslocal 失败：runtime 未运行 错误=$error")
            saveState(
                this,
                "Stopped",
                "sslocal_start_failed"
            )
            stopVpn()
            return
        }
        val sslocalVersion = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.getVersion() }

        Log.i(TAG, "sslocal JNI runtime 已启动，版本=$sslocalVersion")
        // The watcher starts only after the runtime is confirmed running, so its first failed poll
        // means the runtime stopped after a successful start.
        watchSslocalRuntime()

        // 9. 启动进程内 DNS 工作线程
        val dnsPath = builder.localDnsPath
        // DNS queries the worker receives are answered by resolveRaw over the underlying network,
        // using the resolver created in step 1.
        val dnsWorker = LocalDnsWorker(dnsPath, ::resolveRaw)
        dnsWorker.start()
        this.dnsWorker = dnsWorker
        Log.i(TAG, "LocalDnsWorker 已启动，socket 路径：${dnsPath.absolutePath}")

        // 10. 保存状态
        saveState(
            this,
            "Connected",
            null
        )
        Log.i(TAG, "VPN 连接成功 (local-tun)")
    }

    /**
     * 建立 VPN TUN 接口
     *
     * @param vpnConfig VPN 配置
     * @return TUN 设备文件描述符，失败返回 null
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun establishTun(vpnConfig: VpnConfig): ParcelFileDescriptor? {
        val builder = Builder()
        builder.setBlocking(false)
        builder.setMtu(vpnConfig.mtu)

        // Addresses and routes come from a fixed default plan, not from vpnConfig. Only the MTU,
        // the per-app rules and the session name are taken from the config.
        val tun = DualStackTunPlan.defaultPlan()
        tun.addresses.forEach { builder.addAddress(it.address, it.prefixLength) }
        tun.routes.forEach { builder.addRoute(it.address, it.prefixLength) }
        // A fixed DNS server address is advertised on the tunnel, independent of the config.
        builder.addDnsServer("8.8.8.8")

        // 设置按应用规则
        applyPerAppRules(builder, vpnConfig.perApp)

        builder.setSession(vpnConfig.android.sessionName)

        // establish returns null when the app has not been prepared for VPN use, and that null is
        // returned unchanged. Exceptions from establish are logged and also become null.
        return try {
            withContext(Dispatchers.IO) {
                builder.establish()
            }
        } catch (e: Exception) {
            Log.e(TAG, "建立 TUN 失败：${e.message}", e)
            null
        }
    }

    /**
     * 停止 VPN 服务
     */
    private fun stopVpn() {
        // Tear-down order is: notification and state first, then stopSelf, then resources. stopVpn
        // can run more than once, for example after a failed start and again from onDestroy. Later
        // runs find the fields null and skip them, though each run starts a new stop thread.
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        foreground = false
        setRunning(false)
        // A failed start has already stored Stopped with its error code; that code is kept for the
        // module to read.
        if (readState(this) != "Stopped") {
            saveState(
                this,
                "Stopped",
                null
            )
        }
        stopSelf()

        // 清理所有资源
        runtimeJob?.cancel()
        // The watcher is cancelled before the native runtime is stopped, so a deliberate stop is
        // not reported as process_fatal.
        runtimeJob = null

        // 在后台线程停止 sslocal runtime
        Thread({ stopSslocalBlocking() }, "sslocal-stop").start()

        // The native stop runs on its own thread so this method, usually called on the main
        // thread, does not block. The workers below are stopped without waiting for it.
        dnsWorker?.stop(scope)
        dnsWorker = null
        statWorker?.stop(scope)
        statWorker = null
        SessionState.clear()
        protectWorker?.stop()
        protectWorker = null
        releaseRawResolver()
        // Closing the descriptor returned by establish takes the VPN interface down. runCatching
        // keeps a failing close from skipping the remaining cleanup.
        runCatching { tunDescriptor?.close() }
        tunDescriptor = null
        sslocalRuntime?.deleteFiles()
        sslocalRuntime = null
        config = null
    }

    /**
     * 发送 TUN fd 给进程内 sslocal runtime。
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun sendTunFd(
        descriptor: ParcelFileDescriptor,
        socketPath: File,
        timeoutMs: Long = 10_000L
    ): Boolean {
        // 先等待 socket 文件出现，确保 sslocal 已就绪
        val fileDeadline = System.currentTimeMillis() + timeoutMs
        // Polls every 20 ms. If the file is still missing after timeoutMs, the loop falls through
        // and the send loop below still tries.
        while (!socketPath.exists() && System.currentTimeMillis() - fileDeadline < 0) {
            delay(20)
        }

        // 尝试发送 fd
        val deadline = System.currentTimeMillis() + timeoutMs
        // A fresh deadline starts here. With the default, the worst case is about 10 s waiting for
        // the file plus 10 s of send attempts, with a 50 ms pause after each failed attempt.
        var lastError: Exception? = null
        while (System.currentTimeMillis() < deadline) {
            try {
                // Each attempt opens a new connection, and use closes the socket on both success
                // and failure.
                LocalSocket().use { socket ->
                    socket.connect(
                        LocalSocketAddress(
                            socketPath.absolutePath,
                            LocalSocketAddress.Namespace.FILESYSTEM
                        )
                    )
                    // The descriptor is sent as ancillary data with the next write. The one-byte
                    // write that follows is what carries it.
                    socket.setFileDescriptorsForSend(arrayOf(descriptor.fileDescriptor))
                    socket.outputStream.write(1)
                    socket.outputStream.flush()
                }
                Log.i(TAG, "TUN fd 已发送: ${descriptor.fd}")
                return true
            } catch (e: Exception) {
                // Only the last failure is kept, for the log line after the deadline.
                lastError = e
            }
            delay(50)
        }
        Log.e(TAG, "TUN fd 发送失败: ${(lastError)?.message}")
        return false
    }

    /**
     * 启动前台通知
     */
    @Suppress("DEPRECATION")
    private fun startForegroundNotification(config: AndroidConfig) {
        // Called from onCreate with defaults and again on each start request. The fixed
        // notification id 1 makes each call replace the same notification.
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id updates its name instead of adding a second
            // channel, so repeated calls keep a single channel.
            val ch = NotificationChannel("shadowsocksr", config.channelName, NotificationManager.IMPORTANCE_LOW)
            nm.createNotificationChannel(ch)
        }

        // If the package has no launch activity, the notification gets no content intent.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent = launchIntent?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val notification = NotificationCompat.Builder(this, "shadowsocksr")
            .setContentTitle(config.title)
            .setContentText(config.text)
            .setSmallIcon(applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()

        // On Q and later, the foreground service type is given explicitly as special use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(1, notification)
        }
        // Read by stopVpn to decide whether stopForeground is needed.
        foreground = true
    }

    /**
     * 释放当前应用原始 socket 解析器，删除已注册的连接监听。
     */
    private fun releaseRawResolver() {
        rawResolver?.unregisterCallback()
        rawResolver = null
    }

    /**
     * 创建默认原始 socket 解析器，跟随当前应用的底层连接。
     */
    private fun createRawResolver() {
        // Returns early while a resolver exists. releaseRawResolver in stopVpn clears the field,
        // so the next start creates a fresh resolver.
        if (rawResolver != null) return
        val registrar = object : NetworkRegistrar {
            // Maps each NetworkCallback to the adapter registered for it, so unregister can pass
            // the same object back to ConnectivityManager. Unknown callbacks are ignored.
            private val callbacks = mutableMapOf<NetworkCallback, NetworkCallbackAdapter>()

            override fun currentNetwork(): Network? = connectivityManager.activeNetwork

            override fun register(callback: NetworkCallback) {
                // Inside the service this name refers to the nested adapter, which forwards only
                // availability, validated-capability and loss events.
                val adapter = NetworkCallbackAdapter(callback)
                callbacks[callback] = adapter
                // On O and later, callbacks are delivered on the main looper through the given
                // Handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    connectivityManager.registerDefaultNetworkCallback(
                        adapter,
                        Handler(mainLooper)
                    )
                } else {
                    connectivityManager.registerDefaultNetworkCallback(adapter)
                }
            }

            override fun unregister(callback: NetworkCallback) {
                val adapter = callbacks.remove(callback) ?: return
                connectivityManager.unregisterNetworkCallback(adapter)
            }
        }
        // logInfo and logWarn are passed in so the monitor logs under this service's tag.
        val resolver = NetworkMonitor(registrar, ::logInfo, ::logWarn)
        resolver.registerCallback()
        rawResolver = resolver
    }

    /**
     * 监控进程内 sslocal runtime；异常退出时停止 VPN。
     */
    private fun watchSslocalRuntime() {
        // Cancelling the previous job keeps a single watcher. It polls isRunning once per second
        // on IO, and the first false ends the loop. Cancellation during delay ends the job without
        // reporting anything.
        runtimeJob?.cancel()
        runtimeJob = scope.launch {
            while (true) {
                if (!isActive) return@launch
                delay(1_000)
                val alive = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.isRunning() }
                if (!alive) {
                    break
                }
            }
            // stopVpn keeps process_fatal because the state is already Stopped. Its cancel of
            // runtimeJob targets this job, which is already finishing.
            val error = withContext(Dispatchers.IO) { SsLocalNativeBridge.INSTANCE.getLastError() }
            Log.e(TAG, "sslocal runtime 异常退出: $error")
            saveState(this@ShadowsocksRVpnService, "Stopped", "process_fatal")
            stopVpn()
        }
    }

    /**
     * 阻塞停止 sslocal runtime。
     */
    private fun stopSslocalBlocking() {
        // The native stop's return value is logged as a code. Any exception is logged as a warning
        // and not rethrown, since nothing on this thread handles it.
        runCatching { SsLocalNativeBridge.INSTANCE.stop() }
            .onSuccess { Log.i(TAG, "sslocal 已停止，返回码=$it") }
            .onFailure { Log.w(TAG, "停止 sslocal 失败：${it.message}") }
    }

    /**
     * 通过底层网络执行一次原始查询。
     */
    private suspend fun resolveRaw(rawQuery: ByteArray): ByteArray {
        // The field is read once, so a stopVpn that clears it mid-call does not change the
        // resolver in use. With no resolver, callers get an IOException.
        val resolver = rawResolver
        if (resolver == null) {
            Log.w(TAG, "rawResolver 失败: 没有底层网络")
            throw IOException("no underlying network")
        }
        return try {
            resolver.withNetwork(rawQuery) { network, query -> RawQueryExchange.send(network, query) }
        } catch (e: TimeoutCancellationException) {
            Log.w(TAG, "rawResolver 超时: ${rawQuery.size} bytes")
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "rawResolver 异常: ${e.message}")
            throw e
        }
    }

    /**
     * 排除指定 socket 不经过 VPN（由 ProtectWorker 调用）。
     */
    private fun protectSocket(fd: Int): Boolean = protect(fd)

    /**
     * 应用当前 VPN 服务的按应用规则。
     */
    @Suppress("TooGenericExceptionCaught")
    private fun applyPerAppRules(builder: VpnService.Builder, perApp: PerAppConfig?) {
        // 始终排除当前应用，避免 VPN 环路
        try {
            // Excluding this app keeps its own traffic, including the in-process native runtime's
            // connections, out of the tunnel. The running flag records whether that exclusion
            // worked.
            builder.addDisallowedApplication(packageName)
            setRunning(true)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "排除自己包名失败：$packageName")
            setRunning(false)
        }

        // Android VpnService 在同一 Builder 中只能使用一种包规则。
        // bypass 模式排除列表内的应用，proxy 模式只允许列表内的应用。
        val currentPerApp = perApp ?: return
        // A disabled or missing per-app config leaves only the self-exclusion in place. A mode
        // other than proxy or bypass does the same.
        if (!currentPerApp.isEnabled) return
        when (currentPerApp.mode) {
            "proxy" -> currentPerApp.packages
                .filter { it != packageName }
                .forEach { packageNameToAllow ->
                    try {
                        // Each listed package is added on its own, so a missing package is logged
                        // and skipped without aborting the rest.
                        builder.addAllowedApplication(packageNameToAllow)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Log.w(TAG, "允许应用包名未找到: $packageNameToAllow")
                    }
                }

            "bypass" -> currentPerApp.packages
                .filter { it != packageName }
                .forEach { packageNameToBypass ->
                    try {
                        // This app is filtered out of the list because it was already disallowed
                        // above.
                        builder.addDisallowedApplication(packageNameToBypass)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Log.w(TAG, "排除应用包名未找到: $packageNameToBypass")
                    }
                }
        }
    }


    /**
     * Translates ConnectivityManager callbacks into the NetworkCallback interface used by the
     * registrar in createRawResolver.
     */
    private class NetworkCallbackAdapter(
        private val callback: NetworkCallback
    ) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            callback.onAvailable(network)
        }

        // A network only counts as ready once it has validated internet access.
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            // This can fire several times for one network while both capabilities hold, so onRecovered
            // may repeat and listeners must tolerate that.
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                // Updates that lack INTERNET or VALIDATED are dropped. A network that is available
                // but not yet validated therefore reaches the listener only through onAvailable.
                callback.onRecovered(network)
            }
        }

        override fun onLost(network: Network) {
            callback.onLost(network)
        }
    }

    private suspend fun networkProbeSuspend(network: Network, payload: ByteArray): Any? {
        return ProbeSocket.sendProbe(network, payload)
    }

    // Yields null when the probe does not finish within 1.5 seconds.
    private suspend fun launchProbe(network: Network, payload: ByteArray): Any? {
        // A probe that itself returns null cannot be told apart from a timeout.
        return withTimeoutOrNull(1500L) {
            networkProbeSuspend(network, payload)
        }
    }

    /**
     * This and the other bridge helpers below call the native bridge directly on the caller's
     * dispatcher, without switching to Dispatchers.IO.
     */
    private suspend fun nestedBridgeStopSuspend(): Any? {
        return SsLocalNativeBridge.INSTANCE.getLastError()
    }

    private suspend fun nestedPrepareSuspend(): Any? {
        // Wraps the runtime's isRunning result with ResultWrapper.wrap. prepareResultSuspend below
        // does the same.
        return ResultWrapper.wrap(SsLocalNativeBridge.INSTANCE.isRunning())
    }

    private suspend fun bridgeStatusSuspend(): Any? {
        return SsLocalNativeBridge.INSTANCE.getVersion()
    }

    private suspend fun bridgeStopSuspend(): Any? {
        return SsLocalNativeBridge.INSTANCE.getLastError()
    }

    private suspend fun bridgeCloseSuspend(): Any? {
        return SsLocalNativeBridge.INSTANCE.getLastError()
    }

    private suspend fun bridgeResetSuspend(): Any? {
        return SsLocalNativeBridge.INSTANCE.getLastError()
    }

    private suspend fun prepareResultSuspend(): Any? {
        return ResultWrapper.wrap(SsLocalNativeBridge.INSTANCE.isRunning())
    }

    /**
     * Invokes target and returns its result. Any exception from target propagates unchanged.
     */
    private suspend fun delegateCallSuspend(target: suspend () -> Any?): Any? {
        return target()
    }

    private suspend fun resolvePathSuspend(
        configPath: String,
        pluginArg: File,
        runtimeBuilder: SslocalConfigBuilder
    ): Any? {
        // Calls startWithConfig synchronously on the caller's dispatcher and wraps its return
        // value with ResultWrapper.wrapStart.
        return ResultWrapper.wrapStart(
            SsLocalNativeBridge.INSTANCE.startWithConfig(
                configPath,
                pluginArg.absolutePath,
                runtimeBuilder.baseDir.absolutePath
            )
        )
    }

    private suspend fun establishVpnSuspend(vpnBuilder: VpnService.Builder): ParcelFileDescriptor? {
        // Calls establish on the caller's dispatcher. A null from establish is returned as is.
        return vpnBuilder.establish()
    }
}

/**
 * Forwards every ConnectivityManager callback to a NetworkEventSink unchanged. This includes
 * blocked-status, link-property, losing and unavailable events, which the nested adapter does not
 * override. Inside ShadowsocksRVpnService, the name refers to the nested class instead.
 */
private class NetworkCallbackAdapter(
    private val delegate: NetworkEventSink
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = delegate.onAvailable(network)

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) =
        delegate.onBlockedStatusChanged(network, blocked)

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) = delegate.onCapabilitiesChanged(network, networkCapabilities)

    override fun onLinkPropertiesChanged(
        network: Network,
        linkProperties: LinkProperties
    ) = delegate.onLinkPropertiesChanged(network, linkProperties)

    override fun onLosing(network: Network, maxMsToLive: Int) =
        delegate.onLosing(network, maxMsToLive)

    override fun onLost(network: Network) = delegate.onLost(network)

    override fun onUnavailable() = delegate.onUnavailable()
}
