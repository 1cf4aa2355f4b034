// Stand-in for the cloud phone SDK (device and renderer), which cannot be had here: the callback
// that BgsSdk drives.
package com.mci.commonplaysdk;

public abstract class BgsSdkCallback {
    public void onInitSuccess() {}

    public void onInitFail(int code, String msg) {}

    public void onConnectSuccess() {}

    public void onConnectFail(int code, String msg) {}

    public void onStopped() {}

    public void onDisconnected(int code) {}

    public void onPlayInfo(String info) {}

    public void onRenderedFirstFrame(int width, int height) {}

    public void onVideoSizeChanged(int width, int height) {}

    public void onRequestPermission(String permission) {}

    public void onScreenRotation(int rotation) {}
}
