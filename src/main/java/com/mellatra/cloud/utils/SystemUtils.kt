/*
 * Gives helpers for a date string, dp/px conversion, view padding and screen size. Each padding
 * helper converts its dp arguments through dip2px using the passed context's density. Every call
 * replaces all four padding sides, setting any side it does not name to 0. Screen size comes in
 * two forms: the Px methods read the real display metrics, including system decorations, and
 * return pixels, while getScreenWidth and getScreenHeight read getMetrics and divide by density to
 * return dp. Status bar height comes from the system "status_bar_height" dimen, with 50 px as the
 * fallback.
 */
package com.mellatra.cloud.utils

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager
import java.util.Calendar
import java.util.TimeZone

object SystemUtils {

    /**
     * Recomputed on every read, so two reads can differ across midnight.
     */
    val curTime: String
        get() = getNowTime()

    private fun getNowTime(): String {
        val calendar = Calendar.getInstance()
        // Uses a fixed UTC+8 offset whatever the device's own time zone is.
        calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Fields are not zero-padded: month 3, day 5 give "<year>_3_5", not "<year>_03_05".
        return "${year}_${month}_${day}"
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 then truncating rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Same rounding the other way: 100 px at density 2.75 gives 36.36 + 0.5, which truncates
        // to 36.
        return (pxValue / scale + 0.5f).toInt()
    }


    fun setPaddingStatusHeight(view: View?) {
        view?.apply {
            // Only the top side gets the status bar height; left, right and bottom are overwritten
            // with 0.
            setPadding(0, getStatusHeight(context), 0, 0)
        }
    }

    fun setPadding(context: Context, view: View?) {
        view?.run {
            setPadding(dip2px(context, 10f), dip2px(context, 10f), dip2px(context, 10f), dip2px(context, 10f))
        }
    }

    fun setPaddingLeft(context: Context, view: View?, left: Float) {
        view?.run {
            setPadding(dip2px(context, left), 0, 0, 0)
        }
    }

    fun setPaddingRight(context: Context, view: View?, right: Float) {
        view?.run {
            setPadding(0, 0, dip2px(context, right), 0)
        }
    }

    fun setPaddingH(context: Context, view: View?, leftAndRight: Float) {
        view?.run {
            setPadding(dip2px(context, leftAndRight), 0, dip2px(context, leftAndRight), 0)
        }
    }

    fun setPaddingH(context: Context, view: View?) {
        view?.run {
            setPadding(dip2px(context, 10f), 0, dip2px(context, 10f), 0)
        }
    }

    fun setPaddingV(context: Context, view: View?) {
        view?.run {
            setPadding(0, dip2px(context, 10f), 0, dip2px(context, 10f))
        }
    }

    fun setPaddingV(context: Context, view: View?, top: Float, bottom: Float) {
        view?.run {
            setPadding(0, dip2px(context, top), 0, dip2px(context, bottom))
        }
    }

    fun statusBarHeight(context: Context): Int {
        // getStatusHeight returns pixels, so this result is in dp: 66 px at density 2.75 gives 24.
        return px2dip(context, getStatusHeight(context).toFloat())
    }

    private fun getStatusHeight(context: Context): Int {
        // Kept when the resource lookup throws (for example no such id) or the size read is not
        // positive.
        var statusHeight = 50
        try {
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            if (statusBarHeight > 0) {
                statusHeight = statusBarHeight
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusHeight
    }



    /**
     * 获取屏幕宽度
     * @return
     */
    fun getScreenWidthPx(context: Context?): Int {
        // A null context yields 0 instead of a size.
        if (context == null) {
            return 0
        }
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A context with no display of its own (application, service) reads the default one.
            try {
                context.display?.getRealMetrics(metrics)
            } catch (e: UnsupportedOperationException) {
                defaultDisplay.getRealMetrics(metrics)
            }
        }else {
            defaultDisplay.getRealMetrics(metrics)
        }

        return metrics.widthPixels
    }

    fun getScreenHeightPx(context: Context?): Int {
        if (context == null) {
            return 0
        }
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                context.display?.getRealMetrics(metrics)
            } catch (e: UnsupportedOperationException) {
                defaultDisplay.getRealMetrics(metrics)
            }
        } else {
            defaultDisplay.getRealMetrics(metrics)
        }

        return metrics.heightPixels
    }
    fun getScreenWidth(context: Context?): Int {
        // The nullable context goes into the cast, so nothing here turns a null context into a
        // fallback value.
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        defaultDisplay.getMetrics(metrics)

        // Converts pixels to dp: 1080 px at density 2.75 is 392.7, which rounds to 393.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * 获取屏幕高度
     * @return
     */
    fun getScreenHeight(context: Context?): Int {
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        defaultDisplay.getMetrics(metrics)
        return Math.round(metrics.heightPixels / metrics.density);
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    fun getScreenHeightDp(context: Context): Float {
        // Reads the resources' display metrics instead of the real display size, and px2dip has
        // already rounded to an Int, so the Float never has a fraction.
        return px2dip(context, context.resources.displayMetrics.heightPixels.toFloat()).toFloat()
    }
}
