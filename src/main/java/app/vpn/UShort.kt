/*
 * Aliases Kotlin's unsigned 16-bit UShort into the app.vpn package.
 */
package app.vpn

public typealias UShort = kotlin.UShort
