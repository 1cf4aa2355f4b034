/*
 * Forwards SDK events to the given fragment and does nothing when the fragment is null. Connect
 * failure and disconnection both reach the fragment's onDisconnected. Play info, first-frame and
 * video-size events are only logged.
 */
package com.mellatra.cloud

import android.util.Log

import com.mci.commonplaysdk.BgsSdkCallback
import com.mellatra.cloud.fragment.other.CloudMobileFragment

/**
 * SDK 回调界面
 */
class MyPlaySdkCallback(private val fragment: CloudMobileFragment?) : BgsSdkCallback() {
    override fun onInitSuccess() {
        Log.d(TAG, "onInitSuccess i = ")
        fragment?.onInitSuccess()
    }

    override fun onInitFail(code: Int, msg: String) {
        fragment?.onInitFail(code, msg)
    }

    override fun onConnectSuccess() {
        fragment?.onConnectSuccess()
    }

    override fun onConnectFail(code: Int, msg: String) {
        // A failed connect reaches the fragment as a disconnection, carrying the SDK's code and
        // message.
        fragment?.onDisconnected(code, msg)
    }

    override fun onStopped() {
        fragment?.onStopped()
    }

    override fun onDisconnected(code: Int) {
        Log.d(TAG, "onDisconnected code = $code")
        // Disconnection supplies only a code, so the fragment receives the literal text
        // "onDisconnected" as its message.
        fragment?.onDisconnected(code, "onDisconnected")
    }

    override fun onPlayInfo(info: String) {
        Log.d(TAG, "onPlayInfo info = $info")
    }

    override fun onRenderedFirstFrame(i: Int, i1: Int) {
        Log.d(TAG, "onRenderedFirstFrame i = $i, i1 = $i1")
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        Log.d(TAG, "onVideoSizeChanged width = $width, height = $height")
    }

    override fun onRequestPermission(permission: String) {
        fragment?.onRequestPermission(permission)
    }

    override fun onScreenRotation(rotation: Int) {
        fragment?.onScreenRotation(rotation)
    }

    companion object {
        private const val TAG = "MyPlaySdkCallback"
    }

}
