// Stand-in for the proxy core's manager interface (the calls the app makes on a wrapped ClashManager).
package com.cncat.vpn.service.remote

import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.ConfigurationOverride

interface IClashManager {
    fun getSS1(si: String): String
    fun getSS2(si: String): String
    fun getRegisterKey(si: String): String
    fun getRegisterKiv(si: String): String
    fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
    fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    fun patchSelector(group: String, name: String): Boolean
    fun setLogObserver(observer: ILogObserver?)
}

/** The core hands out its managers through a wrapper for its service process; in one process the object itself serves. */
fun wrap(obj: Any): Any = obj
