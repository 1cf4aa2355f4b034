/*
 * Robolectric tests of the cloud-phone screen, started the way the Dart side starts it: each test
 * sets up the main activity, sends cloud_key through its Dart executor with a token, instance code
 * and machine name, then builds the CloudActivity the main activity launched. The SDK instance is
 * read through BgsSdk.getLatest to check init parameters, key events and mic or camera state, and
 * to push disconnects and permission requests. Calls the screen makes to Dart come from the
 * executor's recorded invocations, and toasts, dialogs, popups and window views from Robolectric
 * shadows.
 */
package com.mellatra.cloud

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManagerImpl
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.mci.commonplaysdk.BgsSdk
import com.mci.commonplaysdk.BgsSdkCallback
import io.flutter.embedding.engine.dart.DartExecutor
import java.util.concurrent.TimeUnit
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class CloudScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built at field initialisation, so each test starts with the main activity already set up.
     */
    private val main = Robolectric.buildActivity(CloudMainActivity::class.java).setup().get()
    private val dart: DartExecutor = main.flutterEngine.dartExecutor
    private var controller: ActivityController<CloudActivity>? = null
    /**
     * A getter, so after a second open in the same test it reads the newest SDK instance.
     */
    private val sdk get() = BgsSdk.getLatest()
    /**
     * Arguments for a game region; the order of locationList sets the server popup rows, HK at 0
     * and JP at 1.
     */
    private val region = mapOf("isAcc" to true, "gameRegion" to "HK", "gameName" to "Game A", "locationList" to listOf("HK", "JP"))

    @After
    fun tearDown() {
        // launch overwrites controller, so only the CloudActivity of the last launch is destroyed
        // here; the looper is then drained so queued work runs.
        controller?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Later pairs replace the defaults: open("serverToken" to " ") sends a blank token with the
     * same instance code and machine name.
     */
    private fun open(vararg args: Pair<String, Any?>, connect: Boolean = true): CloudActivity {
        val all = mapOf("serverToken" to "token-1", "instanceCode" to "pad-1", "machineName" to "Phone 1") + args
        dart.callAndWait(HOME, "cloud_key", all)
        // The screen is built from the intent the main activity started in answer to cloud_key.
        return launch(shadowOf(main).nextStartedActivity, connect)
    }

    private fun launch(intent: Intent, connect: Boolean): CloudActivity {
        controller = Robolectric.buildActivity(CloudActivity::class.java, intent).setup()
        // connect = false skips the wait, for a screen whose connection is expected to fail.
        if (connect) idleUntil { sdk?.connected == true }
        return controller!!.get()
    }

    /**
     * The floating ball is added through the window manager, not the layout, so it is found among
     * these views.
     */
    private fun windowViews(activity: CloudActivity): List<View> =
        (Shadow.extract(activity.windowManager as WindowManagerImpl) as ShadowWindowManagerImpl).views

    /**
     * Sends a down and an up at the same point 10 ms apart with no move between; single() fails
     * unless exactly one ImageView is among the window views, and the menu is taken as the latest
     * dialog.
     */
    private fun tapFloatingBall(activity: CloudActivity): Dialog {
        val ball = windowViews(activity).filterIsInstance<ImageView>().single()
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Idling runs work the click posted before the next assertion.
     */
    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The last recorded call with that method; Kotlin's last throws when there is none, failing
     * the test.
     */
    private fun toDart(method: String) = dart.invocations().last { it.method == method }

    /**
     * Builds and binds a row holder for the given position and clicks it as a tap on that row
     * would, without laying out the list; it reads the latest popup window, so the popup must have
     * just been opened.
     */
    private fun pickFromPopup(position: Int) {
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.server_list)
        val adapter = list.adapter!!
        @Suppress("UNCHECKED_CAST")
        val holder = (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).createViewHolder(list, 0)
        adapter.bindViewHolder(holder, position)
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fullScreenConnectsAndShowsTheFloatingBall() {
        val activity = open("isFullScreen" to true)
        assertEquals("token-1", sdk!!.serverToken)
        assertTrue((sdk!!.initParams["uuid"] as String).isNotEmpty())
        // Full screen passes the SDK view and no fixedResolution key.
        assertTrue(sdk!!.initParams["sdkView"] != null && "fixedResolution" !in sdk!!.initParams)
        // The ball appears only after connecting, so the test waits for it.
        idleUntil { windowViews(activity).any { it is ImageView } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_menu).visibility)
    }

    @Test
    fun menuModeShowsTheBottomMenuAtAFixedResolution() {
        val activity = open("isFullScreen" to false)
        val params = sdk!!.initParams
        // Menu mode asks for a fixed 720 by 1280 resolution.
        assertEquals(listOf(720, 1280, true), listOf(params["width"], params["height"], params["fixedResolution"]))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_menu).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.floating_ball).visibility)
        val container = activity.findViewById<View>(R.id.sdk_view_container)
        assertEquals("H,9:16", (container.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
        (params["sdkCallback"] as BgsSdkCallback).onScreenRotation(Surface.ROTATION_90)
        // A rotation to 90 degrees reported through the SDK callback switches the container from
        // height-constrained 9:16 to width-constrained 16:9.
        assertEquals("W,16:9", (container.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
        assertTrue(windowViews(activity).none { it is ImageView })
        // Home, back and task each send a key, recorded in click order.
        for (id in listOf(R.id.btn_home, R.id.btn_back, R.id.btn_task)) activity.findViewById<View>(id).performClick()
        assertEquals(listOf(172, 158, 139), sdk!!.keyEvents)
        activity.findViewById<View>(R.id.btn_more).performClick()
        // More opens a dialog titled with the machine name.
        assertEquals("Phone 1", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun cloudMenuShowsTheMachineAndSendsKeys() {
        val activity = open(*region.toList().toTypedArray())
        idleUntil { windowViews(activity).any { it is ImageView } }
        var menu = tapFloatingBall(activity)
        assertTrue(menu.isShowing)
        assertEquals("Phone 1", menu.findViewById<TextView>(R.id.title).text.toString())
        // The region code HK is shown as a display name, not as the code.
        assertEquals("中国香港", menu.findViewById<TextView>(R.id.tv_server).text.toString())
        assertEquals("Game A", menu.findViewById<TextView>(R.id.tv_game_name).text.toString())
        // Each button closes the menu, so it is reopened before the next click; rotate here
        // records the same third code as the task button does in menu mode.
        for (id in listOf(R.id.btn_home, R.id.btn_back, R.id.btn_rotate)) {
            menu.click(id)
            assertFalse(menu.isShowing)
            menu = tapFloatingBall(activity)
        }
        assertEquals(listOf(172, 158, 139), sdk!!.keyEvents)
        menu.click(R.id.btn_restart)
        // Restart shows a toast and asks Dart to reboot this instance.
        assertEquals("云手机将在一分钟内完成重启，期间无法控制云手机", latestToast())
        assertEquals(mapOf("instanceCode" to "pad-1"), toDart("reboot").arguments)
        tapFloatingBall(activity).click(R.id.btn_upload)
        assertEquals(mapOf("selectedInstanceCode" to "pad-1"), toDart("openUploadPage").arguments)
        // Upload hands the instance to Dart's upload page and closes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aiOpensTheAgentPageOrToastsAndExitCloses() {
        val activity = open("isFullScreen" to false, "agentLink" to "https://agent.example/")
        activity.findViewById<View>(R.id.btn_ai).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        // With agentLink set, the AI button opens the web page under a fixed title.
        assertEquals(listOf("https://agent.example/", "智能体"), listOf(started.getStringExtra("extra_url"), started.getStringExtra("extra_title")))

        // A second open in the same test; without agentLink the button only toasts and starts
        // nothing.
        val withoutAgent = open("isFullScreen" to false)
        withoutAgent.findViewById<View>(R.id.btn_ai).performClick()
        assertEquals("未配置智能体", latestToast())
        assertNull(shadowOf(withoutAgent).nextStartedActivity)

        // With no isFullScreen argument the floating ball still appears, so full screen is the
        // default.
        val fullScreen = open()
        idleUntil { windowViews(fullScreen).any { it is ImageView } }
        tapFloatingBall(fullScreen).click(R.id.btn_exit)
        assertTrue(fullScreen.isFinishing)
    }

    @Test
    fun accelerationTogglesAndSwitchesRegionAndGame() {
        // opt is given as an Int, a Double and not at all, and Game C has no locations; the picks
        // below check both cases.
        val games = listOf(
            mapOf("name" to "Game A", "gameId" to "1", "packageName" to "a", "opt" to 1, "locationList" to listOf("HK")),
            mapOf("name" to "Game B", "gameId" to "2", "packageName" to "b", "opt" to 2.0, "locationList" to listOf("KR", "US")),
            mapOf("name" to "Game C", "gameId" to "3", "packageName" to "c", "locationList" to emptyList<String>())
        )
        val activity = open(*(region + ("isFullScreen" to false) + ("machineGameList" to games)).toList().toTypedArray())
        activity.findViewById<View>(R.id.btn_more).performClick()
        val menu = ShadowDialog.getLatestDialog()
        val speed = menu.findViewById<ImageView>(R.id.btn_speed)
        // isAcc true starts the speed button in the on state; the first click stops acceleration
        // and the second restarts it in the current region HK.
        assertEquals(R.drawable.ic_menu_speed_on, shadowOf(speed.drawable).createdFromResId)
        speed.performClick()
        assertEquals(mapOf("instanceCode" to "pad-1"), toDart("stopAcc").arguments)
        speed.performClick()
        assertEquals("HK", (toDart("changeAcc").arguments as Map<*, *>)["localtion"])

        menu.click(R.id.ll_server)
        // Row 1 of the server popup is JP, taken from the order of region's locationList.
        pickFromPopup(1)
        assertEquals("JP", (toDart("changeAcc").arguments as Map<*, *>)["localtion"])
        assertEquals("切换到日本成功", latestToast())

        menu.click(R.id.ll_game_name)
        pickFromPopup(1)
        val change = toDart("changeAcc").arguments as Map<*, *>
        // Game B's opt 2.0 arrives as the Int 2, and its first location KR becomes the region
        // shown in the menu.
        assertEquals(listOf("b", "2", 2, "KR"), listOf(change["packageName"], change["gameId"], change["opt"], change["localtion"]))
        assertEquals("韩国", menu.findViewById<TextView>(R.id.tv_server).text.toString())

        menu.click(R.id.ll_game_name)
        pickFromPopup(2)
        // Game C has no locations, so its change carries no location.
        assertEquals("c" to null, (toDart("changeAcc").arguments as Map<*, *>).let { it["packageName"] to it["localtion"] })
        // Turned off, a game switch is only kept.
        speed.performClick()
        // Counted after acceleration is off, so the next game pick must add no changeAcc call.
        val sent = dart.invocations().count { it.method == "changeAcc" }
        menu.click(R.id.ll_game_name)
        pickFromPopup(0)
        assertEquals(sent, dart.invocations().count { it.method == "changeAcc" })
    }

    @Test
    fun emptyGameListToasts() {
        val activity = open("isFullScreen" to false)
        activity.findViewById<View>(R.id.btn_more).performClick()
        // Without machineGameList the game row only toasts.
        ShadowDialog.getLatestDialog().click(R.id.ll_game_name)
        assertEquals("没有可切换的游戏", latestToast())
    }

    @Test
    fun backClosesUntilConnectedThenGoesToTheCloudPhone() {
        dart.callAndWait(HOME, "cloud_key", mapOf("serverToken" to "token-1", "instanceCode" to "pad-1"))
        // Created but neither set up nor connected: back then finishes the screen.
        val early = Robolectric.buildActivity(CloudActivity::class.java, shadowOf(main).nextStartedActivity).create().get()
        early.onBackPressed()
        assertTrue(early.isFinishing)

        val connected = open()
        connected.onBackPressed()
        assertFalse(connected.isFinishing)
        // Once connected, back sends one key, the same code as the back button, and the screen
        // stays open.
        assertEquals(listOf(158), sdk!!.keyEvents)
    }

    @Test
    fun disconnectCodesToastThenClose() {
        val activity = open()
        // Code 196616 gets its own message; a blank token that never connects and code 1 both get
        // the generic message with 196617.
        sdk!!.disconnect(196616)
        idleUntil { activity.isFinishing }
        assertEquals("云手机已被禁用。错误码:196616", latestToast())

        val blank = open("serverToken" to " ", connect = false)
        idleUntil { blank.isFinishing }
        assertEquals("连接云手机失败，请刷新当前界面重试。错误码:196617", latestToast())

        val silent = open()
        sdk!!.disconnect(1)
        idleUntil { silent.isFinishing }
        assertEquals("连接云手机失败，请刷新当前界面重试。错误码:196617", latestToast())

        val offline = open()
        // With no active network the network message replaces the one for the code.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        sdk!!.disconnect(196616)
        idleUntil { offline.isFinishing }
        assertEquals("网络异常，请检查网络后重试", latestToast())
    }

    @Test
    fun reportEventRunsEveryMinuteWhileResumed() {
        // runGame goes out as runGame and packageName as accGame in each report.
        open("runGame" to "run", "packageName" to "com.game")
        fun reports() = dart.invocations().filter { it.channel == UPLOAD && it.method == "reportEvent" }
        assertEquals(
            mapOf("eventName" to "cloud_play", "eventType" to "running", "pageName" to "nil",
                "data" to mapOf("runGame" to "run", "accGame" to "com.game", "instanceCode" to "pad-1")),
            reports().single().arguments
        )
        // A report is sent at open and another after 60 seconds of looper time; after pause, 120
        // more seconds add none.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS)
        assertEquals(2, reports().size)
        controller!!.pause()
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS)
        assertEquals(2, reports().size)
    }

    @Test
    fun micRequestIsAskedThenOpened() {
        val activity = open()
        sdk!!.requestPermission(Manifest.permission.RECORD_AUDIO)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        assertEquals(0, sdk!!.micOpened)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The shadow grants the permission before the result 0, PERMISSION_GRANTED, arrives; the
        // mic opens only then, so the count goes from 0 to 1.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        idleUntil { sdk!!.micOpened == 1 }
    }

    @Test
    fun cameraRefusedStaysClosed() {
        val activity = open()
        sdk!!.requestPermission(Manifest.permission.CAMERA)
        val request = shadowOf(activity).lastRequestedPermission
        // A denied result leaves the camera closed even after the looper runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, sdk!!.cameraOpened)
    }

    @Test
    fun micAlreadyGrantedOpensWithoutAsking() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = open()
        sdk!!.requestPermission(Manifest.permission.RECORD_AUDIO)
        // Already granted, the mic opens at once with no request made.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(1, sdk!!.micOpened)
    }

    @Test
    fun webViewLoadsTheUrlUnderTheTitle() {
        val web = Robolectric.buildActivity(
            WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("extra_url", "https://agent.example/").putExtra("extra_title", "智能体")
        ).setup().get()
        // The URL extra is loaded and the title extra shown.
        assertEquals("https://agent.example/", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("智能体", web.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun externalLinkFetchesATokenForTheInstance() {
        // Reading CloudApi.server initialises it before the link activity runs.
        CloudApi.server
        val link = Robolectric.buildActivity(
            CloudMainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("yunyouxia://open?cloud_key=pad-7&cloud_pkg=com.game"))
        ).setup()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // A deep link carrying cloud_key and cloud_pkg starts the screen with instanceCode and
        // packageName extras.
        assertEquals(listOf("pad-7", "com.game"), listOf(intent.getStringExtra("instanceCode"), intent.getStringExtra("packageName")))
        launch(intent, connect = true)
        // The SDK gets the token the server holds for pad-7.
        assertEquals(CloudApi.server.tokenOf("pad-7"), sdk!!.serverToken)
        // Built outside controller, so it is destroyed here rather than in tearDown.
        link.destroy()
    }
}
