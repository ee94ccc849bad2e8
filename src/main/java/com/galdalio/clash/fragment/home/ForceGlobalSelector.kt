/*
 * Runs on the IO dispatcher inside lifecycleScope, so the work is tied to the fragment's lifecycle
 * and the binder calls stay off the main thread. It uses the shared MainActivity.clashBinder and
 * does nothing when that binder is null.
 */
package com.galdalio.clash.fragment.home

import androidx.lifecycle.lifecycleScope
import com.cncat.vpn.common.log.Log
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.TunnelState
import com.galdalio.clash.R
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Switches to Global mode, waits for GLOBAL to lead the group list, then selects nodeName in it.
 */
fun HomeFragment.forceGlobalSelector(nodeName: String, isUIChange: Boolean) {
    lifecycleScope.launch(Dispatchers.IO) {
        // 获取绑定
        val binder = MainActivity.clashBinder
        if (binder == null) return@launch

        // 设置为“全局模式 (Global)”
        val sessionSlot = Clash.OverrideSlot.Session
        val configuration = binder.queryOverride(sessionSlot)
        // Only the mode is changed on the queried session override before it is written back.
        configuration.setMode(TunnelState.Mode.Global)
        binder.patchOverride(sessionSlot, configuration)

        delay(3000)

        // 重试循环，直到第一个元素是 GLOBAL
        val maxRetries = 3
        var retryCount = 0

        // The counter runs from 0 through 3, so there are at most four polls, with a one-second
        // pause after each miss. If GLOBAL never comes first, the selector below is still patched.
        while (retryCount <= maxRetries) {
            val proxyGroupNames = binder.queryProxyGroupNames(false)
            if (proxyGroupNames.isNotEmpty() && "GLOBAL" == proxyGroupNames[0]) {
                Log.d("repeat end")
                break // 跳出循环
            } else {
                Log.d("repeat agent")
                retryCount++
                delay(1000) // 延迟1秒后继续
            }
        }

        // 切换代理到节点
        binder.patchSelector("GLOBAL", nodeName)

        if (isUIChange) {
            // UI 更新
            withContext(Dispatchers.Main) {
                hideLoading()
                RxToast.info(resources.getString(R.string.modelchangSuccess))
            }
        }
    }
}
