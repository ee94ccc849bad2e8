// Stand-in for the proxy core's bound service: its binder serves the core manager and the profile store.
package com.cncat.vpn.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import com.cncat.vpn.service.remote.IClashManager
import com.cncat.vpn.service.remote.IProfileManager
import com.cncat.vpn.service.remote.IRemoteService

class RemoteService : Service() {
    private val binder = object : Binder(), IRemoteService {
        override fun clash(): IClashManager = ClashManager(this@RemoteService)
        override fun profile(): IProfileManager = ProfileManager(this@RemoteService)
        override fun asBinder(): IBinder = this
        override fun queryLocalInterface(descriptor: String): IInterface = this
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
