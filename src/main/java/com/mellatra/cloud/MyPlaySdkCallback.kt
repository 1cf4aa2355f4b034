package com.mellatra.cloud

import android.util.Log

import com.mci.commonplaysdk.BgsSdkCallback
import com.mellatra.cloud.fragment.other.CloudMobileFragment

/**
 * SDK 回调界面
 */
class MyPlaySdkCallback(private val fragment: CloudMobileFragment?) : BgsSdkCallback() {
    /**
     * Every callback is dropped while the fragment is null.
     */
    override fun onInitSuccess() {
        Log.d(TAG, "onInitSuccess i = ")
        fragment?.onInitSuccess()
    }

    override fun onInitFail(i: Int, s: String) {
        fragment?.onInitFail(i, s)
    }

    override fun onConnectSuccess() {
        fragment?.onConnectSuccess()
    }

    /**
     * Connect failures reach the fragment as disconnects, carrying the SDK message.
     */
    override fun onConnectFail(type: Int, s: String) {
        fragment?.onDisconnected(type, s)
    }

    override fun onStopped() {
        fragment?.onStopped()
    }

    override fun onDisconnected(i: Int) {
        Log.d(TAG, "onDisconnected i = $i")
        // A plain disconnect has no message, so the literal "onDisconnected" is passed as the
        // text.
        fragment?.onDisconnected(i, "onDisconnected")
    }

    /**
     * Play info, first frame and video size are only logged, never forwarded.
     */
    override fun onPlayInfo(s: String) {
        Log.d(TAG, "onPlayInfo s = $s")
    }

    override fun onRenderedFirstFrame(i: Int, i1: Int) {
        Log.d(TAG, "onRenderedFirstFrame i = $i, i1 = $i1")
    }

    override fun onVideoSizeChanged(i: Int, i1: Int) {
        Log.d(TAG, "onVideoSizeChanged i = $i, i1 = $i1")
    }

    override fun onRequestPermission(s: String) {
        fragment?.onRequestPermission(s)
    }

    override fun onScreenRotation(rotation: Int) {
        fragment?.onScreenRotation(rotation)
    }

    companion object {
        private const val TAG = "MyPlaySdkCallback"
    }

}
