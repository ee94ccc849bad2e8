/*
 * Re-imports the current subscription URL through MainActivity.setSub2; does nothing when no URL
 * is set.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.act.MainActivity

object SubUrlSyncTask {
    suspend fun execute() {
        MainActivity.subUrl?.let {
            MainActivity.setSub2(it)
        }
    }
}
