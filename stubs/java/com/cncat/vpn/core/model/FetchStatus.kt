// Stand-in for the proxy core's fetch progress report.
package com.cncat.vpn.core.model

data class FetchStatus(val action: Action, val args: List<String>, val progress: Int, val max: Int) {
    enum class Action { FetchConfiguration, Verifying, Failed }
}
