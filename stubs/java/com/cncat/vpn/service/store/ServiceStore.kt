// Stand-in for the proxy core's service settings: the proxy groups of the last fetched profile.
package com.cncat.vpn.service.store

import android.content.Context

class ServiceStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("clash_service", Context.MODE_PRIVATE)

    /** A JSON array of strings, each one proxy group as JSON: {"name","type","proxies":[...]}. */
    var nodes: String
        get() = prefs.getString("nodes", "")!!
        set(value) { prefs.edit().putString("nodes", value).commit() }
}
