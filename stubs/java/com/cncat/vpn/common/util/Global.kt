// Stand-in for the proxy core's global helpers: the running application and explicit intents for its components.
package com.cncat.vpn.common.util

import android.app.Application
import android.content.Intent
import kotlin.reflect.KClass

object Global {
    /** The process's application, as the framework holds it. */
    val application: Application
        get() = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
}

/** An explicit intent for a component class of this app. */
val KClass<*>.intent: Intent
    get() = Intent(Global.application, this.java)
