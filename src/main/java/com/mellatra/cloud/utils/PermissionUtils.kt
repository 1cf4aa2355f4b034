/*
 * Checks and requests the QUERY_ALL_PACKAGES permission, which matters only from Android 11 (API
 * 30). A SharedPreferences flag records that a request was made, so callers can combine
 * hasQueryPackagesPermission with hasRequestedQueryPackagesPermission to avoid asking twice. The
 * user's answer arrives in the activity's onRequestPermissionsResult under
 * PERMISSION_REQUEST_CODE.
 */
package com.mellatra.cloud.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

object PermissionUtils {

    private const val TAG = "PermissionUtils"
    private const val PREF_NAME = "permission_prefs"
    private const val KEY_QUERY_PACKAGES_REQUESTED = "query_packages_requested"

    const val PERMISSION_REQUEST_CODE = 1001

    /**
     * 检查是否有应用包名查询权限
     */
    fun hasQueryPackagesPermission(context: Context): Boolean {
        // Below API 30 the permission does not exist and package visibility is not restricted, so
        // true is returned without any check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 检查是否拥有 QUERY_ALL_PACKAGES 权限
            context.checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            // Android 11以下版本不需要此权限
            true
        }
    }

    /**
     * 检查权限申请是否已经申请过
     */
    fun hasRequestedQueryPackagesPermission(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_QUERY_PACKAGES_REQUESTED, false)
    }

    /**
     * 标记权限已申请过
     */
    fun markQueryPackagesPermissionRequested(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // apply writes to disk asynchronously, but the in-memory value is visible to the next
        // getBoolean at once.
        prefs.edit().putBoolean(KEY_QUERY_PACKAGES_REQUESTED, true).apply()
    }

    /**
     * 申请应用包名查询权限
     */
    fun requestQueryPackagesPermission(activity: Activity) {
        // The flag is set as soon as the dialog is requested, whatever the user answers, so it
        // records that the app asked, not that access was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 在Android 11及以上版本，申请标准权限
            activity.requestPermissions(
                arrayOf(Manifest.permission.QUERY_ALL_PACKAGES),
                PERMISSION_REQUEST_CODE
            )
            // 标记已申请
            markQueryPackagesPermissionRequested(activity)
        } else {
            Log.d(TAG, "Android 版本低于 R (API 30), 跳过权限申请")
        }
    }
}
