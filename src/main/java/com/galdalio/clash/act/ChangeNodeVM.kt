/*
 * Adds no calls of its own; it only inherits BaseViewMode's statusData stream.
 */
package com.galdalio.clash.act

import com.galdalio.clash.base.BaseViewMode

class ChangeNodeVM : BaseViewMode()
