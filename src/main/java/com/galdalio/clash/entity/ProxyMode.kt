/*
 * Lists two proxy modes, PAC and GLOBAL, as plain constants.
 */
package com.galdalio.clash.entity

enum class ProxyMode {
    PAC,
    GLOBAL
}
