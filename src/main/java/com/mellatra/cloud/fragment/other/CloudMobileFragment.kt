/*
 * Runs a cloud phone session inside a fragment. It reads session settings from its arguments and
 * builds the floating ball, cloud menu and UI mode helpers around a BgsSdk. It then starts the
 * phone on a background HandlerThread. The public methods onInitSuccess, onConnectSuccess,
 * onDisconnected, onStopped and onRequestPermission continue the session: the token step leads to
 * startPhone, and a STOP_PHONE message tears down mHandler and its thread, which these methods
 * share. Separately, a main-thread timer sends a running event to Flutter through the upload
 * channel every interval while the fragment is resumed.
 */
package com.mellatra.cloud.fragment.other

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.mci.commonplaysdk.BgsSdk
import com.mci.commonplaysdk.PlayMCISdkManagerV2
import com.mellatra.cloud.CloudMainActivity
import com.mellatra.cloud.MyPlaySdkCallback
import com.mellatra.cloud.R
import com.mellatra.cloud.WebViewActivity
import com.mellatra.cloud.base.BaseFragment
import com.mellatra.cloud.databinding.FragmentCloudMobileBinding
import com.mellatra.cloud.http.CloudEngine
import com.mellatra.cloud.utils.LogUtils
import com.mellatra.cloud.utils.NetworkUtil
import com.mellatra.cloud.utils.ToastHelper
import com.mellatra.cloud.view.CloudMenuManager
import com.mellatra.cloud.view.CloudUIModeManager
import com.mellatra.cloud.view.FloatingBallManager

import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.launch

