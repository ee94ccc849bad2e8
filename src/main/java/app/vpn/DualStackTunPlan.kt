/*
 * Describes a dual-stack TUN setup as interface addresses, routes and the same addresses as CIDR
 * strings, and the companion builds one fixed IPv4 plus IPv6 plan.
 */
package app.vpn

data class DualStackTunPlan(
    val addresses: List<CidrAddress>,
    val routes: List<RouteSpec>,
    val interfaceCidrs: List<String>
) {
    companion object {
        // IPv4 and IPv6 interface addresses with default routes for both families
        fun defaultPlan(): DualStackTunPlan {
            val addresses = listOf(
                CidrAddress("172.19.0.1", 24),
                CidrAddress("fdfe:dcba:9876::1", 64)
            )
            val routes = listOf(
                RouteSpec("0.0.0.0", 0),
                RouteSpec("::", 0)
            )
            return DualStackTunPlan(
                addresses = addresses,
                routes = routes,
                interfaceCidrs = addresses.map { "${it.address}/${it.prefixLength}" }
            )
        }
    }
}
