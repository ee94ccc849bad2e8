/*
 * Runs a Unix-domain socket server on a filesystem path. Each client sends one byte with a file
 * descriptor attached as ancillary data. The worker passes that descriptor's integer to the
 * protector callback and replies with one status byte: 0 on success, 0xFF otherwise. start() binds
 * the socket and launches an accept loop on the given scope. Each accepted client is handled in a
 * separate supervisor scope, gated by an 8-permit semaphore. stop() clears the flag, cancels both
 * coroutine trees, closes the sockets and deletes the socket file.
 */
package app.vpn

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.util.Log
import java.io.File
import java.io.FileDescriptor
import java.lang.reflect.Method
import kotlin.io.use
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProtectWorker(
    private val sockPath: File,
    private val scope: CoroutineScope,
    private val protector: (Int) -> Boolean,
) {
    private var workJob: Job? = null
    private var socket: LocalSocket? = null

    /**
     * Written by stop() on the caller's thread and read by the accept loop on an IO thread, hence
     * volatile.
     */
    @Volatile
    private var running = false

    @Volatile
    private var accepting = false

    fun start() {
        // A leftover socket file from an earlier run would make binding the same filesystem path
        // fail, so it is removed first.
        sockPath.delete()
        running = true
        socket =
            LocalSocket().apply {
                bind(
                    LocalSocketAddress(
                        sockPath.absolutePath,
                        LocalSocketAddress.Namespace.FILESYSTEM,
                    ),
                )
            }
        // The server socket wraps the bound socket's descriptor, so both refer to one fd; stop()
        // closes both and nulls them.
        serverSocket = LocalServerSocket(socket!!.fileDescriptor)
        Log.i("ProtectWorker", "已启动，监听：${sockPath.absolutePath}")
        Log.i("ProtectWorker", "socket 文件存在：${sockPath.exists()}")
        workJob =
            scope.launch(Dispatchers.IO) {
                accepting = true
                Log.i("ProtectWorker", "accept 循环已启动，最大并发: $MAX_CONCURRENT")
                // stop() unblocks a pending accept() by closing the server socket; the resulting
                // exception is caught below and the loop exits because running is now false.
                while (running) {
                    try {
                        val client = serverSocket?.accept() ?: break
                        workerScope.launch {
                            // At most 8 clients are handled at once. Later clients wait here with
                            // their connections still open; a client cancelled by stop() before it
                            // is handled is closed on completion.
                            mutex.acquire()
                            try {
                                handleClient(client)
                            } finally {
                                mutex.release()
                            }
                        }.invokeOnCompletion { runCatching { client.close() } }
                    } catch (e: Exception) {
                        // Only unexpected errors are logged; failures caused by stop() closing the
                        // socket arrive after running is false and stay silent.
                        if (running) Log.e("ProtectWorker", "accept 错误：${e.message}")
                    }
                }
            }
    }

    fun stop() {
        running = false
        workJob?.cancel()
        workerScope.cancel()
        runCatching { serverSocket?.close() }
        runCatching { socket?.close() }
        serverSocket = null
        socket = null
        sockPath.delete()
        Log.d("ProtectWorker", "已停止")
    }

    /**
     * Polls every 10 ms until the accept coroutine sets accepting or the timeout elapses; with the
     * default 1000 ms that is about 100 checks. Returns the flag's value at exit.
     */
    suspend fun awaitAccepting(timeout: Long = 1000L): Boolean {
        val startTime = System.currentTimeMillis()
        while (!accepting && System.currentTimeMillis() - startTime < timeout) {
            delay(10)
        }
        return accepting
    }

    // 协程作用域：所有并发任务在此运行
    private val workerScope =
        CoroutineScope(
            Dispatchers.IO +
                SupervisorJob() +
                // 错误处理：捕获子协程异常
                CoroutineExceptionHandler { _, exception ->
                    Log.w("ProtectWorker", "Handler 异常: ${exception.message}")
                },
        )

    // 并发控制：最多同时处理 8 个客户端
    private val mutex = kotlinx.coroutines.sync.Semaphore(8)

    // 关闭收到的 fd，忽略错误
    private fun closeFd(fd: java.io.FileDescriptor) {
        try {
            // Closes the descriptor copy this process received from the peer, which handleClient
            // owns after reading it.
            android.system.Os.close(fd)
        } catch (e: android.system.ErrnoException) {
            // EBADF / EINVAL 可忽略（fd 已被关闭或无效）
            if (e.errno != android.system.OsConstants.EBADF &&
                e.errno != android.system.OsConstants.EINVAL
            ) {
                Log.w("ProtectWorker", "关闭收到的 fd 失败: ${e.message}")
            }
        } catch (e: Exception) {
            Log.w("ProtectWorker", "关闭收到的 fd 异常: ${e.message}")
        }
    }

    // 反射获取 FileDescriptor 的 fd 整数值
    private val intMethod: Method by lazy { FileDescriptor::class.java.getDeclaredMethod("getInt$") }

    /**
     * Yields -1 if reflection fails, which handleClient treats as failure without calling
     * protector.
     */
    private fun getFdInt(fd: FileDescriptor): Int =
        try {
            intMethod.invoke(fd) as Int
        } catch (e: Exception) {
            Log.e("ProtectWorker", "getFdInt 失败: ${e.message}")
            -1
        }

    private fun handleClient(socket: LocalSocket) {
        // 声明 received 到外层作用域，以便 finally 中使用
        var received: Array<FileDescriptor>? = null
        try {
            socket.use { client ->
                if (client.inputStream.read() == -1) return
                received = client.ancillaryFileDescriptors
                if (!received.isNullOrEmpty()) {
                    // Only the first descriptor is protected; any extra ones are still closed in
                    // finally.
                    val fd = getFdInt(received!![0])
                    val ok = fd >= 0 && protector(fd)
                    if (!ok) Log.w("ProtectWorker", "保护 fd=$fd 失败")
                    // A single status byte is the whole reply; the socket is then closed by use.
                    client.outputStream.write(if (ok) 0 else 0xFF)
                } else {
                    Log.w("ProtectWorker", "未收到 fd")
                    client.outputStream.write(0xFF)
                }
            }
        } catch (e: Exception) {
            Log.e("ProtectWorker", "处理客户端错误：${e.message}")
        } finally {
            // 使用外层 received 关闭收到的所有 fd
            received?.forEach { closeFd(it) }
        }
    }

    companion object {
        private const val MAX_CONCURRENT = 8
    }

    private var serverSocket: LocalServerSocket? = null
}
