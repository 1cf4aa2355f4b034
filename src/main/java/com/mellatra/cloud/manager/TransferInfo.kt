/*
 * Holds the name, package, size and path of an app being transferred, built from an AppInfo by
 * fromAppInfo with status set to 0.
 */
package com.mellatra.cloud.manager

import com.mellatra.cloud.model.AppInfo

data class TransferInfo(
    val appName: String,
    val packageName: String,
    val apkSize: Long,
    val apkPath: String,
    val status: Int
) {
    companion object {
        fun fromAppInfo(appInfo: AppInfo): TransferInfo {
            return TransferInfo(
                appName = appInfo.appName,
                packageName = appInfo.packageName,
                apkSize = appInfo.apkSize,
                apkPath = appInfo.apkPath,
                status = 0
            )
        }
    }
}
