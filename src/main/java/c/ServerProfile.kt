/*
 * Wraps a Profile built from a React Native map together with three config-wide options read from
 * the same map, and exposes them through getters for Java callers. fromMap fills missing strings
 * with "" or null and missing numbers with 0, so an incomplete map still builds and the gaps show
 * up only when validate runs. validate turns Profile's IllegalArgumentException into a VpnError
 * with field "server", then checks the uot settings.
 */
package c

import app.vpn.Profile
import app.vpn.RoutingConfig
import app.vpn.UotConfig
import app.vpn.UrlTestConfig
import com.facebook.react.bridge.ReadableMap

/**
 * One server as the host sends it, with the config-wide routing, urlTest and blockQuic read from
 * the same map.
 */
class ServerProfile private constructor(
    private val profile: Profile,
    private val routing: RoutingConfig?,
    private val urlTest: UrlTestConfig?,
    private val blockQuic: Boolean?
) {
    fun host(): String = profile.host
    fun remotePort(): Int = profile.remotePort
    fun password(): String = profile.password
    fun method(): String = profile.method
    fun userId(): Int = profile.userId
    fun userPass(): String = profile.userPass
    fun protocol(): String? = profile.protocol
    fun protocolParam(): String? = profile.protocolParam
    fun obfs(): String? = profile.obfs
    fun obfsParam(): String? = profile.obfsParam
    fun uot(): UotConfig? = profile.uot
    fun routing(): RoutingConfig? = routing
    fun urlTest(): UrlTestConfig? = urlTest
    fun blockQuic(): Boolean? = blockQuic

    /** Throws VpnError with code invalid_config at the first rule the server breaks. */
    fun validate() {
        try {
            profile.validate()
        } catch (e: IllegalArgumentException) {
            // A null exception message becomes the reason "invalid", giving the message "server:
            // invalid".
            throw VpnError.invalid("server", e.message ?: "invalid")
        }
        // Runs only when a uot block was given; whatever it throws passes out unwrapped.
        profile.uot?.validate()
    }

    companion object {
        fun fromMap(map: ReadableMap?): ServerProfile {
            // A null map fails with IllegalArgumentException from requireNotNull, not with a
            // VpnError.
            requireNotNull(map) { "server map is null" }
            // Only an empty string counts as absent here; " " is kept, unlike the blank check in
            // the config parsers.
            fun str(key: String) = if (map.hasKey(key) && !map.isNull(key)) map.getString(key)?.takeIf { it.isNotEmpty() } else null
            // Bridge numbers are Double and are truncated by toInt below, so remotePort 8388.0
            // becomes 8388.
            fun num(key: String) = if (map.hasKey(key) && !map.isNull(key)) map.getDouble(key) else null
            fun obj(key: String) = if (map.hasKey(key) && !map.isNull(key)) map.getMap(key) else null
            // A missing or empty method becomes "aes-256-gcm", while a missing host, password or
            // port becomes "" or 0 and is left for validate to reject.
            val profile = Profile(
                host = str("host") ?: "",
                remotePort = num("remotePort")?.toInt() ?: 0,
                password = str("password") ?: "",
                method = str("method") ?: "aes-256-gcm",
                userId = num("userId")?.toInt() ?: 0,
                userPass = str("userPass") ?: "",
                mode = str("mode"),
                protocol = str("protocol"),
                protocolParam = str("protocolParam"),
                obfs = str("obfs"),
                obfsParam = str("obfsParam"),
                uot = UotConfig.fromReadableMap(obj("uot")),
                name = str("name")
            )
            // routing and urlTest are null when their keys are missing or null, and a null
            // blockQuic means the host did not set it.
            return ServerProfile(
                profile,
                obj("routing")?.let { RoutingConfig.fromReadableMap(it) },
                obj("urlTest")?.let { UrlTestConfig.fromReadableMap(it) },
                if (map.hasKey("blockQuic") && !map.isNull("blockQuic")) map.getBoolean("blockQuic") else null
            )
        }
    }
}
