package com.galdalio.clash.levellog

import com.cncat.vpn.core.model.LogMessage
import com.cncat.vpn.service.remote.ILogObserver
import kotlinx.coroutines.channels.Channel

/** Hands the core's log lines to the channel LogcatService reads; a full channel drops the line. */
class LogObserver(private val input: Channel<LogMessage>) : ILogObserver {
    override fun newItem(log: LogMessage) {
        input.trySend(log)
    }
}
