/*
 * Describes one app's package, APK file and version; toMap exports every field except the icon as
 * a string-keyed map.
 */
package com.mellatra.cloud.model

import android.graphics.drawable.Drawable

data class AppInfo(
    val appName: String,
    val packageName: String,
    val appIcon: Drawable? = null,
    val apkSize: Long,
    val apkPath: String,
    val isInstalled: Boolean,
    val versionName: String
) {
    // 将对象转换为Map（不含图标）
    fun toMap(): Map<String, Any> {
        // Keys match the property names; for example, "apkSize" maps to the Long size.
        return mapOf(
            "appName" to appName,
            "packageName" to packageName,
            "apkSize" to apkSize,
            "apkPath" to apkPath,
            "isInstalled" to isInstalled,
            "versionName" to versionName
        )
    }
}
