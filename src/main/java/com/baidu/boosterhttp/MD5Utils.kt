/*
 * Produces lowercase hex MD5 digests, 32 characters for the 16 digest bytes, of either a string's
 * UTF-8 bytes or a raw byte array such as a signature. Both paths format bytes the same way and
 * return an empty string if MD5 is unavailable.
 */
package com.baidu.boosterhttp

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object  MD5Utils{
    @JvmStatic
    fun getMD5(input : String):String {
        return md5(input)
    }

    private fun md5(input: String): String {
        var md5 = ""
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(input.toByteArray())
            val b = md.digest()
            val buf = StringBuilder()
            b.forEach {
                // Masking with 255 turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" rather than the sign-extended "ffffffff".
                val i = it.toInt().and(255)
                var str = Integer.toHexString(i)
                // Pads single-digit values, e.g. 10 becomes "0a", keeping exactly two characters
                // per byte.
                if (str.length == 1) {
                    str = "0$str"
                }
                buf.append(str)
            }
            md5 = buf.toString()
        } catch (e: NoSuchAlgorithmException) {
        }
        return md5
    }

    fun getSignatureMD5(signature: ByteArray): String {
        var md5code = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            val b = digest.digest(signature)
            val buf = StringBuilder()
            b.forEach {
                val i = it.toInt().and(255)
                var str = Integer.toHexString(i)
                if (str.length == 1) {
                    str = "0$str"
                }
                buf.append(str)
            }
            // 32位
            md5code = buf.toString()

        } catch (e: NoSuchAlgorithmException) {
        }

        return md5code
    }
}
