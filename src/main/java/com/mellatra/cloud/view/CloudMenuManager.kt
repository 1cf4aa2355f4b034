/*
 * Builds and shows the in-game menu dialog for a cloud game session, and keeps the session state
 * that the menu shows and changes. Callers first pass that state in through the setters, then call
 * showMenu. showMenu inflates a portrait or landscape layout according to currentRotation, fills
 * it from the fields, and wires its buttons to SDK key events and MenuCallback methods. The region
 * and game pickers share one PopupWindow opened from the dialog; a pick rewrites the shared fields
 * and the dialog's text and may send changeAcc over CloudMainActivity.methodChannel. The speed
 * toggle sends stopAcc or changeAcc the same way, and destroy drops both windows.
 */
package com.mellatra.cloud.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mci.commonplaysdk.BgsSdk
import com.mellatra.cloud.CloudMainActivity
import com.mellatra.cloud.R
import com.mellatra.cloud.utils.LocationName
import com.mellatra.cloud.utils.LogUtils
import com.mellatra.cloud.utils.ToastHelper

import io.flutter.plugin.common.MethodChannel

/**
 * 云游戏菜单管理类
 * 功能：
 * 1. 支持正竖屏菜单布局适配
 * 2. 服务器列表显示和切换
 * 3. 加速按钮控制
 */
class CloudMenuManager(private val context: Context) {

    /**
     * Log tag used by the debug lines in setGameIdAndLocation and the region picker.
     */
    private val TAG = "CloudMenuManager"

    // SDK实例
    private var bgsSdk: BgsSdk? = null

    // 菜单对话框
    private var menuDialog: Dialog? = null

    // 当前屏幕旋转角度
    private var currentRotation = 0

    // 游戏信息
    private var gameRegion: String? = null
    /**
     * Compared with each game's "name" entry in showGameList, both to highlight the current game
     * and to ignore a pick of the same game.
     */
    private var gameName: String? = null
    /**
     * gameId, packageName and opt are sent unchanged in every changeAcc payload, and a game switch
     * in showGameList overwrites them.
     */
    private var gameId: String? = null
    private var packageName: String? = null
    private var opt: Int? = null
    /**
     * Written by setGameIdAndLocation and printed in its debug line; the "localtion" key of each
     * changeAcc payload takes gameRegion or the picked code instead.
     */
    private var localtion: String? = null

    /**
     * Set through setInstanceCode and included in every stopAcc and changeAcc payload this class
     * sends.
     */
    private var instanceCode = "";

    /**
     * Shown as the dialog title when showMenu builds the view.
     */
    private var machineName: String? = null

    // Store 审核版本（不展示 AI 按钮）
    private var isStoreReview = false

    // 服务器列表
    private var locationList: List<String>? = null

    // 机器支持的游戏列表
    private var machineGameList = listOf<Map<String, Any?>>()

    // 加速状态
    private var isSpeedEnabled = false
    /**
     * isSpeedEnabled decides whether the toggle works at all, while isSpeedOn is its current
     * position; only setGameInfo recomputes both, and the toggle flips isSpeedOn.
     */
    private var isSpeedOn = false

    /**
     * When false, showMenu hides the menu_buttons2 group; it stays true until setFullScreenMode
     * changes it.
     */
    private var isFullScreen = true




    // 服务器列表弹出窗口
    private var serverPopup: PopupWindow? = null

    // 回调接口
    interface MenuCallback {
        /**
         * Each method runs from its button's listener in showMenu, just before the dialog is
         * dismissed.
         */
        fun onTaskClick()
        fun onHomeClick()
        fun onBackClick()
        fun onRestartClick()
        fun onUploadClick()
        fun onAiClick()
        fun onExitClick()
    }

    /**
     * Nullable: with no callback set, the buttons still send their key events and still close the
     * dialog.
     */
    private var callback: MenuCallback? = null

    // 服务器列表数据
    private val serverList = listOf("日本", "韩国", "美国", "欧洲", "中国香港", "中国台湾")

    private var methodChannel: MethodChannel? = null
    /**
     * The SDK receives the key events sent by the rotate, home and back buttons; with null, those
     * buttons only call back and dismiss.
     */
    fun setBgsSdk(sdk: BgsSdk?) {
        bgsSdk = sdk
    }

    fun setInstanceCode(code: String){
        this.instanceCode = code
    }

    fun setMenuCallback(callback: MenuCallback) {
        this.callback = callback
    }

    fun setFullScreenMode(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
    }

