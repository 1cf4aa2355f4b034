/*
 * Shows a draggable ball as its own window through WindowManager, placed at the left edge and
 * centred vertically when first added. On the ball, DOWN records the start and cancels any pending
 * hide and animation, MOVE beyond 5 px drags it within the display, and UP without a drag fires
 * the click listener. After show and at the end of each gesture, a timer measured from the last
 * interaction slides the ball to the nearer side edge and fades it to half opacity. Window changes
 * in show, hide and the edge animation are posted to the main looper, and isAttached lets show and
 * hide be called repeatedly.
 */
package com.mellatra.cloud.view

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.ImageView
import com.mellatra.cloud.R
import kotlin.math.abs

/**
 * 悬浮球管理器
 * 管理悬浮球的显示、隐藏和交互
 */
class FloatingBallManager(private val context: Context) {

    companion object {
        private const val TAG = "FloatingBallManager"
        /**
         * Converted to pixels with the display density; for example, a density of 3.0 gives 144 px
         * for both width and height.
         */
        private const val BALL_SIZE = 48  // dp
    }

    /**
     * Both handlers use the main looper. hideHandler only ever carries hideRunnable, so
     * removeCallbacks on it cancels just the hide timer.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Shared by the touch handler, show and the edge animation, each of which writes x and y
     * directly before calling updateViewLayout.
     */
    private val layoutParams: WindowManager.LayoutParams

    private val floatingBall: ImageView


    /**
     * True from a successful addView in show until removeView in hide. It stops the view from
     * being added twice or removed when absent.
     */
    private var isAttached = false

    // 触摸交互相关变量
    private var isDragging = false
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    
    // 边缘隐藏相关变量
    private val hideHandler = Handler(Looper.getMainLooper())
    /**
     * Epoch milliseconds of the last DOWN, MOVE or show. The 5 s delay is measured from this
     * value, not from the UP.
     */
    private var lastInteractionTime = 0L
    private val HIDE_DELAY = 5000L // 5秒后隐藏
    /**
     * Both are kept so the next DOWN or destroy can cancel a slide or fade still running.
     */
    private var hideAnimator: ViewPropertyAnimator? = null
    private var slideAnimator: ValueAnimator? = null
    
    // 点击回调
    private var onBallClickListener: (() -> Unit)? = null

    // Margin tolerance for edge touch (in pixels)
    private val edgeTouchTolerance = 80f
    // Drag tolerance (in pixels)
    private val dragTolerance = 120f
    
    /**
     * Window x captured at DOWN. MOVE adds the total finger displacement to it instead of adding
     * up per-event deltas, so rounding does not drift.
     */
    private var initialX = 0
    
    
    // 边缘隐藏定时任务
    private val hideRunnable = Runnable {
        // The edge animation checks isAttached first, so a timer firing after hide does nothing.
        animateFloatingBallToEdge()
    }

    /**
     * Builds the view, its window params and the touch listener; the view is not added to the
     * window until show.
     */
    init {
        // 创建悬浮球视图
        floatingBall = ImageView(context).apply {
            setImageResource(R.drawable.menu_floating_ball) // 使用资源文件里的悬浮球图标
            layoutParams = ViewGroup.LayoutParams(
                (BALL_SIZE * resources.displayMetrics.density).toInt(),
                (BALL_SIZE * resources.displayMetrics.density).toInt()
            )
        }

        // 配置WindowManager.LayoutParams
        layoutParams = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION
            // With FLAG_NOT_FOCUSABLE the ball never takes key focus from the window below.
            // FLAG_LAYOUT_NO_LIMITS lets the window be placed beyond the screen bounds.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            format = android.graphics.PixelFormat.TRANSLUCENT
            // With TOP|START gravity, x and y are pixel offsets from the top-left corner, which
            // the clamping, centring and edge maths all assume.
            gravity = Gravity.TOP or Gravity.START  // 左上角对齐

            // 设置初始大小
            width = (BALL_SIZE * context.resources.displayMetrics.density).toInt()
            height = (BALL_SIZE * context.resources.displayMetrics.density).toInt()
        }

