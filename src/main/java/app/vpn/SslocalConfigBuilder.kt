/*
 * Builds the JSON configuration handed to sslocal from a VpnConfig and owns the file paths that
 * configuration points at under the app's no-backup directory. buildConfigJson assembles the
 * servers, a SOCKS local and a TUN local, optional routing, balancer and QUIC blocking, and stats
 * and URL-test settings, logging a summary before and after. deleteFiles removes those files
 * afterwards.
 */
package app.vpn

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** 负责生成 sslocal 配置 JSON，并管理相关文件路径。 */
internal class SslocalConfigBuilder(
    private val context: Context,
    private val config: VpnConfig,
) {
    private val servers: List<Profile> = config.profiles
    /**
     * mkdirs runs at construction so the shadowsocksr directory exists before any path inside it
     * is used. Its result is ignored.
     */
    val baseDir: File = File(context.noBackupFilesDir, "shadowsocksr").apply { mkdirs() }
    val statPath: File = File(baseDir, "stat_path")
    private val statReportFile: File = File(baseDir, "sslocal-stat.txt")
    private val connectivityFile: File = File(baseDir, "sslocal-connectivity.json")
    /**
     * localDnsPath and tunFdPath sit directly in noBackupFilesDir, not inside baseDir.
     */
    val localDnsPath: File = File(context.noBackupFilesDir, "local_dns_path")
    val tunFdPath: File = File(context.noBackupFilesDir, "tun_fd_path")

    fun buildConfigJson(): String {
        val primaryServer = servers.firstOrNull()
        Log.i(
            "ProxyInstance",
            "生成 sslocal 配置：servers=${servers.size} primary=${primaryServer?.host}:${primaryServer?.remotePort} method=${primaryServer?.method}",
        )

        val routing = config.routing
        val geo = routing?.geoData
        val geositePath = geo?.geositePath?.takeIf { !it.isNullOrBlank() }
        val geoipPath = geo?.geoipPath?.takeIf { !it.isNullOrBlank() }
        val aclPath = geo?.aclPath?.takeIf { !it.isNullOrBlank() }
        if (routing != null && (geositePath.isNullOrBlank() || geoipPath.isNullOrBlank())) {
            Log.w("ProxyInstance", "GeoData 路径缺失，已跳过注入 geosite/geoip；请确保上层显式传入 routing.geoData")
        }
        val capturedUot = primaryServer?.uot?.mode ?: "null"
        val capturedBlockQuic = config.blockQuic
        val capturedPreconnect = config.selection?.preconnect?.enabled
        Log.i(
            "ProxyInstance",
            "sslocal透传摘要: uotMode=$capturedUot globalBlockQuic=$capturedBlockQuic preconnectEnabled=$capturedPreconnect aclPath=${aclPath ?: "null"} geositePath=${geositePath ?: "null"} geoipPath=${geoipPath ?: "null"}",
        )

        // A caller's non-blank reportPath is kept. Otherwise, such as reportPath "", the report
        // goes to the absolute path of sslocal-connectivity.json.
        val urlTest = (config.urlTest ?: UrlTestConfig())
        val urlTestWithReport = urlTest.reportPath.takeIf { !it.isNullOrBlank() }?.let { urlTest }
            ?: urlTest.copy(reportPath = connectivityFile.absolutePath)

        val serversArray = JSONArray()
        servers.forEach { server -> serversArray.put(server.toJson()) }

        val lals = JSONArray()
        // The SOCKS listener binds only to loopback on config.localPort and carries both TCP and
        // UDP.
        val localSocks = JSONObject().apply {
            put("protocol", "socks")
            put("local_address", "127.0.0.1")
            put("local_port", config.localPort)
            put("mode", "tcp_and_udp")
        }
        lals.put(localSocks)

        val localTun = JSONObject().apply {
            put("protocol", "tun")
            put("mode", "tcp_and_udp")
            put("tun_device_fd_from_path", tunFdPath.absolutePath)
            put("tun_interface_address", "172.19.0.1/24")
            // local_dns_address is given a file path rather than a host address.
            put("local_dns_address", localDnsPath.absolutePath)
            put("remote_dns_address", config.remoteDnsAddress)
            put("remote_dns_port", 53)
        }
        lals.put(localTun)

        val root = JSONObject().apply {
            put("servers", serversArray)
            put("locals", lals)
            put("mode", "tcp_and_udp")
            if (capturedBlockQuic) {
                put("block_quic", true)
            }
            if (routing != null) {
                put("routing", routing.toJson(GeoData(geositePath, geoipPath, aclPath)))
            }
            config.selection?.let { selection ->
                val balancerJson = selection.toJson()
                if (balancerJson.length() > 0) put("balancer", balancerJson)
            }
            put("stat_path", statPath.absolutePath)

            val ut = urlTestWithReport
            // url_test is always written, even as an empty object when every field is null.
            val urlTestJson = JSONObject().apply {
                ut.url?.let { put("url", it) }
                ut.intervalSec?.let { put("intervalSec", it) }
                ut.timeoutSec?.let { put("timeoutSec", it) }
                ut.expectedStatus?.let { put("expectedStatus", it) }
                ut.reportPath?.let { put("reportPath", it) }
            }
            put("url_test", urlTestJson)
            put("timeout", 300)

            put("log", JSONObject().apply { put("level", -1) })
        }
        // These values are read back from the finished root, so the log shows what sslocal will
        // actually receive.
        val rootBlockQuic = root.optBoolean("block_quic", false)
        val rootHasRouting = root.has("routing")
        val rootHasBalancer = root.has("balancer")
        val rootPreconnect = root.optJSONObject("balancer")?.optJSONObject("preconnect")?.toString() ?: "null"
        Log.i(
            "ProxyInstance",
            "sslocal最终配置摘要: block_quic=$rootBlockQuic hasRouting=$rootHasRouting hasBalancer=$rootHasBalancer preconnect=$rootPreconnect",
        )
        return root.toString()
    }

    /**
     * Each delete is wrapped on its own so one failure does not skip the rest. baseDir itself is
     * kept, and a caller-supplied reportPath is not removed.
     */
    fun deleteFiles() {
        runCatching { statReportFile.delete() }
        runCatching { statPath.delete() }
        runCatching { connectivityFile.delete() }
        runCatching { tunFdPath.delete() }
        runCatching { localDnsPath.delete() }
    }

    companion object
}
