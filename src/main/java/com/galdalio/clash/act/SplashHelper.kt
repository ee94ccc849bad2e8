package com.galdalio.clash.act

import androidx.lifecycle.viewModelScope
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.vm.MainAtyVM
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch

/** The host list of the app's server, fetched through the view model's calls. */
class SplashHelper(private val mainAtyVM: MainAtyVM) {

    /**
     * Stores the server's hosts as the router hosts (and its customer-service host), then calls
     * back with false. When the list can't be had, the stored hosts stand and the callback gets true.
     */
    fun getHostWithFallback(callback: (isDefault: Boolean) -> Unit) {
        mainAtyVM.viewModelScope.launch {
            val data = try {
                mainAtyVM.getHostList().takeIf { it.code == 200 }?.data
            } catch (e: Exception) {
                null
            }
            val hosts = data?.hosts.orEmpty()
            if (hosts.isNotEmpty()) {
                MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_ROUTER_HOST, hosts.toSet())
                data?.kefu?.let { MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_KEFU_HOST, it) }
            }
            callback(hosts.isEmpty())
        }
    }
}
