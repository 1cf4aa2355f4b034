/*
 * Launches the cloud-machine screen for an instance id from either a FragmentActivity or a
 * FlutterActivity, through two overload pairs that behave the same. The public open rejects a null
 * or empty id, then the private helper builds the intent carrying the id and an optional package
 * name of an app to start after launch.
 */
package com.mellatra.cloud.utils

import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.mellatra.cloud.CloudActivity
import io.flutter.embedding.android.FlutterActivity

object OpenCloudMobile {

    private const val KEY_ID_NOT_EXIST = "当前实例不存在"

    /**
     * 直接使用id打开云机
     * @param id 云机实例
     * @param pkg 跳转到云机页面后自动开启app
     */
    fun open(context: FragmentActivity?, id: String?, pkg: String? = "") {
        if (TextUtils.isEmpty(id)) {
            return
        }
        startCloudActivity(context, id, pkg)
    }

    private fun startCloudActivity(context: FragmentActivity?, id: String?, pkg: String?) {
        // A null, finishing or destroyed activity makes the request drop silently instead of
        // starting an activity from a context that is going away.
        if (context != null && !context.isFinishing && !context.isDestroyed) {
            val intent = Intent(context, CloudActivity::class.java)
            intent.putExtra("instanceCode", id)
            // open defaults pkg to an empty string, so this extra is present even when no app is
            // to be started. A null passed explicitly is stored as null.
            intent.putExtra("packageName", pkg)
            context.startActivity(intent)
        }
    }

    /**
     * 直接使用id打开云机，可给云机指定一个包名在启动后自动启动这个包名对应的app
     * @param id 云机实例
     * @param pkg 跳转到云机页面后自动开启app
     */
    fun open(context: FlutterActivity?, id: String?, pkg: String? = "") {
        if (TextUtils.isEmpty(id)) {
            return
        }
        startCloudActivity(context, id, pkg)
    }

    private fun startCloudActivity(context: FlutterActivity?, id: String?, pkg: String?) {
        if (context != null && !context.isFinishing && !context.isDestroyed) {
            val intent = Intent(context, CloudActivity::class.java)
            intent.putExtra("instanceCode", id)
            intent.putExtra("packageName", pkg)
            context.startActivity(intent)
        }
    }

}
