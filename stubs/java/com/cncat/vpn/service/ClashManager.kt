// Stand-in for the proxy core's manager: its key calls return the values the server stand-in shares through the stored settings; the rest drive the core engine (core.Clash).
package com.cncat.vpn.service

import android.content.Context
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.ConfigurationOverride
import com.cncat.vpn.service.remote.IClashManager
import com.cncat.vpn.service.remote.ILogObserver
import com.tencent.mmkv.MMKV

class ClashManager(private val context: Context) : IClashManager {
    /** Keys of the settings the server stand-in writes when it starts (server.AppServer). */
    companion object {
        const val KEY_SS1 = "core_ss1"
        const val KEY_SS2 = "core_ss2"
        const val KEY_REGISTER_KEY = "core_register_key"
        const val KEY_REGISTER_KIV = "core_register_kiv"
    }

    private fun shared(key: String, si: String): String =
        if (si.isEmpty()) "" else MMKV.defaultMMKV().decodeString(key, "")!!

    override fun getSS1(si: String) = shared(KEY_SS1, si)
    override fun getSS2(si: String) = shared(KEY_SS2, si)
    override fun getRegisterKey(si: String) = shared(KEY_REGISTER_KEY, si)
    override fun getRegisterKiv(si: String) = shared(KEY_REGISTER_KIV, si)

    override fun queryOverride(slot: Clash.OverrideSlot) = Clash.queryOverride(slot)
    override fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) = Clash.patchOverride(slot, configuration)
    override fun queryProxyGroupNames(excludeNotSelectable: Boolean) = Clash.queryGroupNames(excludeNotSelectable)
    override fun patchSelector(group: String, name: String) = Clash.patchSelector(group, name)
    override fun setLogObserver(observer: ILogObserver?) = Clash.setLogObserver(observer)
}
