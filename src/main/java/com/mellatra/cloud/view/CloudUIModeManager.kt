/*
 * Switches the cloud game fragment between a full-screen layout and a menu layout with a bottom
 * bar. initialize must run first: it stores the mode and the store-review flag, passes the mode to
 * the menu manager, and builds the layout once. After that, getScreenParams supplies the stream
 * size for that mode, and onConnectSuccess shows the floating ball in full-screen mode only.
 * onScreenRotation keeps the menu-mode container's aspect ratio in step with the device
 * orientation.
 */
package com.mellatra.cloud.view

import android.view.Surface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mci.commonplaysdk.BgsSdk
import com.mellatra.cloud.R
import com.mellatra.cloud.databinding.FragmentCloudMobileBinding
import com.mellatra.cloud.utils.SystemUtils

/**
 * 云游戏界面显示模式管理器
 * 负责管理全屏模式和菜单模式的切换
 */
class CloudUIModeManager(
    private val binding: FragmentCloudMobileBinding,
    private val bgsSdk: BgsSdk?,
    private val floatingBallManager: FloatingBallManager?,
    private val cloudMenuManager: CloudMenuManager?
) {

    /**
     * These defaults hold until initialize runs, so earlier calls to getScreenParams or
     * onConnectSuccess act as in full-screen mode.
     */
    private var isFullScreenMode = true
    private var isStoreReview = false
    /**
     * Holds a Surface.ROTATION_* value. Only ROTATION_0 is told apart, so 90, 180 and 270 all get
     * the landscape ratio. The start value 0 equals ROTATION_0, so menu mode built before any
     * rotation event is portrait.
     */
    private var currentRotation = 0

    /**
     * 初始化界面显示模式
     * @param isFullScreen 是否为全屏模式
     * @param isStoreReview 是否为商店审核模式
     */
    fun initialize(isFullScreen: Boolean, isStoreReview: Boolean) {
        this.isFullScreenMode = isFullScreen
        this.isStoreReview = isStoreReview
        cloudMenuManager?.setFullScreenMode(isFullScreen)
        // Both flags must be stored before this call, because setupNormalMode reads
        // currentRotation and setupBottomMenu reads isStoreReview while building the layout.
        setupUIByMode()
    }

    /**
     * 获取屏幕参数
     */
    fun getScreenParams(): HashMap<String, Any> {
        // Builds a new map on each call. The "fixedResolution" key is present only in menu mode,
        // so its absence marks full screen.
        return HashMap<String, Any>().apply {
            if (isFullScreenMode) {
                // 无法获取Context时宽高为0
                put("width", binding.root.context?.let { SystemUtils.getScreenWidthPx(it) } ?: 0)
                put("height", binding.root.context?.let { SystemUtils.getScreenHeightPx(it) } ?: 0)
            } else {
                // 菜单模式下使用固定的720x1280分辨率
                put("width", 720)
                put("height", 1280)
                put("fixedResolution", true)
            }
        }
    }

    /**
     * 连接成功回调
     */
    fun onConnectSuccess() {
        // 只在全屏模式下显示悬浮球
        if (isFullScreenMode) {
            // In menu mode the ball is never shown from here, which matches setupNormalMode hiding
            // the layout's own floatingBall view.
            floatingBallManager?.show()
        }
    }

    /**
     * 屏幕旋转事件处理
     */
    fun onScreenRotation(rotation: Int) {
        // The rotation is stored and forwarded, and the menu mode's container ratio follows it.
        this.currentRotation = rotation
        // In full-screen mode adjustSdkViewSize changes nothing, but the stored rotation is still
        // used if initialize later switches to menu mode.
        adjustSdkViewSize()

        // 转发给云手机菜单管理器
        cloudMenuManager?.onScreenRotation(rotation)
    }

    /**
     * 根据显示模式设置UI
     */
    private fun setupUIByMode() {
        if (isFullScreenMode) {
            setupFullScreenMode()
        } else {
            setupNormalMode()
        }
    }

    /**
     * 设置全屏模式
     */
    private fun setupFullScreenMode() {
        // 全屏模式：隐藏底部菜单
        binding.bottomMenu.root.visibility = View.GONE

        // SDKViewContainer自适应屏幕
        binding.sdkViewContainer.let {
            // The cast requires the container's parent to be a ConstraintLayout; any other parent
            // throws ClassCastException. A null ratio leaves the size to the container's
            // constraints alone.
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = null
            // Assigning the params back is what requests a relayout; editing the field alone does
            // not.
            it.layoutParams = layoutParams
        }
    }

    /**
     * 设置普通模式（带底部菜单）
     */
    private fun setupNormalMode() {
        // 普通模式：显示底部菜单
        binding.bottomMenu.root.visibility = View.VISIBLE

        // 普通模式下隐藏悬浮球
        binding.floatingBall.visibility = View.GONE

        // SDKViewContainer固定比例
        binding.sdkViewContainer.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams

            // "H,9:16" derives the height from the width: a width of 720 px gives 1280 px, the
            // same as getScreenParams' fixed menu size. "W,16:9" derives the width from the height
            // for landscape.
            if (currentRotation == Surface.ROTATION_0) {
                layoutParams.dimensionRatio = "H,9:16"
            } else {
                layoutParams.dimensionRatio = "W,16:9"
            }

            it.layoutParams = layoutParams
        }

        // 设置底部菜单交互
        setupBottomMenu()
    }

    /**
     * 设置底部菜单
     */
    private fun setupBottomMenu() {
        binding.bottomMenu.root.apply {
            // 首页按钮
            findViewById<View>(R.id.btn_home).setOnClickListener {
                // Each key code is passed to the SDK unchanged, and each click does nothing while
                // bgsSdk is null.
                bgsSdk?.sendKeyEvent(-1, 172)
            }

            // 退出按钮
            findViewById<View>(R.id.btn_back).setOnClickListener {
                bgsSdk?.sendKeyEvent(-1, 158)
            }

            // AI按钮
            findViewById<View>(R.id.btn_ai).apply {
                // Visibility is set only here, so the AI button keeps the isStoreReview value that
                // held when the layout was built.
                visibility = if (isStoreReview) View.GONE else View.VISIBLE
                setOnClickListener {
                    cloudMenuManager?.aiClick()
                }
            }

            // 常用按钮
            findViewById<View>(R.id.btn_task).setOnClickListener {
                bgsSdk?.sendKeyEvent(-1, 139)
            }

            // 更多按钮
            findViewById<View>(R.id.btn_more).setOnClickListener {
                cloudMenuManager?.showMenu()
            }
        }
    }

    /**
     * 调整SDK视图大小
     */
    private fun adjustSdkViewSize() {
        // 普通模式下调整比例
        if (!isFullScreenMode) {
            // Repeats the ratio choice in setupNormalMode; the two must stay in sync.
            binding.sdkViewContainer.let {
                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams

                if (currentRotation == Surface.ROTATION_0) {
                    layoutParams.dimensionRatio = "H,9:16"
                } else {
                    layoutParams.dimensionRatio = "W,16:9"
                }

                it.layoutParams = layoutParams
            }
        }
    }
}
