/*
 * Exercises the uploadFileToBos and cancelUpload methods of the upload channel, calling them
 * through the DartExecutor of a real CloudMainActivity. The calls go to a local BosServer that
 * stores objects and can delay or refuse appends. The channel reply comes before the upload ends:
 * progress and the final outcome arrive later as calls back to Dart on the same channel, and
 * events() collects them. JUnit builds a new instance for each test, so each test has its own
 * server, activity and config, and tearDown stops the server.
 */
package com.mellatra.cloud.utils

import com.mellatra.cloud.CloudMainActivity
import com.mellatra.cloud.UPLOAD
import com.mellatra.cloud.callAndWait
import com.mellatra.cloud.idleUntil
import java.io.File
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.BosServer

@RunWith(RobolectricTestRunner::class)
class BosUploadTest {

    private val bos = BosServer.start()
    private val dart = Robolectric.buildActivity(CloudMainActivity::class.java).setup().get().flutterEngine.dartExecutor
    private val config = mapOf(
        "endpoint" to bos.endpoint(), "bucketName" to "bucket", "bosFilePath" to "apks/app.apk",
        "accessKey" to "ak", "secretAccessKey" to "sk", "sessionToken" to "st"
    )

    @After
    fun tearDown() = bos.stop()

    private fun file(size: Int) = File.createTempFile("upload", ".apk").apply { writeBytes(Random.nextBytes(size)) }

    /**
     * args is added last, so its keys replace the defaults, for example a null id, or another
     * instanceCode and bosConfig.
     */
    private fun upload(file: File, args: Map<String, Any?> = mapOf("id" to 7)) = dart.callAndWait(
        UPLOAD, "uploadFileToBos", mapOf("filePath" to file.path, "instanceCode" to "pad-1", "bosConfig" to config) + args
    )

    private fun events() = dart.invocations().filter { it.channel == UPLOAD }

    private fun ends() = events().filter { it.method in setOf("uploadSuccess", "uploadFailed", "uploadPaused") }

    private fun awaitEnd(): Map<*, *> {
        idleUntil { ends().isNotEmpty() }
        // Only the first end event is returned. Its method name is merged into its argument map so
        // that method, error and id can be read together.
        return ends().first().let { mapOf("method" to it.method) + (it.arguments as Map<*, *>) }
    }

    private fun progress() = events().filter { it.method == "uploadProgress" }.map { (it.arguments as Map<*, *>)["currentSize"] }

    @Test
    fun largeFileArrivesWholeWithRisingProgress() {
        val file = file(1_200_000)
        assertEquals("success", upload(file).kind)
        assertEquals("uploadSuccess", awaitEnd()["method"])
        assertArrayEquals(file.readBytes(), bos.`object`("bucket", "apks/app.apk"))
        // The 1,200,000 bytes go up in 512,000-byte appends. Progress is reported at 0, then at
        // 512,000 and 1,024,000, and finally at 1,200,000 after the last 176,000 bytes.
        assertEquals(listOf(0L, 512_000L, 1_024_000L, 1_200_000L), progress())
    }

    @Test
    fun aSecondRequestForTheRunningUploadIsIgnored() {
        // A 100 ms delay on each append keeps the first upload running when the identical second
        // request arrives. A single unchanged progress sequence shows that the second request
        // started nothing of its own.
        bos.appendDelayMs = 100
        val file = file(1_200_000)
        upload(file)
        upload(file)
        assertEquals("uploadSuccess", awaitEnd()["method"])
        assertEquals(listOf(0L, 512_000L, 1_024_000L, 1_200_000L), progress())
        assertArrayEquals(file.readBytes(), bos.`object`("bucket", "apks/app.apk"))
    }

    @Test
    fun uploadResumesAtTheAppendOffset() {
        val file = file(700_000)
        // The server already holds the first 512,000 bytes, so the upload starts at that offset.
        // Progress begins at 512,000, and one append of the remaining 188,000 bytes ends it at
        // 700,000.
        bos.put("bucket", "apks/app.apk", file.readBytes().copyOf(512_000))
        upload(file)
        assertEquals("uploadSuccess", awaitEnd()["method"])
        assertEquals(listOf(512_000L, 700_000L), progress())
        assertArrayEquals(file.readBytes(), bos.`object`("bucket", "apks/app.apk"))
    }

    @Test
    fun emptyFileFailsAndMissingArgumentsAreRefused() {
        upload(file(0))
        val end = awaitEnd()
        assertEquals(listOf("uploadFailed", "File not exists or empty", 7), listOf(end["method"], end["error"], end["id"]))
        // A null id is refused in the channel reply itself with INVALID_ARGUMENTS. The empty file,
        // by contrast, gets a successful call and then ends in uploadFailed carrying id 7.
        assertEquals("INVALID_ARGUMENTS", upload(file(10), mapOf("id" to null)).errorCode)
    }

    @Test
    fun cancelPausesEveryRunningUpload() {
        bos.appendDelayMs = 200
        val file = file(3_000_000)
        upload(file)
        // Waits until the first upload has sent data, so the second upload and the cancel both
        // come while it is under way.
        idleUntil { progress().any { (it as Long) > 0 } }
        // A second upload, to another instance: the cancel comes while both send blocks.
        upload(file, mapOf("id" to 8, "instanceCode" to "pad-2", "bosConfig" to config + ("bosFilePath" to "apks/other.apk")))
        // Upload 8 must also have reported a non-zero size, so both uploads are mid-transfer when
        // cancelUpload is called with no arguments.
        idleUntil { events().any { it.method == "uploadProgress" && (it.arguments as Map<*, *>).let { a -> a["id"] == 8 && a["currentSize"] != 0L } } }
        assertEquals("success", dart.callAndWait(UPLOAD, "cancelUpload").kind)
        idleUntil { ends().size == 2 }
        assertEquals(listOf("uploadPaused", "uploadPaused"), ends().map { it.method })
        // The paused upload must have left the stored object shorter than the 3,000,000-byte file.
        assertTrue(bos.`object`("bucket", "apks/app.apk")!!.size < file.length())
    }

    @Test
    fun refusedAppendFailsWithTheExceptionName() {
        bos.failAppendStatus = 500
        upload(file(1000))
        val end = awaitEnd()
        assertEquals("uploadFailed", end["method"])
        // The error text should start with the exception's class name. Passing the text as the
        // assertion message shows all of it if the check fails.
        assertTrue(end["error"] as String, (end["error"] as String).startsWith("BceServiceException"))
    }
}
