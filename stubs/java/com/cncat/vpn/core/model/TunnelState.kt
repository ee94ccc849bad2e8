// Stand-in for the proxy core's tunnel state: the routing mode.
package com.cncat.vpn.core.model

data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule }
}
