/*
 * Works off the main thread to bring the engine's selection back in line with the saved node, and
 * does nothing unless clashRunning is set. In the Rule path, the binder, the group list and the
 * saved name from the default MMKV store are each checked in turn. Any failed check returns before
 * the mode changes, and it also skips hideLoading and the toast.
 */
package com.galdalio.clash.fragment.home

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.cncat.vpn.common.log.Log
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.TunnelState
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isGlobal true only re-syncs the selection; false restores Rule mode and the saved node. Both paths
 * act only while clashRunning is set.
 */
fun HomeFragment.restoreSelectedNode(isGlobal: Boolean, isUIChange: Boolean) {
    lifecycleScope.launch(Dispatchers.IO) {
        if (isGlobal) {
            // 如果服务在跑，直接同步选中状态
            if (HomeFragment.clashRunning) {
                // isUIChange is passed through, and this branch does no further work of its own.
                forceGlobalMode(isUIChange)
            }
        } else {
            // 如果服务在跑，恢复规则模式和选中的节点
            if (HomeFragment.clashRunning) {
                delay(1000) // 稍微等待

                // 确保引擎已绑定
                val binder = MainActivity.clashBinder ?: return@launch

                // 确保节点数据已加载
                val proxyGroupNames = binder.queryProxyGroupNames(false)
                Log.i("checkGlo names==>$proxyGroupNames")
                // An empty group list ends the work here, so the engine keeps its current mode.
                if (proxyGroupNames.isEmpty()) return@launch

                // 读取选中的节点
                val selected_name = MMKV.defaultMMKV()
                    .decodeString("node_select_name_key", "自动选择")
                Log.i("selected_name ==>$selected_name")
                AppLog.i("NewAccFragment", "selected_name::$selected_name")

                // The default name is used only when the key is absent. A stored null or empty
                // name returns here, before any mode change.
                if (TextUtils.isEmpty(selected_name)) return@launch

                // 强制设置为“规则模式 (Rule)”
                val sessionSlot = Clash.OverrideSlot.Session
                val configuration = binder.queryOverride(sessionSlot)
                configuration.setMode(TunnelState.Mode.Rule)
                binder.patchOverride(sessionSlot, configuration)

                // The group list used below is the one read before the switch to Rule mode.
                delay(500)

                // 判断目标代理组
                var typeName: String? = null
                // With groups [GLOBAL, Proxy, Auto] the target is Proxy. With [GLOBAL] alone it
                // stays GLOBAL, and with [Proxy, GLOBAL] it is Proxy.
                if (proxyGroupNames[0] == "GLOBAL") {
                    // 优先找第二个作为目标，如果找不到回退到第一个
                    if (proxyGroupNames.size >= 2) {
                        typeName = proxyGroupNames[1]
                    } else {
                        typeName = proxyGroupNames[0]
                    }
                } else {
                    // 找第一个
                    typeName = proxyGroupNames[0]
                }

                // 执行组件命令，恢复选中状态
                binder.patchSelector(typeName, selected_name!!)

                // 收尾（更新UI提示）
                if (isUIChange) {
                    withContext(Dispatchers.Main) {
                        hideLoading()
                        RxToast.info(resources.getString(R.string.modelchangSuccess))
                    }
                }
            }
        }
    }
}
