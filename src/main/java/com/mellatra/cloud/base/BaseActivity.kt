/*
 * Base class for the app's activities. attachBaseContext swaps in a context whose font scale is
 * fixed at 1 before any resources are read. onCreate sets up an immersion-bar status bar with dark
 * icons. On API 26 only, it also resets the orientation of translucent or floating windows, and
 * both steps run before super.onCreate.
 */
package com.mellatra.cloud.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar

import java.lang.reflect.Method

import kotlinx.coroutines.launch

/**
 * 所有页面的基类
 */
open class BaseActivity() : FragmentActivity() {

    private var isBackToForeground = false
    private var backTime: Long = 0


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(getConfigurationContext(newBase))
    }

    /**
     * 禁止修改系统字体大小
     */
    private fun getConfigurationContext(context: Context): Context {
        val configuration = context.resources.configuration
        // Changing the configuration and building a context from it makes text ignore the user's
        // system font scale, so a setting of 1.3 renders as 1.0.
        configuration.fontScale = 1f
        return context.createConfigurationContext(configuration)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).init();
        // API 26 throws when a translucent or floating activity requests a fixed orientation, so
        // this check must come before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {

        }
    }

    override fun onStop() {
        super.onStop()
        lifecycleScope.launch {

        }
    }

    private fun isAppOnForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background. The result is true only for this package's
        // process at foreground importance.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            if (appProcess.processName == packageName
                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }


    private fun fixOrientation(activity: Activity) {
        try {
            val field =
                Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            // Reflection gives this activity's own ActivityInfo, so setting it to unspecified
            // drops the declared orientation. Any reflection failure is caught and the orientation
            // stays as declared.
            val activityInfo = field[activity] as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Exception) {
        }
    }

    //判断当前Activity是否是透明可见的
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            // The internal Window styleable array supplies the theme attributes passed to the
            // hidden static isTranslucentOrFloating. If any step fails, the result stays false.
            val styleableRes = Class.forName("com.android.internal.R\$styleable")
                .getField("Window")[null] as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            val method: Method = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            method.isAccessible = true
            isTranslucentOrFloating = method.invoke(null, ta) as Boolean
            ta.recycle()
            method.isAccessible = false
        } catch (e: Exception) {
        }
        return isTranslucentOrFloating
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}