        // 设置触摸交互
        setupFloatingBall()
    }

    /**
     * 设置点击监听器
     */
    fun setOnBallClickListener(listener: () -> Unit) {
        onBallClickListener = listener
    }

    /**
     * 设置悬浮球触摸交互
     */
    private fun setupFloatingBall() {
        // DOWN must return true, or the following MOVE and UP events would not reach this
        // listener.
        floatingBall.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 记录最后交互时间
                    lastInteractionTime = System.currentTimeMillis()
                    
                    // 确保悬浮球可见
                    view.alpha = 1.0f
                    
                    // 取消预隐藏任务
                    hideHandler.removeCallbacks(hideRunnable)
                    // Cancelling the slide stops its update listener from overwriting
                    // layoutParams.x while the finger moves the ball.
                    slideAnimator?.cancel()
                    hideAnimator?.cancel()
                    
                    initialX = layoutParams.x
                    initialY = layoutParams.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    isDragging = false
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // 记录最后交互时间
                    lastInteractionTime = System.currentTimeMillis()
                    
                    // Raw coordinates are screen-based, so they are not shifted by the ball's own
                    // movement. For example, DOWN at rawX 100 and MOVE to 130 gives moveX 30,
                    // which is above 5, so a ball at x 0 moves to 30.
                    val moveX = event.rawX - initialTouchX
                    val moveY = event.rawY - initialTouchY

                    // 如果移动距离超过阈值，认为是拖动
                    if (abs(moveX) > 5 || abs(moveY) > 5) {
                        // Stays true until the next DOWN, so a finger that moves back near its
                        // start still does not count as a click.
                        isDragging = true
                        
                        // 拖动时确保悬浮球可见
                        view.alpha = 1.0f
                        
                        // 更新位置
                        layoutParams.x = (initialX + moveX).toInt()
                        layoutParams.y = (initialY + moveY).toInt()

                        // 限制在屏幕内
                        val displayMetrics = context.resources.displayMetrics
                        // With a 1080 px wide display and a 144 px ball, x is limited to 0..936.
                        layoutParams.x = layoutParams.x.coerceIn(0, displayMetrics.widthPixels - view.width)
                        layoutParams.y =
                            layoutParams.y.coerceIn(0, displayMetrics.heightPixels - view.height)

                        // 更新悬浮球位置
                        try {
                            windowManager.updateViewLayout(floatingBall, layoutParams)
                        } catch (e: Exception) {
                            Log.e(TAG, "更新悬浮球位置失败", e)
                        }
                    }
                    true
                }

                MotionEvent.ACTION_UP -> {
                    if (!isDragging) {
                        // 如果不是拖动，触发点击事件
                        onBallClickListener?.invoke()
                    }
                    
                    // 启动边缘隐藏定时任务
                    checkAndScheduleHiding()
                    true
                }

                // A gesture the system cancels schedules the hiding as an UP does, with no click.
                MotionEvent.ACTION_CANCEL -> {
                    checkAndScheduleHiding()
                    true
                }

                else -> false
            }
        }
    }

    /**
     * If the last MOVE was 1200 ms ago, the hide is posted for 3800 ms from now; at 5000 ms or
     * more, the ball slides at once. Removing the old callback first leaves only one hide pending.
     */
    private fun checkAndScheduleHiding() {
        val currentTime = System.currentTimeMillis()
        val timeSinceLastInteraction = currentTime - lastInteractionTime

        // 如果距离上次交互已经超过5秒，立即隐藏
        if (timeSinceLastInteraction >= HIDE_DELAY) {
            animateFloatingBallToEdge()
        } else {
            // 否则，计划在剩余时间后隐藏
            hideHandler.removeCallbacks(hideRunnable)
            hideHandler.postDelayed(hideRunnable, HIDE_DELAY - timeSinceLastInteraction)
        }
    }

    /**
     * 设置初始位置
     */
    private fun setInitialPosition() {
        val displayMetrics = context.resources.displayMetrics

        // 设置在左侧边缘
        layoutParams.x = 0  // 移到最左侧

        // 垂直居中
        layoutParams.y = (displayMetrics.heightPixels - layoutParams.height) / 2
    }

    /**
     * 显示悬浮球（无动画）
     */
    fun show() {
        mainHandler.post {
            try {
                // A second show while attached neither re-adds nor moves the ball; it only
                // restores visibility, full alpha and the hide timer.
                if (!isAttached) {
                    // 设置并显示悬浮球
                    setInitialPosition() // 自动显示到左侧边缘
                    windowManager.addView(floatingBall, layoutParams)
                    isAttached = true
                }

                // 更新状态
                floatingBall.visibility = View.VISIBLE
                floatingBall.alpha = 1f
                lastInteractionTime = System.currentTimeMillis()
                // lastInteractionTime was set just above, so this always schedules the full 5 s
                // delay.
                checkAndScheduleHiding()
                Log.d(TAG, """
                    显示悬浮球:
                    - visibility: VISIBLE
                    - alpha: ${floatingBall.alpha}
                    - x: ${layoutParams.x}
                    - y: ${layoutParams.y}
                    - width: ${layoutParams.width}
                    - height: ${layoutParams.height}
                    - type: ${layoutParams.type}
                    - flags: ${layoutParams.flags}
                """.trimIndent())
            } catch (e: Exception) {
                Log.e(TAG, "添加悬浮球失败", e)
            }
        }
    }

    /**
     * 隐藏悬浮球
     */
    fun hide() {
        mainHandler.post {
            try {
                // 从WindowManager移除悬浮球
                if (isAttached) {
                    // Detaching the view ends every later edge animation, because
                    // animateFloatingBallToEdge returns early once isAttached is false.
                    windowManager.removeView(floatingBall)
                    isAttached = false
                }
                hideHandler.removeCallbacks(hideRunnable)
            } catch (e: Exception) {
                Log.e(TAG, "移除悬浮球失败", e)
            }
        }
    }

    /**
     * 销毁悬浮球（清理资源）
     */
    fun destroy() {
        // hide only posts its work to run later on the main thread, while the cancels below run at
        // once on the calling thread.
        hide()
        hideHandler.removeCallbacks(hideRunnable)
        slideAnimator?.cancel()
        hideAnimator?.cancel()
    }
    
    /**
     * 将悬浮球动画吸附到屏幕边缘
     */
    private fun animateFloatingBallToEdge() {
        // isAttached is checked when the task runs, before posting, not again inside the posted
        // block.
        if (!isAttached) return
        
        mainHandler.post {
            val displayMetrics = context.resources.displayMetrics
            
            // 计算目标位置（左侧或右侧边缘）
            val targetX = if (layoutParams.x > displayMetrics.widthPixels / 2) {
                // 靠近右侧，移动到右侧边缘
                displayMetrics.widthPixels - floatingBall.width
            } else {
                // 靠近左侧，移动到左侧边缘
                0
            }
            
            val startX = layoutParams.x
            val deltaX = targetX - startX
            
            // 创建动画
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                // The fraction runs from 0 to 1 over 300 ms and moves x linearly from startX to
                // targetX, truncated to whole pixels.
                duration = 300L
                addUpdateListener { animation ->
                    val fraction = animation.animatedValue as Float
                    // Each frame computes x from the fixed startX, so cancelling part way leaves
                    // the ball wherever it stopped.
                    layoutParams.x = (startX + deltaX * fraction).toInt()
                    
                    try {
                        windowManager.updateViewLayout(floatingBall, layoutParams)
                    } catch (e: Exception) {
                        Log.e(TAG, "更新悬浮球位置失败", e)
                    }
                }
            }
            
            // The fade to 0.5 runs alongside the slide for the same 300 ms. The next DOWN cancels
            // both and restores alpha to 1.
            slideAnimator = animator
            animator.start()
            
            // 降低透明度
            hideAnimator = floatingBall.animate().alpha(0.5f).setDuration(300L)
            hideAnimator?.start()
        }
    }
}
