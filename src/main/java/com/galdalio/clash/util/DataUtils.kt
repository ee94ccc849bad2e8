package com.galdalio.clash.util

import java.io.File

object DataUtils {
    /** Deletes the file at path; true when it is gone afterwards. */
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.delete()
    }
}
