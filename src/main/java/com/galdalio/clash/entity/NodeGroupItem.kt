package com.galdalio.clash.entity

/** One proxy group as the core lists it in ServiceStore.nodes. */
data class NodeGroupItem(val name: String, val proxies: List<String>)
