// Stand-in for the proxy core engine: the loaded profile's proxy groups, mode overrides, selectors, tunnel state and log.
package com.cncat.vpn.core

import com.cncat.vpn.core.model.ConfigurationOverride
import com.cncat.vpn.core.model.LogMessage
import com.cncat.vpn.core.model.TunnelState
import com.cncat.vpn.service.remote.ILogObserver
import java.util.Date
import java.util.EnumMap
import org.yaml.snakeyaml.Yaml

object Clash {
    enum class OverrideSlot { Persist, Session }

    class Group(val name: String, val type: String, val proxies: List<String>)

    class Profile(val mode: TunnelState.Mode, val proxies: List<String>, val groups: List<Group>)

    private val overrides = EnumMap<OverrideSlot, TunnelState.Mode?>(OverrideSlot::class.java)
    private var loaded: Profile? = null
    private val selected = HashMap<String, String>()
    private var logObserver: ILogObserver? = null

    /** Reads a YAML profile: its mode, proxy names and proxy groups. Throws when the text is not one. */
    fun parse(text: String): Profile {
        val root = Yaml().load<Any?>(text) as? Map<*, *> ?: throw IllegalArgumentException("profile is not a mapping")
        val mode = when ((root["mode"] as? String)?.lowercase()) {
            "global" -> TunnelState.Mode.Global
            "direct" -> TunnelState.Mode.Direct
            else -> TunnelState.Mode.Rule
        }
        val proxies = (root["proxies"] as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.get("name")?.toString() }
        val groups = (root["proxy-groups"] as? List<*> ?: throw IllegalArgumentException("profile has no proxy-groups"))
            .map { g ->
                val m = g as? Map<*, *> ?: throw IllegalArgumentException("bad proxy group: $g")
                Group(m["name"].toString(), m["type"]?.toString() ?: "select", (m["proxies"] as? List<*>).orEmpty().map { it.toString() })
            }
        return Profile(mode, proxies, groups)
    }

    val running: Boolean
        @Synchronized get() = loaded != null

    /** Starts the tunnel on a profile's text; the selectors start at each group's first proxy. */
    @Synchronized
    fun start(text: String) {
        val profile = parse(text)
        loaded = profile
        selected.clear()
        log(LogMessage.Level.Info, "tunnel started: ${profile.groups.size} groups, ${profile.proxies.size} proxies, mode ${queryMode()}")
    }

    @Synchronized
    fun stop() {
        if (loaded == null) return
        loaded = null
        overrides.remove(OverrideSlot.Session)
        log(LogMessage.Level.Info, "tunnel stopped")
    }

    /** The mode in force: the session override, else the persisted one, else the profile's. */
    @Synchronized
    fun queryMode(): TunnelState.Mode =
        overrides[OverrideSlot.Session] ?: overrides[OverrideSlot.Persist] ?: loaded?.mode ?: TunnelState.Mode.Rule

    @Synchronized
    fun queryOverride(slot: OverrideSlot): ConfigurationOverride =
        ConfigurationOverride().apply { mode = overrides[slot] }

    @Synchronized
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        overrides[slot] = configuration.mode
        log(LogMessage.Level.Info, "override $slot: mode ${configuration.mode}, in force ${queryMode()}")
    }

    private fun globalGroup(profile: Profile) =
        Group("GLOBAL", "select", listOf("DIRECT") + profile.groups.map { it.name } + profile.proxies)

    /** Group names of the running tunnel: GLOBAL leads in Global mode, Direct mode has none. */
    @Synchronized
    fun queryGroupNames(excludeNotSelectable: Boolean): List<String> {
        val profile = loaded ?: return emptyList()
        val groups = profile.groups.filter { !excludeNotSelectable || it.type == "select" }.map { it.name }
        return when (queryMode()) {
            TunnelState.Mode.Global -> listOf("GLOBAL") + groups
            TunnelState.Mode.Rule -> groups
            TunnelState.Mode.Direct -> emptyList()
        }
    }

    /** Selects a member of a select group; false when the tunnel is down or either name is unknown. */
    @Synchronized
    fun patchSelector(group: String, name: String): Boolean {
        val profile = loaded ?: return false
        val target = if (group == "GLOBAL") globalGroup(profile) else profile.groups.find { it.name == group }
        if (target == null || target.type != "select" || name !in target.proxies) {
            log(LogMessage.Level.Warning, "selector $group: no $name")
            return false
        }
        selected[group] = name
        log(LogMessage.Level.Info, "selector $group -> $name")
        return true
    }

    @Synchronized
    fun setLogObserver(observer: ILogObserver?) {
        logObserver = observer
    }

    @Synchronized
    fun log(level: LogMessage.Level, message: String) {
        logObserver?.newItem(LogMessage(level, message, Date()))
    }
}
