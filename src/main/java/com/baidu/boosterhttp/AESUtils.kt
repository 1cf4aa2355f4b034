/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS7 padding, using the IV constant and
 * carrying ciphertext as Base64. Only decryption is public: decryptAES hands off to decrypt, which
 * turns any failure into an empty array.
 */
package com.baidu.boosterhttp

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES对称加密解密工具类
 *
 */
object AESUtils {
    private const val AES = "AES"
    private const val CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding"
    private val IV = "0000000000000000"
    private val UTF = "UTF-8"

    /**
     * 加密，返回Base64编码的密文
     */
    private fun encryptAES(data: String, key: String): String {
        // Kotlin's toByteArray encodes as UTF-8, so the key must come to 16, 24 or 32 bytes; any
        // other length makes init throw.
        val spec = SecretKeySpec(key.toByteArray(), AES)
        val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
        cipher.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(IV.toByteArray()))
        val encryptResult = cipher.doFinal(data.toByteArray(Charset.forName(UTF)))
        return Base64.encodeToString(encryptResult, Base64.DEFAULT)
    }

    /**
     * 解密，失败时返回空数组
     */
    @JvmStatic
    fun decryptAES(encryptedData: String, key: String): ByteArray {
        return decrypt(encryptedData, key)
    }


    private fun decrypt(encryptedData: String, key: String): ByteArray {
        return try {
            val spec = SecretKeySpec(key.toByteArray(), AES)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, spec, IvParameterSpec(IV.toByteArray()))
            cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT))
        } catch (e: Exception) {
            // Bad Base64, a wrong key or broken padding all end here, so callers must read an
            // empty array as failure.
            ByteArray(0)
        }

    }
}