class CloudMobileFragment : BaseFragment() {
    companion object {
        private const val TAG = "CloudMobileFragment"
        private const val SERVERTOKEN = "serverToken"
        private const val INSTANCECODE = "instanceCode"
        private const val UUID = "uuid"
        private const val GAMEREGION = "gameRegion"
        /**
         * The key string is spelled "localtion", as CloudMainActivity writes it, so both sides
         * must change together.
         */
        private const val LOCATION = "localtion"
        private const val LOCATIONLIST = "locationList"
        private const val GAMENAME = "gameName"
        private const val GAMEID = "gameId"
        private const val PACKAGENAME = "packageName"
        private const val ISFULLSCREEN = "isFullScreen"
        /**
         * Message codes for mHandler's handleMessage; any other what value falls through the when
         * and is ignored.
         */
        private const val INIT_PHONE = 1
        private const val STOP_PHONE = 2

        // 定时上报间隔（毫秒）
        private const val REPORT_INTERVAL = 60000L
        /**
         * Request codes passed to requestPermissions and matched again in
         * onRequestPermissionsResult to decide whether the mic or the camera is opened.
         */
        private const val REQUEST_MIC_CODE = 0x06
        private const val REQUEST_CAMERA_CODE = 0x05
        /**
         * Single-permission arrays, checked all-or-nothing by isPermissionGranted.
         */
        private val PERMISSION_MIC = arrayOf(Manifest.permission.RECORD_AUDIO)
        private val PERMISSION_CAMERA =
            arrayOf(Manifest.permission.CAMERA)

        /**
         * uuid, gameRegion and gameName default to empty strings rather than null, so onCreate
         * stores them as empty. initPhone treats an empty uuid the same as a missing one and
         * replaces it. A null locationList is stored as null and yields a null list in onCreate.
         */
        fun newInstance(
            serverToken: String,
            instanceCode: String,
            uuid: String = "",
            gameRegion: String = "",
            gameName: String = "",
            locationList: Array<String>? = null
        ): CloudMobileFragment {
            val fragment = CloudMobileFragment()
            val args = Bundle()
            args.putString(SERVERTOKEN, serverToken)
            args.putString(INSTANCECODE, instanceCode)
            args.putString(UUID, uuid)
            args.putString(GAMEREGION, gameRegion)
            args.putString(GAMENAME, gameName)
            args.putStringArray(LOCATIONLIST, locationList)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * _binding is set in onCreateView and cleared in onDestroyView, and binding throws if it is
     * read outside that window.
     */
    private var _binding: FragmentCloudMobileBinding? = null
    private val binding get() = _binding!!
    private var serverToken: String? = null
    private var instanceCode: String? = null
    private var uuid: String? = null
    private var gameRegion: String? = null
    private var gameName: String? = null
    private var locationList: List<String>? = null
    private var player: PlayMCISdkManagerV2? = null

    private var machineName: String? = null
    private var isFullScreen: Boolean = false
    private var isStoreReview: Boolean = false

    // 悬浮球管理器
    private var floatingBallManager: FloatingBallManager? = null
    private var cloudMenuManager: CloudMenuManager? = null

    // UI模式管理器
    private var uiModeManager: CloudUIModeManager? = null
    private var bgsSdk: BgsSdk? = null
    private var mDirection = 0 //0表示正向，90表示横向
    /**
     * The thread runs initPhone and stopPhone off the main thread. onConnectSuccess and
     * onDisconnected also post their work through mHandler, so they do nothing once stopPhone has
     * cleared it.
     */
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: Handler? = null
    /**
     * Set by onConnectSuccess and cleared by stopPhone; it decides whether onBackPressed forwards
     * the back key.
     */
    private var isConnect = false
    /**
     * Created anew on each initPhone, handed to the SDK in the init map, and dropped in
     * onDestroyView.
     */
    private var myPlaySdkCallback: MyPlaySdkCallback? = null

    // 定时上报相关
    private var reportHandler: Handler? = null
    private var reportRunnable: Runnable? = null
    /**
     * True between startReporting and pauseReporting. Both check it, so repeated onResume or
     * onPause calls neither schedule a second runnable chain nor remove a chain twice.
     */
    private var isReportingActive: Boolean = false
    private var uploadChannel: MethodChannel? = null
    private var runGame: String? = null
    private var packageName: String? = null
    /**
     * Read as 0 when absent and passed unchanged to the cloud menu with the game id and package
     * name.
     */
    private var opt: Int = 0

    /**
     * Arguments are read and the report timer is set up here, before the view exists, so the first
     * onResume already finds reportHandler and reportRunnable ready for its immediate report.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToastHelper.init(requireActivity())
        arguments?.let {
            // The `!!` read throws if the arguments lack an instanceCode. serverToken and uuid may
            // be absent: getServerToken fetches a token and initPhone fills an empty uuid. The keys
            // read below are not written by newInstance, so they fall back to null, false or 0.
            serverToken = it.getString(SERVERTOKEN)
            instanceCode = it.getString(INSTANCECODE)!!
            uuid = it.getString(UUID)
            gameRegion = it.getString(GAMEREGION)
            gameName = it.getString(GAMENAME)
            locationList = it.getStringArray(LOCATIONLIST)?.toList()
            // as? yields null when the stored value is not a List, so a missing or mistyped entry
            // reaches setGameInfo as null.
            machineGameList = it.getSerializable("machineGameList") as? List<Map<String, Any?>>
            gameId = it.getString(GAMEID)
            localtion = it.getString(LOCATION)
            packageName = it.getString(PACKAGENAME)
            runGame = it.getString("runGame")
            machineName = it.getString("machineName")
            isFullScreen = it.getBoolean(ISFULLSCREEN)
            isStoreReview = it.getBoolean("isStoreReview")
            isAcc = it.getBoolean("isAcc")
            agentLink = it.getString("agentLink")
            opt = it.getInt("opt")
        }

        // 初始化定时上报机制
        initReportTimer()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCloudMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化逻辑
        fillData()
    }

    /**
     * Names the same layout that onCreateView inflates through view binding; initView has nothing
     * to do here.
     */
    override fun attachLayoutRes() = R.layout.fragment_cloud_mobile
    override fun initView(rootView: View) {}

    /**
     * Builds the helpers in a fixed order. The SDK comes first, then the ball and menu that
     * receive it, then the UI mode manager that takes all three. Only after that is the worker
     * thread started, because its first message runs initPhone, which reads screen parameters from
     * the UI mode manager.
     */
    private fun fillData() {
        bgsSdk = BgsSdk(requireActivity())

        // 初始化悬浮球
        floatingBallManager = FloatingBallManager(requireContext()).apply {
            setOnBallClickListener {
                showCloudMenu()
            }
        }
        // 初始化云菜单管理器
        context?.let { ctx ->
            cloudMenuManager = CloudMenuManager(ctx).apply {
                setBgsSdk(this@CloudMobileFragment.bgsSdk)
                // A null instanceCode is sent as an empty string. The same fallback is used for
                // the upload, reboot and report calls below.
                setInstanceCode(this@CloudMobileFragment.instanceCode ?: "") // 设置实例码
                setMenuCallback(object : CloudMenuManager.MenuCallback {
                    override fun onAiClick() {
                        if (this@CloudMobileFragment.agentLink.isNullOrEmpty()) {
                            this@CloudMobileFragment.context?.let { Toast.makeText(it, "未配置智能体", Toast.LENGTH_SHORT).show() }
                            return
                        }
                        val intent =
                            Intent(this@CloudMobileFragment.context, WebViewActivity::class.java)
                        intent.putExtra(WebViewActivity.EXTRA_URL, this@CloudMobileFragment.agentLink)
                        intent.putExtra(WebViewActivity.EXTRA_TITLE, "智能体")
                        startActivity(intent)
                    }

                    // Back, home and task menu actions do nothing in this fragment.
                    override fun onBackClick() {}
                    override fun onHomeClick() {}
                    override fun onTaskClick() {}
                    override fun onUploadClick() {
                        // 首先确认当前使用的实例码
                        LogUtils.debug(TAG, "当前 instanceCode: ${this@CloudMobileFragment.instanceCode}")
                        
                        // 获取当前的MethodChannel
                        val methodChannel = CloudMainActivity.methodChannel
                        // With no channel the method returns before finishing, so the user stays
                        // on the cloud phone. With a channel the activity finishes right after the
                        // call is sent, without waiting for the Flutter result, which is only
                        // logged.
                        if (methodChannel != null) {
                            // 调用Flutter端打开上传页面
                            methodChannel.invokeMethod("openUploadPage", mapOf("selectedInstanceCode" to (this@CloudMobileFragment.instanceCode ?: "")), object : MethodChannel.Result {
                                override fun success(result: Any?) {
                                    LogUtils.debug(TAG, "打开上传页面成功")
                                }

                                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                    LogUtils.debug(TAG, "打开上传页面失败: errorCode=$errorCode, errorMessage=$errorMessage")
                                }

                                override fun notImplemented() {
                                    LogUtils.debug(TAG, "openUploadPage 方法未实现")
                                }
                            })
                        } else {
                            LogUtils.debug(TAG, "MethodChannel 为空，无法调用 Flutter 方法")
                            return
                        }
                        
                        // 关闭当前Activity，返回到上一级Activity
                        this@CloudMobileFragment.activity?.finish()
                    }

                    override fun onRestartClick() {
                        // The toast is given mDirection, the last rotation recorded by
                        // onScreenRotation. If methodChannel is null the toast still shows but no
                        // reboot request is sent.
                        ToastHelper.show("云手机将在一分钟内完成重启，期间无法控制云手机", mDirection)
                        // 调用Flutter重启方法
                        CloudMainActivity.methodChannel?.invokeMethod("reboot", mapOf("instanceCode" to (this@CloudMobileFragment.instanceCode ?: "")), object : MethodChannel.Result {
                            override fun success(result: Any?) {
                                LogUtils.debug(TAG, "重启成功")
                            }

                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                LogUtils.debug(TAG, "重启失败: $errorMessage")
                            }

                            override fun notImplemented() {
                                LogUtils.debug(TAG, "方法未实现")
                            }
                        })
                    }

                    override fun onExitClick() {
                        // 关闭Activity，返回主界面
                        this@CloudMobileFragment.activity?.finish()
                    }
                })
            }
        }


        // 初始化UI模式管理器
        uiModeManager = CloudUIModeManager(binding, bgsSdk, floatingBallManager, cloudMenuManager).apply {
            initialize(this@CloudMobileFragment.isFullScreen, this@CloudMobileFragment.isStoreReview)
        }

        // 设置游戏信息
        cloudMenuManager?.setGameInfo(
            this@CloudMobileFragment.machineName,
            this@CloudMobileFragment.gameRegion,
            this@CloudMobileFragment.gameName,
            this@CloudMobileFragment.locationList,
            this@CloudMobileFragment.isStoreReview,
            this@CloudMobileFragment.isAcc,
            machineGameList
        )

        // 设置完整的游戏信息包括gameId和location
        cloudMenuManager?.setGameIdAndLocation(
            this@CloudMobileFragment.gameId,
            this@CloudMobileFragment.gameRegion, // 使用gameRegion作为location
            this@CloudMobileFragment.packageName,
            this@CloudMobileFragment.opt
        )

        // 启动网络请求线程
        mHandlerThread = HandlerThread("NetworkRequestThread")
        mHandlerThread!!.start()
        // Bound to the new thread's looper, so handleMessage runs on NetworkRequestThread and not
        // on the main thread.
        mHandler = object : Handler(mHandlerThread!!.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    INIT_PHONE -> {
                        initPhone()
                    }
                    STOP_PHONE -> {
                        stopPhone()
                    }
                }
            }
        }

        // Starting the phone is the thread's first job. The session continues only when
        // onInitSuccess is called.
        mHandler!!.sendEmptyMessage(INIT_PHONE)
    }

    /**
     * Called after SDK initialisation succeeds; it only starts the token step, which ends in
     * startPhone.
     */
    fun onInitSuccess() {
        getServerToken()
    }

    /**
     * An initialisation failure is ignored here: no toast, no finish and no STOP_PHONE.
     */
    fun onInitFail(code: Int, msg: String?) {
    }

    /**
     * isConnect is set at once, so back presses are forwarded from now on. The UI update is posted
     * to mHandler and is skipped if stopPhone has already cleared it.
     */
    fun onConnectSuccess() {
        isConnect = true
        mHandler?.post {
            // 连接成功后通知UI模式管理器
            uiModeManager?.onConnectSuccess()
        }
    }

    /**
     * Builds the SDK init map and calls initPhone on the worker thread. Screen parameters are
     * added first and the fixed bitrate, fps and flag entries after, so the fixed values replace
     * any same-named entry from getScreenParams. Example: if the screen parameters held fps = 60,
     * the map sent to the SDK still carries fps = 30.
     */
    private fun initPhone() {
        myPlaySdkCallback = MyPlaySdkCallback(this)
        
        // A null or empty uuid is replaced by getUUID's result, or by an empty string if no
        // application is available. The field is non-null from here on, so the uuid!! below cannot
        // throw.
        if (TextUtils.isEmpty(uuid)) {
            uuid = requireActivity().application?.let { getUUID(it) } ?: ""
        }
        val initParam: MutableMap<String, Any?> = HashMap()
        initParam["sdkView"] = binding.sdkView
        initParam["uuid"] = uuid!!

        // 从UI模式管理器获取屏幕参数
        val screenParams = uiModeManager?.getScreenParams() ?: mapOf()
        initParam.putAll(screenParams)

        initParam["bitrate"] = 8192
        initParam["fps"] = 30
        initParam["sdkCallback"] = myPlaySdkCallback!!
        initParam["useSdkCollectVideo"] = true
        initParam["useSdkCollectAudio"] = true
        initParam["notScreenRotation"] = true

        // Every entry, including the view and callback objects, is written to the debug log
        // through its string form.
        for ((key, value) in initParam) {
            LogUtils.debug(TAG, "initPhone 参数 $key = $value")
        }
        bgsSdk!!.initPhone(initParam)
    }

    /**
     * Runs on the worker thread through STOP_PHONE. Pending messages are removed before mHandler
     * is dropped, so a still-queued INIT_PHONE cannot run afterwards. quitSafely then ends the
     * looper once messages already due are handled.
     */
    private fun stopPhone() {
        mHandler?.let {
            it.removeCallbacksAndMessages(null)
            mHandler = null
        }

        mHandlerThread?.let {
            it.quitSafely()
            mHandlerThread = null
        }

        isConnect = false
    }

    /**
     * Resume and pause drive the SDK and the report timer together, so reports are sent only while
     * the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        bgsSdk?.resume()
        
        // 启动定时上报
        startReporting()
    }

    override fun onPause() {
        super.onPause()
        bgsSdk?.pause()
        
        // 暂停定时上报
        pauseReporting()
    }

    /**
     * binding is cleared here, so any later read of binding throws. The SDK phone is stopped with
     * the view that holds sdkView, while the worker thread and the menu live on until STOP_PHONE
     * and onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        bgsSdk?.stopPhone()
        myPlaySdkCallback = null

        floatingBallManager?.hide()
    }

    //使用服务器token启动云手机
    private fun getServerToken() {
        // The coroutine is tied to the fragment's lifecycleScope and runs on the main thread. An
        // empty instanceCode ends it before any token fetch or startPhone.
        lifecycleScope.launch {
            if (TextUtils.isEmpty(instanceCode)) {
                LogUtils.debug(TAG, "getServerToken: instanceCode is empty, 不能获取服务器令牌");
                return@launch
            }
            if (TextUtils.isEmpty(serverToken)) {
                // Without a token from the arguments, one is fetched for the instance code.
                serverToken = CloudEngine.getServerToken(uuid, arrayOf(instanceCode!!), 0, null)
            }
            if (bgsSdk != null) {
                bgsSdk?.startPhone(serverToken);
            }
        }
    }

    /**
     * Queues STOP_PHONE behind messages already waiting, so cleanup runs on the worker thread
     * after them. If mHandler is already null nothing happens.
     */
    fun onStopped() {
        mHandler?.let {
            it.sendEmptyMessage(STOP_PHONE)
        }
    }

    /**
     * Reads the android_id setting through Settings.System. A thrown exception or an empty result
     * gives the fixed fallback string, so every device that gets the fallback shares the same
     * uuid.
     */
    private fun getUUID(application: Application): String {
        var androidId: String? = null
        try {
            androidId = Settings.System.getString(application.contentResolver, "android_id")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (TextUtils.isEmpty(androidId)) {
            "mciDemoDefaultUuid"
        } else androidId!!
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Dispatch goes by request code. The mic and camera codes must stay distinct from each
        // other and from any other request this host makes; a refusal opens nothing.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            REQUEST_MIC_CODE -> {
                bgsSdk?.openMic()
            }
            REQUEST_CAMERA_CODE -> {
                bgsSdk?.openCamera()
            }
        }
    }

    /**
     * Only RECORD_AUDIO and CAMERA are handled; any other permission string, or null, does
     * nothing.
     */
    fun onRequestPermission(permission: String?) {
        // Already granted: opened at once, as the permission answer would open it.
        if (Manifest.permission.RECORD_AUDIO == permission) {
            if (checkPermissionCustom(requireActivity(), PERMISSION_MIC, REQUEST_MIC_CODE)) bgsSdk?.openMic()
        }
        if (Manifest.permission.CAMERA == permission) {
            if (checkPermissionCustom(requireActivity(), PERMISSION_CAMERA, REQUEST_CAMERA_CODE)) bgsSdk?.openCamera()
        }
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it starts a
     * request and returns false, and the device is opened later from onRequestPermissionsResult.
     */
    private fun checkPermissionCustom(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int
    ): Boolean {
        return if (isPermissionGranted(activity, permissions)) {
            true
        } else {
            // Asked through the fragment, so that the answer reaches its onRequestPermissionsResult.
            requestPermissions(permissions, requestCode)
            false
        }
    }

    /**
     * An empty array counts as granted, since the loop finds nothing to refuse.
     */
    private fun isPermissionGranted(activity: Activity, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    //拦截返回键，连接成功之后生效
    fun onBackPressed(): Boolean {
        // Returns true when the key was sent to the cloud phone. It returns false before a
        // connection and again after stopPhone clears isConnect.
        if (isConnect) {
            // 向云手机发送返回键事件
            bgsSdk?.sendKeyEvent(-1, 158)
            return true
        }
        return false
    }

    //手机旋转时调用
    fun onScreenRotation(rotation: Int) {
        uiModeManager?.onScreenRotation(rotation)

        // Only ROTATION_90 counts as landscape. ROTATION_180 and ROTATION_270 both set mDirection
        // to 0, while uiModeManager still receives the raw rotation.
        if (Surface.ROTATION_90 == rotation) {
            //90
            mDirection = 90
        } else {
            //0
            mDirection = 0
        }
    }

    // 显示云菜单
    private fun showCloudMenu() {
        cloudMenuManager?.showMenu()
    }

    private var gameId: String? = null
    private var localtion: String? = null
    private var machineGameList: List<Map<String, Any?>>? = null
    private var isAcc: Boolean = false
    /**
     * Decides whether onAiClick opens a WebViewActivity or only shows a toast; null and empty are
     * treated alike.
     */
    private var agentLink: String? = null

    /**
     * The ball and menu are destroyed here, after onDestroyView has only hidden the ball.
     * stopReportTimer then drops the handler, runnable and channel, so no report can be scheduled
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        floatingBallManager?.destroy()
        cloudMenuManager?.destroy()
        uiModeManager = null

        stopReportTimer()
    }

    /**
     * Every branch ends in finishHost; errcode only picks the toast text, and 196621 or any
     * unlisted code finishes without a toast. The network check runs first, so with no network its
     * message wins whatever the code is. Example: 262259 with a working network shows the
     * connection-lost toast and then finishes. Because the work is posted to mHandler, nothing
     * runs once stopPhone has cleared it.
     */
    fun onDisconnected(errcode: Int, msg: String?) {
        // 根据错误码提示后结束页面
        mHandler?.post {
            if(!NetworkUtil.isNetworkAvailable(this@CloudMobileFragment.activity?.applicationContext)) {
                ToastHelper.show("网络异常，请检查网络后重试", mDirection)
                this@CloudMobileFragment.finishHost()
                return@post
            }
            if (errcode == 196613) {
                ToastHelper.show("云手机被其他客户端控制，若非本人操作，请及时修改密码", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196616) {
                ToastHelper.show("云手机已被禁用。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196617) {
                ToastHelper.show("连接云手机失败，请刷新当前界面重试。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196618) {
                ToastHelper.show("无法控制不属于你的云手机。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196619) {
                ToastHelper.show("控制失败，云手机已过期，请刷新当前界面。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196620) {
                ToastHelper.show("云手机出现故障。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196621) {
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196622) {
                ToastHelper.show("云手机正在维护中，请关注维护通知。", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196623) {
                ToastHelper.show("控制失败，云手机授权已结束。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196626) {
                ToastHelper.show("云手机的剩余控制时间不足", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196668) {
                ToastHelper.show("连接云手机失败，请重连。错误码:$errcode", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196628
                || errcode == 262259
                || errcode == 262293
                || errcode == 65539 || errcode == 262254
            ) {
                ToastHelper.show("网络异常,连接中断", mDirection)
                this@CloudMobileFragment.finishHost()
            } else if (errcode == 196653) {
                ToastHelper.show("服务器人数爆满，请稍后重试", mDirection)
                this@CloudMobileFragment.finishHost()
            }
            else {
                this@CloudMobileFragment.finishHost()
            }
        }
    }

    // 安全地结束Activity
    fun finishHost() {
        // activity is null once the fragment is detached, and then nothing is finished.
        activity?.finish()
    }

    // ====================== 定时上报机制 ======================

    private fun initReportTimer() {
        // The static upload channel is read once, in onCreate. If it is null then, reportHandler
        // and reportRunnable stay null and startReporting never runs, even if the channel appears
        // later.
        try {
            // 获取UploadChannel实例
            uploadChannel = CloudMainActivity.uploadChannel
            if (uploadChannel == null) {
                Log.w(TAG, "无法获取UploadChannel，定时上报功能将不可用")
                return
            }

            // 初始化Handler和Runnable
            reportHandler = Handler(Looper.getMainLooper())
            reportRunnable = object : Runnable {
                override fun run() {
                    // The runnable reschedules itself only while reporting is active and the
                    // fragment is added and not detached. Once a check fails, the chain stops and
                    // only startReporting begins a new one.
                    if (isReportingActive && isAdded && !isDetached) {
                        reportCloudMobileEvent()
                        // 安排下一次执行
                        reportHandler?.postDelayed(this, REPORT_INTERVAL)
                    }
                }
            }

            Log.d(TAG, "定时上报机制已初始化，间隔: ${REPORT_INTERVAL}ms")
        } catch (e: Exception) {
            Log.e(TAG, "初始化定时上报机制失败", e)
        }
    }

    /**
     * Sends one running event with runGame, the package name as accGame and the instance code,
     * each null turned into an empty string. invokeMethod is called without a result callback, so
     * only exceptions thrown on this side reach the log.
     */
    private fun reportCloudMobileEvent() {
        try {
            // 构建data参数
            val data = mapOf(
                "runGame" to (runGame ?: ""),
                "accGame" to (packageName ?: ""), // packageName映射到accGame
                "instanceCode" to (instanceCode ?: "")
            )

            // 构建完整的参数Map
            val params = mapOf(
                "eventName" to "cloud_play",
                "eventType" to "running",
                "pageName" to "nil",
                "data" to data
            )

            // 通过MethodChannel调用Flutter端的reportEvent方法
            uploadChannel?.invokeMethod("reportEvent", params)
            Log.d(TAG, "CloudMobileFragment定时上报事件已发送")
        } catch (e: Exception) {
            Log.e(TAG, "上报CloudMobileFragment事件失败", e)
        }
    }

    /**
     * Reports once at once, then schedules the runnable one interval later. Example: resumed at 0
     * s gives reports at 0, 60 and 120 s. If it is paused at 90 s and resumed at 200 s, there is a
     * new report at 200 s and the next at 260 s.
     */
    private fun startReporting() {
        if (!isReportingActive && reportHandler != null && reportRunnable != null) {
            try {
                isReportingActive = true
                // 立即执行一次上报
                reportCloudMobileEvent()
                // 间隔一个周期后开始定时上报
                reportHandler?.postDelayed(reportRunnable!!, REPORT_INTERVAL)
                Log.d(TAG, "定时上报已启动，已执行首次上报")
            } catch (e: Exception) {
                Log.e(TAG, "启动定时上报失败", e)
                isReportingActive = false
            }
        }
    }

    /**
     * Returns early when inactive. Otherwise removeCallbacks drops the pending run, so no chain
     * outlives the pause.
     */
    private fun pauseReporting() {
        if (!isReportingActive) return

        try {
            // 移除所有待执行的任务
            reportRunnable?.let {
                reportHandler?.removeCallbacks(it)
            }
            isReportingActive = false
            Log.d(TAG, "定时上报已暂停")
        } catch (e: Exception) {
            Log.e(TAG, "暂停定时上报失败", e)
        }
    }

    /**
     * pauseReporting runs first, while reportHandler and reportRunnable still exist to remove the
     * pending run. Nulling them afterwards also keeps any later startReporting from scheduling
     * anything.
     */
    private fun stopReportTimer() {
        try {
            pauseReporting()
            reportHandler = null
            reportRunnable = null
            uploadChannel = null
            Log.d(TAG, "定时上报机制已完全停止")
        } catch (e: Exception) {
            Log.e(TAG, "停止定时上报机制失败", e)
        }
    }
}
