/*
 * Serves filesystem unix sockets that sslocal connects to: the base class binds the socket file,
 * runs an accept loop in its own IO coroutine scope and gives each client a child coroutine that
 * calls the subclass's handle. The stat worker reads fixed 16-byte records and stores the latest
 * totals in companion fields that other code reads; the DNS worker answers length-prefixed DNS
 * messages through a suspend resolver handed in by its owner. start comes before stop; stop
 * cancels the scope, so a later start on the same instance would bind the file but its accept
 * loop, launched in the cancelled scope, would not run.
 */
package app.vpn

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.util.Log
import java.io.DataInputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Accepts sslocal's connections on a unix socket file and hands each one to handle(). */
abstract class LocalSocketWorker(private val path: File, private val name: String) {
    /**
     * SupervisorJob keeps the accept loop and the other clients running when one child coroutine
     * fails.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var socket: LocalSocket? = null
    private var server: LocalServerSocket? = null
    /**
     * Volatile because stop writes it on the caller's thread while the accept loop reads it on an
     * IO thread.
     */
    @Volatile private var running = false

    fun start() {
        // Binding fails on a path that already exists, so a socket file left by an earlier run is
        // removed first.
        path.delete()
        val bound = LocalSocket().apply {
            bind(LocalSocketAddress(path.absolutePath, LocalSocketAddress.Namespace.FILESYSTEM))
        }
        socket = bound
        // Built from the bound descriptor, so the server listens on the filesystem path instead of
        // in the abstract namespace that the String constructor uses.
        server = LocalServerSocket(bound.fileDescriptor)
        running = true
        workScope.launch {
            while (running) {
                val client = try {
                    // accept blocks this IO thread until sslocal connects; once stop has cleared
                    // server the loop ends here.
                    server?.accept() ?: break
                } catch (e: Exception) {
                    // Closing the server in stop makes a blocked accept throw; running is already
                    // false then, so that shutdown is not logged as an error.
                    if (running) Log.w(name, "accept 错误：${e.message}")
                    break
                }
                // use closes the client after handle returns or throws, and runCatching logs the
                // exception, including the EOFException that ends a handler's read loop when
                // sslocal disconnects.
                workScope.launch { client.use { runCatching { handle(it) }.onFailure { e -> Log.w(name, "处理错误：${e.message}") } } }
            }
        }
    }

    /** The caller's scope is cancelled right after; everything is released here at once. */
    fun stop(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        // Cleared before closing, so the accept loop treats the exception that close causes as
        // shutdown.
        running = false
        runCatching { server?.close() }
        runCatching { socket?.close() }
        server = null
        socket = null
        workScope.cancel()
        // Removes the socket file, so the next start binds a fresh path.
        path.delete()
    }

    protected abstract suspend fun handle(client: LocalSocket)
}

/** sslocal reports its traffic totals here: 16 bytes, tx then rx, little-endian. */
class LocalStatWorker(path: File) : LocalSocketWorker(path, "LocalStatWorker") {
    /**
     * Reads records until the stream ends; readFully blocks until all 16 bytes arrive and throws
     * EOFException when sslocal closes mid-record or between records.
     */
    override suspend fun handle(client: LocalSocket) {
        val input = DataInputStream(client.inputStream)
        val bytes = ByteArray(16)
        while (true) {
            input.readFully(bytes)
            // Each getLong advances the position by 8, so the first call reads bytes 0 to 7 as tx
            // and the second reads 8 to 15 as rx; leading bytes 0x00 0x04 followed by six zeros
            // read as tx 1024.
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            record(buffer.long, buffer.long)
        }
    }

    companion object {
        /**
         * These are running totals from sslocal, so each report replaces the previous values
         * instead of adding to them; Volatile lets readers on other threads see the latest write.
         */
        @Volatile var txTotal = 0L
            private set
        @Volatile var rxTotal = 0L
            private set

        /**
         * Synchronized, so two reports arriving at once cannot interleave their tx and rx writes.
         */
        @Synchronized
        fun record(tx: Long, rx: Long) {
            txTotal = tx
            rxTotal = rx
        }
    }
}

/** sslocal's local DNS: each query (2-byte length, then the message) is answered through the resolver. */
class LocalDnsWorker(
    path: File,
    private val resolver: suspend (ByteArray) -> ByteArray
) : LocalSocketWorker(path, "LocalDnsWorker") {
    override suspend fun handle(client: LocalSocket) {
        val input = DataInputStream(client.inputStream)
        val output = client.outputStream
        while (true) {
            // The length prefix is a 2-byte big-endian unsigned value from 0 to 65535; 0x00 0x1D
            // means a 29-byte query follows.
            val query = ByteArray(input.readUnsignedShort())
            input.readFully(query)
            val answer = resolver(query)
            // ByteBuffer is big-endian by default, matching the read side, so a 300-byte answer
            // goes out with the prefix 0x01 0x2C; the flush hands over each answer before the next
            // query is read.
            output.write(ByteBuffer.allocate(2 + answer.size).putShort(answer.size.toShort()).put(answer).array())
            output.flush()
        }
    }
}
