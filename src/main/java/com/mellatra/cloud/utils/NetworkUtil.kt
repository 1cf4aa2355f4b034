package com.mellatra.cloud.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /**
     * Whether the device has a connected network; a null context counts as none.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
