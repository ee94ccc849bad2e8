/*
 * Ensures the bound profile service has an active profile, then starts the Clash service and
 * updates the home fragment with the outcome. If none is active, it activates the profile matching
 * the stored config name, or else every profile in turn. A returned Intent is launched for a
 * result, and any exception ends in the error view.
 */
package com.galdalio.clash.fragment.home

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.cncat.vpn.common.log.Log
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.util.startClashService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun StartClashCoroutine(
    needDelay : Boolean,
    homeFragment: HomeFragment
) {
    // Nothing is started when the profile service is not bound
    MainActivity.profileBinder?.let { binder ->
        val activeProfile = binder.queryActive()
        if (activeProfile == null){
            if (needDelay)
                // needDelay only adds this 2000 ms wait before choosing a profile.
                delay(2000)
            Log.d("startClash: 未选择")

            val profiles = binder.queryAll()
            // firstOrNull keeps the first of duplicate names, or null if none match.
            val selectedProfile = profiles.filter {
                it.name  == Conf.getClashConfName(homeFragment.context)
            }.firstOrNull()

            if(selectedProfile  != null){
                Log.d("new setactive name "+  selectedProfile.name)
                binder.setActive(selectedProfile)
                MainActivity.newUuid = selectedProfile.uuid.toString()
                MainActivity.subbed = true
            }else{
                // Each profile is set active in turn, so of three the last stays active; with
                // none, newUuid and subbed keep their old values.
                binder.queryAll().forEach {
                    binder.setActive(it)
                    MainActivity.newUuid = it.uuid.toString()
                    MainActivity.subbed = true
                }
            }
            // Waits 500 ms after the selection before the service call below.
            delay(500)
        }
    } ?: return

    val vpnRequest: Intent? = homeFragment.context?.let { startClashService(it) }
    try {
        homeFragment.refreshVpnState()
        // A non-null Intent is launched for a result; null goes straight to the accelerating
        // state.
        if (vpnRequest!= null) {
            AppLog.i("NewAccFragment", "vpnRequest::VPN权限未获取 vpnRequest != null")
            val result =
                homeFragment.runActivityResult(ActivityResultContracts.StartActivityForResult(),vpnRequest) as ActivityResult
            if (result.resultCode ==  Activity.RESULT_OK) {
                homeFragment.hideLoading()
                homeFragment.updateAccelerateState(HomeFragment.CLASH_STARTING,true)
                // Only after RESULT_OK is the service call repeated.
                homeFragment.context?.let { startClashService(it) }
                homeFragment.accelerateViewModel.appStartupStatus()
                AppLog.i("NewAccFragment", "vpnRequest::VPN权限点击同意")
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                // Result codes other than OK and CANCELED do nothing.
                withContext(Dispatchers.Main) {
                    homeFragment.onVpnRequestCancelled()
                }
            }
        } else {
                withContext(Dispatchers.Main) {
                    homeFragment.showAcceleratingState()
                }
                homeFragment.accelerateViewModel.appStartupStatus()
        }
    } catch (e: Exception) {
        homeFragment.showVpnError()
        e.printStackTrace()
    }
}
