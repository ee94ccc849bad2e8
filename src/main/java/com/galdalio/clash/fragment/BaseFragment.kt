/*
 * Gives fragments a shared layout that has a title bar and a content frame, then passes those
 * views to the subclass's init after the view exists. Subclasses call observe to send a view
 * model's HTTP status changes to the overridable hooks httpSuccess, httpFailure and httpLoading.
 * switchServer2 moves the stored API base URL through a saved set of router hosts. It records each
 * host tried in MMKV, so repeated calls keep moving forward until every host has been used.
 */
package com.galdalio.clash.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseViewMode
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.net.http.HttpStatus

abstract class BaseFragment : Fragment() {

    /**
     * Called once per view creation with the views found in fragment_base; a subclass puts its own
     * content into container.
     */
    abstract fun init(
        titleBarRl: RelativeLayout,
        backIv: ImageView,
        moreIv: TextView,
        titleTv: TextView,
        container: FrameLayout
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleBarRl = view.findViewById<RelativeLayout>(R.id.rl_title_bar)
        val backIv = view.findViewById<ImageView>(R.id.iv_back)
        val rightTv = view.findViewById<TextView>(R.id.iv_more)
        val titleTv = view.findViewById<TextView>(R.id.tv_title)
        val container = view.findViewById<FrameLayout>(R.id.fl_container)
        init(titleBarRl, backIv, rightTv, titleTv, container)
    }

    /**
     * 观察Http生命周期
     */
    open fun observe(fragment: BaseFragment, viewMode: BaseViewMode) {
        // Only the first observer is attached, so callbacks are not delivered twice, also when the
        // view is created again while the first one is inactive.
        if (viewMode.statusData.hasObservers()) {
            return
        }
        // The fragment itself, not its view, is the lifecycle owner, so delivery follows the
        // fragment's lifecycle; any other status is ignored.
        viewMode.statusData.observe(fragment) { status ->
            when (status) {
                is HttpStatus.Success -> fragment.httpSuccess(status)
                is HttpStatus.Failure -> fragment.httpFailure(status)
                is HttpStatus.Loading -> fragment.httpLoading(status)
                else -> {}
            }
        }
    }

    /**
     * 网络加载回调，处理特殊逻辑
     */
    open fun httpSuccess(httpStatus: HttpStatus.Success) {}
    open fun httpFailure(httpStatus: HttpStatus.Failure) {}
    open fun httpLoading(httpStatus: HttpStatus.Loading) {}

    /**
     * 切换到下一个尚未尝试过的路由地址，切换成功返回 true
     */
    @Synchronized
    fun switchServer2(): Boolean {
        val mmkv = MMKV.defaultMMKV()
        var currUrl = mmkv.decodeString(BZYConstants.MMKV_KEY_CURRENT_HOST, "https://api.server.example/")
        val routerHost = mmkv.decodeStringSet(BZYConstants.MMKV_KEY_ROUTER_HOST, HashSet())
        val switchFinshSet = mmkv.decodeStringSet(BZYConstants.MMKV_KEY_Switch_Finsh_Set, HashSet())
        var isSwitched = false

        if (routerHost == null) {
            return isSwitched
        }
        if (routerHost.isEmpty()) {
            Log.d(Conf.TAG, "routerHost isEmpty")
            return false
        } else {
            com.cncat.vpn.common.log.Log.d("switchFinshSet.size==>" + switchFinshSet!!.size + " , routerHost.size==>" + routerHost.size)
            // Example: with hosts {A,B,C}, current A and nothing tried, A is marked and B chosen;
            // the next call chooses C; a third call sees 3 >= 3 and returns false. The tried set
            // is never cleared here.
            if (switchFinshSet.size >= routerHost.size) {
                return false
            }

            Log.d(Conf.TAG, "routerHost not empty")
            for (s in routerHost) {
                if (s == currUrl){
                    switchFinshSet.add(s)
                    mmkv.encode(BZYConstants.MMKV_KEY_Switch_Finsh_Set,switchFinshSet)
                }else if (!switchFinshSet.contains(s)) {
                    Log.e("Retry","切换到新url:${s}")
                    switchFinshSet.add(s)
                    mmkv.encode(BZYConstants.MMKV_KEY_Switch_Finsh_Set,switchFinshSet)
                    isSwitched = true
                    currUrl = s
                    break
                }
            }

            // The host is saved even when no switch took place, which stores the default host if
            // none was saved before.
            mmkv.encode(BZYConstants.MMKV_KEY_CURRENT_HOST, currUrl)

            return isSwitched
        }

    }
}
