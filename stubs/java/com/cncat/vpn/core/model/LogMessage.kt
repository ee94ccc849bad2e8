// Stand-in for the proxy core's log line.
package com.cncat.vpn.core.model

import java.util.Date

data class LogMessage(val level: Level, val message: String, val time: Date) {
    enum class Level { Debug, Info, Warning, Error }
}
