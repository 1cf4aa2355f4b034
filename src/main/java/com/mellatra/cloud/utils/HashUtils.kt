/*
 * Streams a file through an MD5 digest in fixed-size chunks and returns it as 32 lowercase hex
 * digits. Any failure, such as a missing or unreadable file, is logged and becomes an empty string
 * rather than an exception.
 */
package com.mellatra.cloud.utils

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

/**
 * hash计算工具类
 */
object HashUtils {

    /**
     * 计算文件MD5
     * @param filePath 文件路径
     * @return MD5摘要值
     */
    // 计算 MD5 的方法
    fun calculateMD5(filePath: String): String {
        try {
            val file = File(filePath)
            val digest = MessageDigest.getInstance("MD5")
            // use closes the stream on a read error too.
            FileInputStream(file).use { inputStream ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val bytes = digest.digest()
            val bigInt = BigInteger(1, bytes)
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints
            // only 31 digits. Padding to 32 (16 bytes, two hex digits each) restores them.
            return bigInt.toString(16).padStart(32, '0')
        } catch (e: Exception) {
            LogUtils.error("HashUtils", "Calculate MD5 failed")
            return ""
        }
    }
}
