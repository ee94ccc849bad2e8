package app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.VpnService
import com.elroro.proxyruntime.bg.SsLocalNativeBridge
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

/** The running VPN service, for code that has no reference to it. */
object VpnServiceHolder {
    @Volatile
    private var service: VpnService? = null

    fun set(service: VpnService?) {
        this.service = service
    }

    fun get(): VpnService? = service
}

/** Gives the raw query exchange the service's ConnectivityManager. */
object NetworkBridge {
    @Volatile
    private var connectivity: ConnectivityManager? = null

    fun attach(context: Context) {
        connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun dnsServers(network: Network) = connectivity?.getLinkProperties(network)?.dnsServers.orEmpty()
}

/** Sends one DNS query over the given underlying network to its own DNS server, outside the tunnel. */
object RawQueryExchange {
    fun send(network: Any, query: ByteArray): ByteArray {
        val net = network as Network
        val server = NetworkBridge.dnsServers(net).firstOrNull()
            ?: throw NetworkUnavailableException("no dns server on $net")
        DatagramSocket().use { socket ->
            net.bindSocket(socket)
            socket.soTimeout = 5_000
            socket.send(DatagramPacket(query, query.size, InetSocketAddress(server, 53)))
            val buffer = ByteArray(4096)
            val reply = DatagramPacket(buffer, buffer.size)
            socket.receive(reply)
            return buffer.copyOf(reply.length)
        }
    }
}

/** A probe is one raw query sent over the network; true when an answer came back. */
object ProbeSocket {
    fun sendProbe(network: Network, payload: ByteArray): Boolean =
        runCatching { RawQueryExchange.send(network, payload) }.isSuccess
}

/** Wraps native bridge answers as Result: a start code other than 0 is a failure. */
object ResultWrapper {
    fun wrap(value: Any?): Result<Any?> = Result(value)

    fun wrapStart(code: Int): Result<Int> =
        if (code == 0) Result(code)
        else Result(Result.Failure(IllegalStateException("sslocal start failed: $code, ${SsLocalNativeBridge.INSTANCE.lastError}")))
}

/** Domains and IPs that bypass the tunnel for this session; version counts the changes. */
object SessionState {
    private val domains = LinkedHashSet<String>()
    private val ips = LinkedHashSet<String>()
    private var version = 0L

    @Synchronized
    fun add(newDomains: List<String>, newIps: List<String>): Boolean {
        val changed = domains.addAll(newDomains) or ips.addAll(newIps)
        if (changed) version++
        return changed
    }

    @Synchronized
    fun clear(): Boolean {
        val changed = domains.isNotEmpty() || ips.isNotEmpty()
        domains.clear()
        ips.clear()
        if (changed) version++
        return changed
    }

    @Synchronized
    fun version(): Long = version

    @Synchronized
    fun domains(): List<String> = domains.toList()

    @Synchronized
    fun ips(): List<String> = ips.toList()
}
