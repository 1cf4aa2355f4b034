/*
 * Sets up the whole process: onCreate turns logging on and gives the shared-preferences helper the
 * application context before any activity runs. Multidex support comes from the base class.
 */
package com.mellatra.cloud

import android.content.Context

import androidx.multidex.MultiDexApplication

import com.mellatra.cloud.utils.LogUtils
import com.mellatra.cloud.utils.SharedPreferencesUtils

class CloudMobileApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        //设置是否开启日志
        LogUtils.init(true)
        SharedPreferencesUtils.init(this)
    }

    companion object {

        // SDK是否提前加载成功
        var sdkPreLoadSuccess = false
        private const val TAG = "CloudMobileApplication"
    }
}
