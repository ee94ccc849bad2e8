// Stand-in for the proxy core's service interface: what its bound binder hands out.
package com.cncat.vpn.service.remote

import android.os.IBinder
import android.os.IInterface
import kotlin.reflect.KClass

interface IRemoteService : IInterface {
    fun clash(): IClashManager
    fun profile(): IProfileManager
}

/** The interface a binder of this process serves. */
fun <T : Any> IBinder.unwrap(type: KClass<T>): T = type.java.cast(queryLocalInterface(type.java.name))!!
