package com.galdalio.clash.act

import com.galdalio.clash.R

/** The activity page of the app's server. */
class ActivityActivity : WebPageActivity() {
    override fun pageUrl() = serverPage("activity")
    override fun pageTitle(): String = getString(R.string.activity)
}