    fun setMethodChannel(channel: MethodChannel){
        this.methodChannel = channel
    }

    /**
     * 设置游戏信息
     */
    fun setGameInfo(
        machineName: String?,
        gameRegion: String?,
        gameName: String?,
        locationList: List<String>?,
        isStoreReview: Boolean,
        isAcc: Boolean,
        machineGameList: List<Map<String, Any?>>?
    ) {
        this.gameRegion = gameRegion
        this.gameName = gameName
        this.machineName = machineName
        this.locationList = locationList
        this.machineGameList = machineGameList ?: emptyList()

        // 加速按钮只有当开启加速且有服务器区域、游戏名称和可选区域时才可用
        val shouldEnable = isAcc == true && gameRegion != null && gameRegion.isNotEmpty() &&
                gameName != null && gameName.isNotEmpty() &&
                locationList != null && locationList.isNotEmpty()

        // Example: with isAcc true, gameRegion set, gameName set, but locationList empty,
        // shouldEnable is false, so the toggle shows disabled at half alpha and ignores taps.
        this.isSpeedEnabled = shouldEnable
        // Calling setGameInfo again resets the toggle to on, whatever the user chose before.
        this.isSpeedOn = shouldEnable  // 默认打开
        this.isStoreReview = isStoreReview

    }

    /**
     * Stores the identifiers used in acceleration requests; it should run before the menu sends
     * any changeAcc, or those keys go out null.
     */
    fun setGameIdAndLocation(gameId:String?,localtion:String?,packageName: String?,opt:Int?) {
        this.gameId = gameId
        this.localtion = localtion
        this.packageName = packageName
        this.opt = opt
        // The log also prints instanceCode, so it shows whatever setInstanceCode last stored.
        LogUtils.debug(TAG, "setGameIdAndLocation instanceCode: ${instanceCode}, packageName: ${packageName}," +
                " gameId: ${gameId}, opt: ${opt}, localtion: ${localtion} ")
    }

    /**
     * Lets other code trigger the AI action without opening the menu; unlike the menu button, it
     * dismisses nothing.
     */
    fun aiClick(){
        callback?.onAiClick()
    }

