// Stand-in for the proxy core's stored profile: a named subscription source.
package com.cncat.vpn.service.model

import java.util.UUID

data class Profile(
    val uuid: UUID,
    val name: String,
    val source: String,
    val interval: Long,
    val active: Boolean,
    val updatedAt: Long,
)
