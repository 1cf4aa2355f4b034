/*
 * Wraps the permission library's request launch: a description popup spans the top of the
 * activity, the request then proceeds as the library does by default, and the popup is dismissed
 * and dropped when the library reports the request finished.
 */
package com.mellatra.cloud.utils

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow

import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.mellatra.cloud.databinding.PermissionDescriptionPopupBinding

/**
 * Shows why the permission is asked for at the top of the screen while the request is open.
 */
class PermissionInterceptor : IPermissionInterceptor {

    private var popup: PopupWindow? = null

    override fun launchPermissionRequest(activity: Activity, allPermissions: List<String>, callback: OnPermissionCallback?) {
        val binding = PermissionDescriptionPopupBinding.inflate(activity.layoutInflater)
        binding.tvPermissionDescriptionMessage.text = "读取已安装应用列表权限说明：用于显示可上传到云手机的应用"
        popup = PopupWindow(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
        }
        super.launchPermissionRequest(activity, allPermissions, callback)
    }

    override fun finishPermissionRequest(activity: Activity, allPermissions: List<String>, callback: OnPermissionCallback?) {
        // With no popup shown this does nothing; clearing the field releases the popup and its
        // view.
        popup?.dismiss()
        popup = null
    }
}
