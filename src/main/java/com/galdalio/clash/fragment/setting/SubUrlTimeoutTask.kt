/*
 * Re-imports the current subscription URL. Null means no URL was set, and Unit means setSub2
 * finished, which lets a caller's timeout wrapper tell these outcomes apart from success.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.act.MainActivity

object SubUrlTimeoutTask {
    suspend fun execute(): Unit? {
        val subUrl = MainActivity.subUrl ?: return null
        MainActivity.setSub2(subUrl)
        return Unit
    }
}
