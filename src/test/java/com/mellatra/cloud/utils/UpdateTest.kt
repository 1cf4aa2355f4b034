/*
 * Runs the update check and download of CloudMainActivity through the home channel's
 * openUpdatePage method. The loopback server's /update.json returns whatever info holds, and
 * /cloud.apk returns a fixed 300,000-byte file. Results arrive asynchronously, so each test uses
 * idleUntil to wait for the dialog, toast or closed progress dialog it expects. tearDown destroys
 * the activity unless a test already did, stops the server and deletes the downloaded file.
 */
package com.mellatra.cloud.utils

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.mellatra.cloud.CloudMainActivity
import com.mellatra.cloud.HOME
import com.mellatra.cloud.R
import com.mellatra.cloud.callAndWait
import com.mellatra.cloud.idleUntil
import com.mellatra.cloud.latestToast
import com.mellatra.cloud.url
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val apk = ByteArray(300_000) { it.toByte() }
    /**
     * The /update.json handler reads this on every request, so check() can change the answer
     * between calls.
     */
    private var info = ""
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A length of 0 makes the server send the body chunked, with no size given up front.
        // /cloud.apk sends its exact length instead, which lets the download compute a percentage.
        createContext("/update.json") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(info.toByteArray()) } }
        createContext("/cloud.apk") { it.sendResponseHeaders(200, apk.size.toLong()); it.responseBody.use { out -> out.write(apk) } }
        start()
    }
    private val controller = Robolectric.buildActivity(CloudMainActivity::class.java).setup()
    private val dart = controller.get().flutterEngine.dartExecutor
    /**
     * This is where the download is expected to land. tearDown deletes it so that a file left by
     * one test cannot satisfy another.
     */
    private val saved = File("/data/data/com.mellatra.cloud/download/cloud.apk")

    @After
    fun tearDown() {
        if (!controller.get().isDestroyed) controller.destroy()
        server.stop(0)
        saved.delete()
    }

    private fun check(json: String, showToast: Boolean = true) {
        info = json
        System.setProperty("cloud.update.url", server.url("/update.json"))
        // Resetting toasts makes latestToast report only what this check shows.
        ShadowToast.reset()
        // The channel answers success before the check's result arrives, so dialogs and toasts
        // must be awaited afterwards.
        assertEquals("success", dart.callAndWait(HOME, "openUpdatePage", mapOf("showToast" to showToast)).kind)
    }

    private fun offer(downurl: String) =
        check("""{"status":"1","vername":"2.0.0","changelog":"Faster","downurl":"$downurl"}""")

    @Test
    fun newVersionDownloadsWithAProgressDialog() {
        offer(server.url("/cloud.apk"))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("检测到新版本: 2.0.0", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Faster", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<Button>(R.id.btn_update).performClick()
        val progress = ShadowDialog.getLatestDialog()
        // Pressing update must close the update dialog and open a separate progress dialog.
        assertTrue(progress !== dialog && !dialog.isShowing)
        idleUntil { !progress.isShowing }
        assertEquals(100, progress.findViewById<ProgressBar>(R.id.progress_bar).progress)
        assertEquals("100%", progress.findViewById<TextView>(R.id.tv_progress).text.toString())
        // 300,000 bytes show as 0.3MB for both the downloaded amount and the total.
        assertEquals("0.3MB/0.3MB", progress.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals("正在下载更新...", progress.findViewById<TextView>(R.id.tv_state).text.toString())
        assertArrayEquals(apk, saved.readBytes())
    }

    @Test
    fun cancelClosesTheUpdateDialog() {
        offer(server.url("/cloud.apk"))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun upToDateToastsOnlyWhenAsked() {
        check("""{"status":"0"}""", showToast = false)
        // There is no toast to wait for here, so the test sleeps to let the background check
        // finish and then idles once; idleUntil { true } returns after a single idle.
        Thread.sleep(300)
        idleUntil { true }
        assertNull(latestToast())
        check("""{"status":"0"}""")
        idleUntil { latestToast() != null }
        assertEquals("已经是最新版本", latestToast())
    }

    @Test
    fun unreadableUpdateInfoToastsTheFailure() {
        check("not json")
        idleUntil { latestToast() != null }
        assertEquals("检查更新失败", latestToast())
    }

    @Test
    fun failedDownloadToastsAndClosesTheProgress() {
        // No context matches /missing.apk, so the server answers 404 and the download started from
        // the update button fails.
        offer(server.url("/missing.apk"))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_update).performClick()
        val progress = ShadowDialog.getLatestDialog()
        idleUntil { latestToast() != null }
        assertEquals("下载失败，请重试", latestToast())
        assertFalse(progress.isShowing)
    }

    @Test
    fun destroyingTheActivityDestroysTheManagerOnce() {
        check("""{"status":"0"}""", showToast = false)
        assertTrue(UpdateManager.hasInstance())
        val app = RuntimeEnvironment.getApplication()
        val before = shadowOf(app).registeredReceivers.size
        controller.destroy()
        assertFalse(UpdateManager.hasInstance())
        // Destroying the activity must clear the UpdateManager instance and unregister exactly one
        // broadcast receiver.
        assertEquals(before - 1, shadowOf(app).registeredReceivers.size)
    }
}
