/*
 * Gates Android logging behind one global debug flag that only init can set. Each level method
 * logs only when the flag is on, and an optional block is run and timed only then.
 */
package com.mellatra.cloud.utils

import android.util.Log

/**
 * 调试帮助类
 */
object LogUtils {

    /**
     * 是否开启调试
     */
    var debug = false
        private set

    /**
     * 初始化调试
     */
    fun init(debug: Boolean) {
        this.debug = debug
    }

    /**
     * With enabled false the block is skipped entirely, not just left untimed. Otherwise its
     * duration in milliseconds is logged at info level under the same tag.
     */
    private fun runWithTime(tag: String, block: () -> Unit, enabled: Boolean = false) {
        if (enabled) {
            val time = System.currentTimeMillis()
            block()
            Log.i(tag, "time:$tag:${System.currentTimeMillis() - time}")
        }
    }

    fun debug(tag: String, content: String, block: (() -> Unit)? = null) {
        val enabled = debug
        if (enabled) Log.d(tag, content)
        if (block != null) runWithTime(tag, block, enabled)
    }

    fun info(tag: String, content: String, block: (() -> Unit)? = null) {
        val enabled = debug
        if (enabled) Log.i(tag, content)
        if (block != null) runWithTime(tag, block, enabled)
    }

    fun error(tag: String, content: String, block: (() -> Unit)? = null) {
        val enabled = debug
        if (enabled) Log.e(tag, content)
        if (block != null) runWithTime(tag, block, enabled)
    }

}
