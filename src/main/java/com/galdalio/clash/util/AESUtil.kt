package com.galdalio.clash.util

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {

    /**
     * Digests (e.g. "SHA256") of the package's signing certificates, as upper-case hex pairs
     * joined by ':'; null when the package is not installed.
     */
    @Suppress("DEPRECATION")
    fun getSingInfo(context: Context, pkg: String, type: String): ArrayList<String?>? {
        val info = try {
            context.packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        val algorithm = if (type == "SHA256") "SHA-256" else type
        val list = ArrayList<String?>()
        info.signatures?.forEach { sig ->
            val digest = MessageDigest.getInstance(algorithm).digest(sig.toByteArray())
            list.add(digest.joinToString(":") { "%02X".format(it) })
        }
        return list
    }

    /** AES/CBC/PKCS5Padding with the key and iv text as UTF-8 bytes. */
    fun RegisterEncrypt(data: String, key: String, iv: String): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        )
        return cipher.doFinal(data.toByteArray(Charsets.UTF_8))
    }

    fun byteArrayToHexStr(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