    /**
     * 显示菜单对话框
     */
    fun showMenu() {
        // An already-open dialog is left as it is, so state changed since it opened is not
        // redrawn; a dismissed dialog is rebuilt from scratch.
        if (menuDialog?.isShowing == true) return

        // 根据屏幕方向选择布局
        val layoutId = if (currentRotation == Surface.ROTATION_0) {
            // Only ROTATION_0 picks the portrait layout; ROTATION_90, 180 and 270 all get the
            // landscape one.
            R.layout.layout_cloud_menu // 竖屏布局
        } else {
            R.layout.layout_cloud_menu_landscape  // 横屏布局
        }

        // Inflated with no parent; its size comes from the window attributes set below.
        val dialogView = LayoutInflater.from(context).inflate(layoutId, null)

        // 设置机器名称
        val tvTitle = dialogView.findViewById<TextView>(R.id.title)
        // tvServer and ivServerIcon are used without null checks below, so both layouts must
        // contain those ids; the other views are optional.
        tvTitle?.text = machineName

        // 设置服务器选择
        val tvServer = dialogView.findViewById<TextView>(R.id.tv_server)
        val tvGame = dialogView.findViewById<TextView>(R.id.tv_game_name)

        // 加速按钮相关视图
        val btnSpeed = dialogView.findViewById<View>(R.id.btn_speed)
        val tvSpeedStatus = dialogView.findViewById<View>(R.id.tv_speed_status)
        val tvSpeedHint = dialogView.findViewById<TextView>(R.id.tv_speed_hint)
        val divider = dialogView.findViewById<View>(R.id.divider)
        val ivServerIcon = dialogView.findViewById<ImageView>(R.id.iv_server_icon)

        // An empty or null region hides the game name, divider and speed button even when
        // isSpeedEnabled is true.
        if (!gameRegion.isNullOrEmpty()) {
            tvServer.text = LocationName.getName(gameRegion)
            tvServer.setTextColor(Color.WHITE)
            // 有地区：显示区服、分割线、游戏名称，隐藏提示
            tvGame?.visibility = View.VISIBLE
            // When no game name is set, the placeholder text is shown instead.
            tvGame?.text = gameName?:"未设置"
            btnSpeed?.visibility = View.VISIBLE
            tvSpeedStatus?.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
            tvSpeedHint?.visibility = View.GONE
            ivServerIcon.setImageResource(R.drawable.ic_menu_down_arrow)
        } else {
            tvServer.text = "选择区服"
            tvServer.setTextColor(Color.parseColor("#4DFFFFFF"))
            // 没有地区：隐藏游戏名、分割线、加速按钮，显示提示
            tvGame?.visibility = View.GONE
            btnSpeed?.visibility = View.GONE
            divider?.visibility = View.GONE
            tvSpeedStatus?.visibility = View.GONE
            tvSpeedHint?.visibility = View.VISIBLE
            tvSpeedHint?.text = "可以在游戏中开启加速"
            ivServerIcon.setImageResource(R.drawable.ic_menu_down_arrow_off)
        }
        // Hiding this group leaves the rest of the menu in place.
        if(!isFullScreen){
            dialogView.findViewById<View>(R.id.menu_buttons2)?.visibility = View.GONE
        }



        // The icon is set only when the view is an ImageView; isEnabled and alpha apply to any
        // view type.
        btnSpeed?.apply {
            if (this is ImageView) {
                setImageResource(if (isSpeedOn) R.drawable.ic_menu_speed_on else R.drawable.ic_menu_speed_off)
            }
            isEnabled = isSpeedEnabled
            alpha = if (isSpeedEnabled) 1.0f else 0.5f

            setOnClickListener {
                // Repeats the isEnabled guard inside the listener, so a disabled toggle never
                // flips state or sends calls.
                if (isSpeedEnabled){
                    isSpeedOn = !isSpeedOn
                    if (this is ImageView) {
                        setImageResource(if (isSpeedOn) R.drawable.ic_menu_speed_on else R.drawable.ic_menu_speed_off)
                    }

                    // Turning it off sends only instanceCode; turning it on sends the full payload
                    // with the current gameRegion, which may have been changed by a picker.
                    if (!isSpeedOn){
                        CloudMainActivity.methodChannel?.invokeMethod("stopAcc", mapOf(
                            "instanceCode" to instanceCode,
                        ));
                    }else{
                        CloudMainActivity.methodChannel?.invokeMethod("changeAcc", mapOf(
                            "instanceCode" to instanceCode,
                            "packageName" to packageName,
                            "gameId" to gameId,
                            "opt" to opt,
                            "localtion" to gameRegion,

                        ));
                    }

                }
            }
        }





        // btn_ai is looked up without a null check in both branches, so every menu layout must
        // contain it.
        if (isStoreReview) {
            dialogView.findViewById<View>(R.id.btn_ai).visibility = View.GONE
        } else {
            dialogView.findViewById<View>(R.id.btn_ai).visibility = View.VISIBLE
            // 设置 AI 文字渐变色
            val tvAi = dialogView.findViewById<TextView>(R.id.tv_ai)
            tvAi?.let {
                // The gradient spans the measured width of the current text: for text 60px wide at
                // a 40px size it runs from (0,0) to (60,40), and CLAMP keeps the end colours
                // beyond that line.
                val textWidth = it.paint.measureText(it.text.toString())
                val gradient = android.graphics.LinearGradient(
                    0f, 0f, textWidth, it.textSize,
                    intArrayOf(Color.parseColor("#72C9FF"), Color.parseColor("#CEA0FF")),
                    null,
                    android.graphics.Shader.TileMode.CLAMP
                )
                it.paint.shader = gradient
            }
        }

        // 设置服务器点击事件
        dialogView.findViewById<View>(R.id.ll_server)?.setOnClickListener {
            // The anchor is the tapped row; the portrait popup drops below it, and the landscape
            // popup ignores its position.
            showServerList(it)
        }

        dialogView.findViewById<View>(R.id.ll_game_name)?.setOnClickListener {
            // Shares serverPopup with the region picker, so only one of the two lists can be open
            // at a time.
            showGameList(it)
        }

        // 创建对话框
        menuDialog = Dialog(context, R.style.CloudMenuDialog).apply {
            // The dialog is stored in menuDialog before any button can be tapped, and the pickers
            // and listeners reach it through that field.
            setContentView(dialogView)
            window?.apply {
                // The transparent window background lets the layout's own background and corners
                // show.
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.CENTER)

                // 设置尺寸
                val params = attributes
                // Layout choice tests for ROTATION_0, but sizing and the 90° turn test for
                // ROTATION_90 only.
                if (currentRotation == Surface.ROTATION_90) {
                    // Only ROTATION_90 gets the fixed height and the 90° turn of the content;
                    // ROTATION_180 and 270 use the landscape layout with portrait sizing.
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // The height is a fixed 400dp turned into pixels, e.g. density 2.75 gives
                    // 1100px.
                    params.height = (400 * context.resources.displayMetrics.density).toInt()
                    // 横屏时旋转90度
                    dialogView.rotation = 90f
                } else {

                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // In portrait the height follows the inflated layout.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                // Reassigning attributes applies the changed params to the window.
                attributes = params
            }
            // Tapping outside cancels the dialog without calling any MenuCallback method.
            setCanceledOnTouchOutside(true)
        }

        // 设置按钮点击事件
        dialogView.findViewById<View>(R.id.btn_ai)?.setOnClickListener {
            // Every menu button calls back first and then dismisses; the three key buttons also
            // send their SDK key event before the callback.
            callback?.onAiClick()
            menuDialog?.dismiss()
        }
        dialogView.findViewById<View>(R.id.btn_upload)?.setOnClickListener {
            callback?.onUploadClick()
            menuDialog?.dismiss()
        }
        dialogView.findViewById<View>(R.id.btn_restart)?.setOnClickListener {
            callback?.onRestartClick()
            menuDialog?.dismiss()
        }
        dialogView.findViewById<View>(R.id.btn_rotate)?.setOnClickListener {
            // This button sends key code 139 and then reports onTaskClick, not a rotation
            // callback.
            bgsSdk?.sendKeyEvent(-1,139)
            callback?.onTaskClick()
            menuDialog?.dismiss()
        }
        dialogView.findViewById<View>(R.id.btn_home)?.setOnClickListener {
            // Sends key code 172 through the SDK, then calls onHomeClick.
            bgsSdk?.sendKeyEvent(-1,172)
            callback?.onHomeClick()
            menuDialog?.dismiss()
        }
        dialogView.findViewById<View>(R.id.btn_back)?.setOnClickListener {
            // Sends key code 158 through the SDK, then calls onBackClick.
            bgsSdk?.sendKeyEvent(-1,158)
            callback?.onBackClick()
            menuDialog?.dismiss()
        }
        // Exit sends no key event; the callback decides what leaving means.
        dialogView.findViewById<View>(R.id.btn_exit)?.setOnClickListener {
            callback?.onExitClick()
            menuDialog?.dismiss()
        }

        // show runs last, so the dialog appears only after every view and listener is in place.
        menuDialog?.show()
    }

