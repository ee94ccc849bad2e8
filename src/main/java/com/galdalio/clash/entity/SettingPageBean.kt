/*
 * Mutable data holder for an integer type, a name and an integer image field, with generated
 * equals, hashCode and copy.
 */
package com.galdalio.clash.entity

data class SettingPageBean(
    var type: Int,
    var name: String,
    var imgSrc: Int,
)
