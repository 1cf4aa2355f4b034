/*
 * Robolectric tests of the method calls the main activity answers on the HOME channel, each sent
 * through the activity's Dart executor and checked by the reply's kind, value or error code. Each
 * test gets a fresh main activity that is destroyed afterwards, and the Download and Downloads
 * trees under the emulated storage path are deleted so APK files do not carry over. Replies cover
 * channel, privacy, upload page, the local APK scan, launcher shortcuts, file MD5, app icons,
 * installed apps with their permission flow, device info, and the shortcut URL forwarded to Dart.
 */
package com.mellatra.cloud

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.content.pm.ShortcutManager
import com.mellatra.cloud.ui.TransferListActivity
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class HomeChannelTest {

    /**
     * JUnit creates a new instance per test, so each test gets its own main activity and Dart
     * executor.
     */
    private val controller = Robolectric.buildActivity(CloudMainActivity::class.java).setup()
    private val activity = controller.get()
    private val dart: DartExecutor = activity.flutterEngine.dartExecutor
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The emulated storage root the APK scan reads; tests write files under it.
     */
    private val storage = File("/storage/emulated/0")

    @After
    fun tearDown() {
        controller.destroy()
        // Both trees are removed so APKs written by one test are not found by another.
        storage.resolve("Download").deleteRecursively()
        storage.resolve("Downloads").deleteRecursively()
    }

    /**
     * Sends a method on the HOME channel, with empty arguments unless some are given.
     */
    private fun call(method: String, args: Map<String, Any?> = emptyMap()) = dart.callAndWait(HOME, method, args)

    @Test
    fun getChannelRepliesTheTrimmedAsset() {
        assertEquals(CloudMobileApplication::class.java, app.javaClass)
        val reply = call("getChannel")
        assertEquals("success", reply.kind)
        assertEquals("official", reply.value)
    }

    @Test
    fun agreedPrivacyPreloadsTheSdk() {
        // Reset first so the assertion shows this call set the flag.
        CloudMobileApplication.sdkPreLoadSuccess = false
        val reply = call("agreedPrivacy")
        assertEquals("success", reply.kind)
        assertNull(reply.value)
        assertTrue(CloudMobileApplication.sdkPreLoadSuccess)
    }

    @Test
    fun openUploadPageOpensTheTransferList() {
        val reply = call("openUploadPage")
        assertEquals("success", reply.kind)
        assertEquals(TransferListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun getLocalApksListsApksUpToFourFoldersDeep() {
        // Before any files are written the scan replies an empty list.
        assertEquals(emptyList<Any>(), call("getLocalApks").value)
        // The build's packaged resources form an APK whose package is this app's own, as asserted
        // below.
        val apk = File("target/resources.ap_")
        val found = storage.resolve("Download/a/b/c/d/found.apk").apply { parentFile!!.mkdirs() }
        apk.copyTo(found)
        // found.apk is four folders below Download and is listed; tooDeep.apk is five below
        // Downloads and is not.
        apk.copyTo(storage.resolve("Downloads/a/b/c/d/e/tooDeep.apk").apply { parentFile!!.mkdirs() })

        @Suppress("UNCHECKED_CAST")
        val apks = call("getLocalApks").value as List<Map<String, Any?>>
        assertEquals(1, apks.size)
        assertEquals("com.mellatra.cloud", apks[0]["packageName"])
        assertEquals(found.absolutePath, apks[0]["apkPath"])
        // apkSize equals the file's byte length.
        assertEquals(apk.length(), apks[0]["apkSize"])
    }

    @Test
    fun shortCutPinsALauncherShortcutWithTheDownloadedIcon() {
        // The icon is served over HTTP, and the server is stopped in finally even when an
        // assertion fails.
        val server = serve(File("src/main/res/mipmap/ic_launcher.png").readBytes())
        try {
            call("short_cut", mapOf("machineName" to "m1", "gameName" to "Game", "packageName" to "com.game", "iconUrl" to server.url("/icon.png")))
            val manager = activity.getSystemService(ShortcutManager::class.java)
            // The shortcut is pinned only after the icon download, so the test waits.
            idleUntil { manager.pinnedShortcuts.isNotEmpty() }
            val shortcut = manager.pinnedShortcuts.single()
            assertEquals("Game", shortcut.shortLabel)
            // The shortcut URL is built from packageName as game and machineName as machine, and
            // opens CloudMainActivity.
            assertEquals("yunyouxia://playCloud?game=com.game&machine=m1", shortcut.intent!!.getStringExtra("shortcut_url"))
            assertEquals(CloudMainActivity::class.java.name, shortcut.intent!!.component!!.className)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun shortCutLabelsByMachineWithoutAGameAndSkipsAnEmptyMachine() {
        val manager = activity.getSystemService(ShortcutManager::class.java)
        // An empty machineName pins nothing; with no gameName the label is the machine name.
        call("short_cut", mapOf("machineName" to ""))
        assertTrue(manager.pinnedShortcuts.isEmpty())
        call("short_cut", mapOf("machineName" to "m2"))
        assertEquals("m2", manager.pinnedShortcuts.single().shortLabel)
    }

    @Test
    fun calculateFileMd5() {
        val file = File.createTempFile("md5", ".txt").apply { writeText("hello") }
        // The reply is the lowercase hex MD5 of the file's content; a missing file gives an empty
        // string, and no filePath gives the error INVALID_ARGUMENTS.
        assertEquals("5d41402abc4b2a76b9719d911017c592", call("calculateFileMD5", mapOf("filePath" to file.path)).value)
        assertEquals("", call("calculateFileMD5", mapOf("filePath" to "/no/such/file")).value)
        assertEquals("INVALID_ARGUMENTS", call("calculateFileMD5").errorCode)
    }

    @Test
    fun getAppIconGivesPngBytes() {
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = "com.other.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.other.app" }
        })
        packageManager.setApplicationIcon("com.other.app", BitmapDrawable(app.resources, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        val bytes = call("getAppIcon", mapOf("packageName" to "com.other.app")).value as ByteArray
        // The icon comes back as PNG, checked by the signature's first four bytes; a missing
        // packageName gives ARGS_ERROR, not INVALID_ARGUMENTS.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), bytes.take(4).map { it.toInt() and 0xff })
        assertEquals("ARGS_ERROR", call("getAppIcon").errorCode)
    }

    @Suppress("UNCHECKED_CAST")
    private fun packagesOf(reply: DartExecutor.Reply) =
        (reply.value as List<Map<String, Any?>>).map { it["packageName"] }

    @Test
    fun getInstalledAppsWithThePermissionListsTheApps() {
        // With QUERY_ALL_PACKAGES granted, the list includes this app.
        shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES)
        assertTrue(app.packageName in packagesOf(call("getInstalledApps")))
    }

    @Test
    fun getInstalledAppsWaitsForThePermissionAnswer() {
        shadowOf(app).denyPermissions(Manifest.permission.QUERY_ALL_PACKAGES)
        // dart.call returns before an answer, so the reply stays open until the permission result
        // arrives under request code 1001.
        val refused = dart.call(HOME, "getInstalledApps", emptyMap<String, Any>())
        assertEquals(Manifest.permission.QUERY_ALL_PACKAGES, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertTrue(!refused.isAnswered)
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.QUERY_ALL_PACKAGES), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("PERMISSION_DENIED", refused.errorCode)

        val other = Robolectric.buildActivity(CloudMainActivity::class.java).setup().get()
        val granted = other.flutterEngine.dartExecutor.call(HOME, "getInstalledApps", emptyMap<String, Any>())
        // The grant is made before the result is delivered, so the app list can be read when the
        // call is answered.
        shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES)
        other.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.QUERY_ALL_PACKAGES), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The answer comes after the result is handled, so the test waits for it.
        idleUntil { granted.isAnswered }
        assertTrue(app.packageName in packagesOf(granted))
    }

    @Test
    fun getInstalledAppsWithDialogGoesThroughXXPermissions() {
        // With showDialog the check uses this permission instead of QUERY_ALL_PACKAGES.
        val permission = "com.android.permission.GET_INSTALLED_APPS"
        shadowOf(app).denyPermissions(permission)
        assertEquals("PERMISSION_DENIED", call("getInstalledApps", mapOf("showDialog" to true)).errorCode)
        shadowOf(app).grantPermissions(permission)
        assertTrue(app.packageName in packagesOf(call("getInstalledApps", mapOf("showDialog" to true))))
    }

    @Test
    fun getExtendedDeviceInfoGivesTheManufacturerCode() {
        ShadowBuild.setManufacturer("OPPO")
        @Suppress("UNCHECKED_CAST")
        val info = call("getExtendedDeviceInfo").value as Map<String, String>
        assertEquals(setOf("imei", "oaid", "manufacturerCode", "macAddress"), info.keys)
        // The reply has exactly four keys; the first manufacturer set maps to 1 and the second to
        // 2.
        assertEquals("1", info["manufacturerCode"])
        ShadowBuild.setManufacturer("OnePlus")
        assertEquals("2", (call("getExtendedDeviceInfo").value as Map<*, *>)["manufacturerCode"])
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // Any method not handled replies notImplemented.
        assertEquals("notImplemented", call("nope").kind)
    }

    @Test
    fun shortcutUrlGoesToDartOnLaunchAndOnNewIntent() {
        val url = "yunyouxia://playCloud?game=g&machine=m"
        // A shortcut_url in a new intent is forwarded to Dart with the URL under url.
        controller.newIntent(Intent().putExtra("shortcut_url", "$url&again"))
        assertEquals(mapOf("url" to "$url&again"), dart.invocations().last().arguments)

        val launched = Robolectric.buildActivity(
            CloudMainActivity::class.java, Intent(app, CloudMainActivity::class.java).putExtra("shortcut_url", url)
        ).setup().get()
        // Launched with the extra, exactly one call reaches Dart: handleOpenURL.
        val invocation = launched.flutterEngine.dartExecutor.invocations().single()
        assertEquals("handleOpenURL" to mapOf("url" to url), invocation.method to invocation.arguments)
    }
}