    /**
     * 隐藏菜单对话框
     */
    fun dismissMenu() {
        // Keeps the reference, so the next showMenu sees isShowing false and rebuilds the dialog.
        menuDialog?.dismiss()
    }

    /**
     * 销毁资源
     */
    fun destroy() {
        // After destroy, showMenu can still build a new dialog, because only the references are
        // cleared.
        menuDialog?.dismiss()
        menuDialog = null
        serverPopup?.dismiss()
        serverPopup = null
    }

    /**
     * 显示服务器列表
     */
    private fun showServerList(anchorView: View) {
        // A second tap on either picker row closes the open list instead of reopening it.
        if (serverPopup?.isShowing == true) {
            serverPopup?.dismiss()
            return
        }

        // With no regions the tap does nothing and no message is shown, unlike the game picker.
        if (locationList.isNullOrEmpty()) return

        // 根据原始旋转度选择服务器列表布局
        val serverLayoutId = if (currentRotation == Surface.ROTATION_0) {
            // The same layouts hold the game list; only the adapter differs.
            R.layout.layout_server_list  // 竖屏布局
        } else {
            R.layout.layout_server_list_landscape  // 横屏布局
        }

        // A new view and adapter are built on every opening, so the highlight follows gameRegion
        // as it is at that moment.
        val serverView = LayoutInflater.from(context).inflate(serverLayoutId, null)
        val recyclerView = serverView.findViewById<RecyclerView>(R.id.server_list)
        // Two columns: six regions make three rows.
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        // 当前区服名称（用于高亮）
        val currentServerName = LocationName.getName(gameRegion)
        // 将 locationList 中的 code 映射为中文名称
        val serverNames = locationList!!.map { LocationName.getName(it) }
        // The adapter gets display names, so a pick is turned back into a code before being stored
        // and sent.
        recyclerView.adapter = ServerAdapter(serverNames, currentServerName) { server ->
            // 将中文名称映射回 code
            val code = LocationName.getCode(server)
            // 切换服务器
            gameRegion = code
            // Dialog.findViewById searches the dialog's content, so the row text changes while the
            // menu stays open.
            menuDialog?.findViewById<TextView>(R.id.tv_server)?.text = server
            // The popup closes before the network call, so the list goes away even if
            // methodChannel is null.
            serverPopup?.dismiss()
            // With the speed toggle turned off the region is only kept; turning it on sends it.
            if (isSpeedOn || !isSpeedEnabled) CloudMainActivity.methodChannel?.invokeMethod("changeAcc", mapOf(
                "instanceCode" to instanceCode,
                "packageName" to packageName,
                "gameId" to gameId,
                "opt" to opt,
                "localtion" to code,

                ));
            // Any rotation other than ROTATION_90, such as ROTATION_270, passes 0 to the toast.
            val rotation = if (currentRotation == Surface.ROTATION_90) 90 else 0
            // The success toast appears whether or not changeAcc was sent, and whatever its
            // result.
            ToastHelper.show("切换到${server}成功",rotation)


            // The payload above reads isSpeedOn and isSpeedEnabled as they are at tap time, not
            // when the list opened; when isSpeedEnabled is false, changeAcc is sent on every pick.
            LogUtils.debug(TAG, "changeAcc instanceCode: ${instanceCode}, packageName: ${packageName}," +
                    " gameId: ${gameId}, opt: ${opt.toString()}, localtion: ${code} ")

        }

        // Stored in serverPopup so destroy and the toggle checks in both pickers can reach it.
        serverPopup = PopupWindow(serverView).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            // Focusable with outside touches enabled, so a tap outside the list closes it.
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // 根据原始旋转度显示位置和方向
            if (currentRotation == Surface.ROTATION_90) {
                // 横屏：在固定位置显示
                showAtLocation(anchorView, Gravity.NO_GRAVITY, 40, 100)
            } else {
                // 竖屏：在下方显示
                showAsDropDown(anchorView)
            }
        }
    }

    /**
     * Mirrors showServerList, but lists machineGameList and replaces the whole game identity when
     * a game is picked.
     */
    private fun showGameList(anchorView: View) {
        if (serverPopup?.isShowing == true) {
            serverPopup?.dismiss()
            return
        }

        // An empty list shows a toast and opens nothing, since there is nothing to switch to.
        if (machineGameList.isEmpty()) {
            ToastHelper.show("没有可切换的游戏")
            return
        }

        // Same choice as the region list: ROTATION_0 gets the portrait list, every other rotation
        // gets the landscape one.
        val serverLayoutId = if (currentRotation == Surface.ROTATION_0) {
            R.layout.layout_server_list
        } else {
            R.layout.layout_server_list_landscape
        }

        val serverView = LayoutInflater.from(context).inflate(serverLayoutId, null)
        val recyclerView = serverView.findViewById<RecyclerView>(R.id.server_list)
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        // gameName at opening time picks the highlighted row.
        recyclerView.adapter = GameAdapter(
            machineGameList,
            gameName
        ) { game ->
            val name = game["name"] as? String
            // Missing or wrongly typed entries become null; as? on List checks only the list
            // itself, not its element types.
            val newGameId = game["gameId"] as? String
            val newPackageName = game["packageName"] as? String
            // Number covers values decoded as Long or Double; for example 2.0 becomes 2.
            val newOpt = (game["opt"] as? Number)?.toInt()
            val newLocationList = game["locationList"] as? List<String>

            // Picking the highlighted game only closes the list, so nothing is reset or sent; a
            // null name matches a null gameName too.
            if (name == gameName) {
                serverPopup?.dismiss()
                return@GameAdapter
            }

            // All four identifiers and locationList are replaced together, so later changeAcc
            // calls describe the new game.
            gameName = name
            gameId = newGameId
            packageName = newPackageName
            opt = newOpt
            locationList = newLocationList

            menuDialog?.findViewById<TextView>(R.id.tv_game_name)?.text = gameName

            // 自动选择第一个区服
            // The new game's first region is selected automatically, none when it has no regions.
            gameRegion = locationList?.firstOrNull()
            // Like the region picker, this edits the open dialog in place; the speed views'
            // visibility is not redrawn.
            menuDialog?.let { dialog ->
                val tvServer = dialog.findViewById<TextView>(R.id.tv_server)
                // With an empty or missing list, gameRegion is null and the row falls back to the
                // placeholder.
                if (tvServer != null && !locationList.isNullOrEmpty()) {
                    tvServer.text = LocationName.getName(gameRegion)
                    tvServer.setTextColor(Color.WHITE)
                } else if (tvServer != null) {
                    tvServer.text = "选择区服"
                    tvServer.setTextColor(Color.parseColor("#4DFFFFFF"))
                }
            }

            // Same rule as the region picker; when isSpeedEnabled is false, changeAcc is sent even
            // with a null region.
            if (isSpeedOn || !isSpeedEnabled) CloudMainActivity.methodChannel?.invokeMethod("changeAcc", mapOf(
                "instanceCode" to instanceCode,
                "packageName" to packageName,
                "gameId" to gameId,
                "opt" to opt,
                "localtion" to gameRegion
            ))

            // The popup closes after the state and dialog are updated, and the toast follows.
            serverPopup?.dismiss()
            // Only ROTATION_90 maps to 90 for the toast; every other rotation gives 0.
            val rotation = if (currentRotation == Surface.ROTATION_90) 90 else 0
            ToastHelper.show("切换到${gameName}成功", rotation)
        }

        // Replaces serverPopup, the same field the region picker uses, so one toggle check covers
        // both lists.
        serverPopup = PopupWindow(serverView).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // In landscape the list is placed 40 and 100 px from the window's top-left, not next
            // to the anchor.
            if (currentRotation == Surface.ROTATION_90) {
                showAtLocation(anchorView, Gravity.NO_GRAVITY, 40, 100)
            } else {
                showAsDropDown(anchorView)
            }
        }
    }

    /**
     * Does nothing with the rotation, so currentRotation keeps its value of 0.
     */
    fun onScreenRotation(rotation: Int) {

    }

    /**
     * 服务器列表适配器
     */
    class ServerAdapter(
        private val servers: List<String>,
        private val currentServer: String,
        private val onItemClick: (String) -> Unit
    ) : RecyclerView.Adapter<ServerAdapter.ViewHolder>() {
        /**
         * item_server's root must be a TextView, because onBindViewHolder casts itemView to one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_server, parent, false)
            return ViewHolder(view)
        }

        /**
         * Binding is done on itemView directly; the ViewHolder keeps no references of its own.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // currentServer is fixed when the adapter is built, so the highlight does not move
            // while the popup is open.
            val server = servers[position]
            holder.itemView.apply {
                (this as TextView).text = server
                // 当前服务器高亮显示
                if (server == currentServer) {
                    // Both colour and background are set in each branch, so a reused row never
                    // keeps a previous row's highlight.
                    this.setTextColor(Color.parseColor("#3DF2FF"))
                    this.background =
                        ContextCompat.getDrawable(this.context, R.drawable.bg_server_item_selected)
                } else {
                    this.setTextColor(Color.parseColor("#B2FFFFFF"))
                    this.background =
                        ContextCompat.getDrawable(this.context, R.drawable.bg_server_item)
                }
                // The listener is replaced on each bind, so a recycled row reports its new name.
                setOnClickListener { onItemClick(server) }
            }
        }

        /**
         * One row per display name; duplicates in the list show as separate rows.
         */
        override fun getItemCount() = servers.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Same row layout and highlight as ServerAdapter, but it reports the whole game map so the
     * picker can read its id, package, opt and regions.
     */
    class GameAdapter(
        private val games: List<Map<String, Any?>>,
        private val currentGame: String?,
        private val onItemClick: (Map<String, Any?>) -> Unit
    ) : RecyclerView.Adapter<GameAdapter.ViewHolder>() {

        /**
         * Inflates item_server, the same TextView row used for the region list.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_server, parent, false)
            return ViewHolder(view)
        }

        /**
         * Rows without a string name show as empty text, but clicking them still reports their
         * map.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val game = games[position]
            holder.itemView.apply {
                (this as TextView).text = game["name"] as? String ?: ""
                // The match is on the text just set, so a row with no name is never highlighted
                // when currentGame is null.
                if (this.text == currentGame) {
                    this.setTextColor(Color.parseColor("#3DF2FF"))
                    this.background =
                        ContextCompat.getDrawable(this.context, R.drawable.bg_server_item_selected)
                } else {
                    this.setTextColor(Color.parseColor("#B2FFFFFF"))
                    this.background = ContextCompat.getDrawable(this.context, R.drawable.bg_server_item)
                }
                // The map is passed as it came, and showGameList reads its keys with safe casts.
                setOnClickListener { onItemClick(game) }
            }
        }

        /**
         * Fixed at construction: the adapter keeps the list it was given even if machineGameList
         * is reassigned.
         */
        override fun getItemCount(): Int = games.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

}
