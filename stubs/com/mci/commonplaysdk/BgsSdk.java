// Stand-in for the cloud phone SDK (device and renderer), which cannot be had here. It renders
// nothing: initPhone answers onInitSuccess through the callback handed in its params, startPhone
// connects for a non-blank serverToken and fails to connect for a blank one, and the key events,
// mic and camera calls it gets are recorded in its fields, which the start prints. The device's
// own events (a permission request, a disconnect) are raised with requestPermission and disconnect.
package com.mci.commonplaysdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BgsSdk {
    /** The code a failed connect reports: the cloud phone refused the connection. */
    public static final int CONNECT_FAIL_CODE = 196617;

    private static volatile BgsSdk latest;

    public final List<Integer> keyEvents = Collections.synchronizedList(new ArrayList<>());
    public volatile Map<String, Object> initParams;
    public volatile String serverToken;
    public volatile boolean connected;
    public volatile int micOpened;
    public volatile int cameraOpened;
    private volatile BgsSdkCallback callback;

    public BgsSdk(Activity activity) {
        latest = this;
    }

    /** The SDK the app created last. */
    public static BgsSdk getLatest() {
        return latest;
    }

    public static void preLoad(Application application, Map<String, Object> params) {
        Object listener = params.get("preLoadListener");
        if (listener instanceof PreLoadListener) {
            ((PreLoadListener) listener).onLoad(0, "preload success");
        }
    }

    public void initPhone(Map<String, Object> params) {
        initParams = params;
        callback = (BgsSdkCallback) params.get("sdkCallback");
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    public void startPhone(String serverToken) {
        this.serverToken = serverToken;
        BgsSdkCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (TextUtils.isEmpty(serverToken) || serverToken.trim().isEmpty()) {
            cb.onConnectFail(CONNECT_FAIL_CODE, "serverToken is empty");
        } else {
            connected = true;
            cb.onConnectSuccess();
        }
    }

    public void stopPhone() {
        BgsSdkCallback cb = callback;
        if (connected && cb != null) {
            connected = false;
            cb.onStopped();
        }
        connected = false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void sendKeyEvent(int action, int keyCode) {
        keyEvents.add(keyCode);
    }

    public void openMic() {
        micOpened++;
    }

    public void openCamera() {
        cameraOpened++;
    }

    /** The cloud phone asks for a permission of this device (RECORD_AUDIO or CAMERA). */
    public void requestPermission(String permission) {
        BgsSdkCallback cb = callback;
        if (cb != null) {
            cb.onRequestPermission(permission);
        }
    }

    /** The connection to the cloud phone ends with this code. */
    public void disconnect(int code) {
        connected = false;
        BgsSdkCallback cb = callback;
        if (cb != null) {
            cb.onDisconnected(code);
        }
    }
}
