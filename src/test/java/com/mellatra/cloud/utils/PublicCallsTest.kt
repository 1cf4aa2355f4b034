/*
 * Calls several helpers directly: AES decryption, screen size, MD5 digests and the stored home
 * JSON. The AES test encrypts with a JVM cipher and expects decryptAES to return the original
 * bytes.
 */
package com.mellatra.cloud.utils

import android.util.Base64
import com.baidu.boosterhttp.AESUtils
import com.baidu.boosterhttp.MD5Utils
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {

    @Test
    fun decryptAesReadsWhatTheKeyEncrypted() {
        // Android has AES/CBC/PKCS7Padding; the JVM under the tests gets it from Bouncy Castle.
        if (Security.getProvider("BC") == null) Security.addProvider(BouncyCastleProvider())
        val key = "0123456789abcdef"
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec("0000000000000000".toByteArray()))
        // With a 16-byte key this is AES-128. The 9 UTF-8 bytes pad to one 16-byte block, which
        // Base64 DEFAULT writes as 24 characters plus a line break, so decryptAES must accept that
        // form.
        val secret = Base64.encodeToString(cipher.doFinal("云手机".toByteArray()), Base64.DEFAULT)
        assertArrayEquals("云手机".toByteArray(), AESUtils.decryptAES(secret, key))
        // Input that does not decrypt under this key must give an empty array, not an exception.
        assertEquals(0, AESUtils.decryptAES("bm90IGVuY3J5cHRlZA==", key).size)
    }

    @Test
    fun screenSizeFromTheApplicationContext() {
        val app = RuntimeEnvironment.getApplication()
        val metrics = app.resources.displayMetrics
        // Both sizes must match the display metrics of the application context the helpers are
        // given.
        assertEquals(metrics.widthPixels to metrics.heightPixels, SystemUtils.getScreenWidthPx(app) to SystemUtils.getScreenHeightPx(app))
    }

    @Test
    fun md5OfTextAndSignature() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5Utils.getMD5("hello"))
        // getSignatureMD5 of the same bytes must give the same lowercase hex digest as getMD5 of
        // the string.
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5Utils.getSignatureMD5("hello".toByteArray()))
    }

    @Test
    fun homeJsonIsKeptAfterInit() {
        SharedPreferencesUtils.setHomeJson("""{"tabs":[1]}""")
        // A round trip through setHomeJson and getHomeJson must return the text unchanged.
        assertEquals("""{"tabs":[1]}""", SharedPreferencesUtils.getHomeJson())
    }
}
