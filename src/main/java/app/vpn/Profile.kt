/*
 * Holds one server profile and converts it between two JSON shapes. fromJson reads camelCase keys
 * such as host and remotePort, while toJson writes different keys such as server and server_port,
 * so the output cannot be fed back into fromJson. fromJson does no checking and fills in defaults
 * like port 0 and userId 0, so validate must run afterwards to reject incomplete input.
 */
package app.vpn

import org.json.JSONObject

data class Profile(
    val host: String,
    val remotePort: Int,
    val password: String,
    val method: String,
    val userId: Int,
    val userPass: String,
    val mode: String?,
    val protocol: String?,
    val protocolParam: String?,
    val obfs: String?,
    val obfsParam: String?,
    val uot: UotConfig?,
    val name: String?
) {
    /**
     * Each require throws IllegalArgumentException at the first rule that fails. For example, a
     * profile parsed without remotePort gets 0 and fails the port check.
     */
    fun validate() {
        require(host.isNotEmpty()) { "Host cannot be empty" }
        require(remotePort in 1..65535) { "Port must be 1-65535" }
        require(password.isNotEmpty()) { "Master Password cannot be empty" }
        require(method.isNotEmpty()) { "Method cannot be empty" }
        require(userId > 0) { "userId must be > 0" }
        // userPass uses isNotBlank, so "  " is rejected here, while password, host and method only
        // need to be non-empty.
        require(userPass.isNotBlank()) { "userPass cannot be empty" }
        mode?.let {
            require(it == "tcp_only" || it == "tcp_and_udp" || it == "udp_only") {
                "mode must be tcp_only/tcp_and_udp/udp_only"
            }
        }
        // A null uot, or a null mode or timeout inside it, skips that check.
        uot?.let {
            it.mode?.let { m ->
                require(m == "off" || m == "prefer" || m == "force") { "uot.mode must be off/prefer/force" }
            }
            it.connectTimeoutMs?.let { t ->
                require(t > 0) { "uot.connectTimeoutMs must be > 0" }
            }
        }
    }

    // SSR fields are only emitted for a non-"origin" protocol
    fun usesSsr(): Boolean {
        // A null, empty or "origin" protocol returns false, and any other value such as "x"
        // returns true.
        return !protocol.isNullOrEmpty() && protocol != "origin"
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("server", host)
        json.put("server_port", remotePort)
        json.put("password", password)
        json.put("method", method)
        json.put("user_id", userId)
        json.put("user_pass", userPass)

        if (mode != null) {
            json.put("mode", mode)
        }
        // The uot key is left out entirely when the nested object has no fields.
        uot?.let {
            val uotJson = it.toJson()
            if (uotJson.length() > 0) {
                json.put("uot", uotJson)
            }
        }

        if (usesSsr()) {
            json.put("ssr_protocol", protocol)
            // Missing SSR values are written as defaults, with obfs becoming "plain" and both
            // params becoming empty strings.
            json.put("ssr_protocol_param", protocolParam ?: "")
            json.put("ssr_obfs", obfs ?: "plain")
            json.put("ssr_obfs_param", obfsParam ?: "")
        }

        return json
    }

    companion object {
        /**
         * Optional strings come back as null when absent or empty through takeIf. Method defaults
         * to "aes-256-gcm" and host, password and userPass default to "", and none of these values
         * are checked here.
         */
        fun fromJson(json: JSONObject): Profile {
            return Profile(
                host = json.optString("host", ""),
                remotePort = json.optInt("remotePort", 0),
                password = json.optString("password", ""),
                method = json.optString("method", "aes-256-gcm"),
                userId = json.optInt("userId", 0),
                userPass = json.optString("userPass", ""),
                mode = json.optString("mode").takeIf { it.isNotEmpty() },
                protocol = json.optString("protocol").takeIf { it.isNotEmpty() },
                protocolParam = json.optString("protocolParam").takeIf { it.isNotEmpty() },
                obfs = json.optString("obfs").takeIf { it.isNotEmpty() },
                obfsParam = json.optString("obfsParam").takeIf { it.isNotEmpty() },
                uot = UotConfig.parse(json.optJSONObject("uot")),
                name = json.optString("name").takeIf { it.isNotEmpty() }
            )
        }
    }
}
