// Stand-in for the cloud phone SDK (device and renderer), which cannot be had here.
package com.mci.commonplaysdk;

public interface PreLoadListener {
    void onLoad(int code, String msg);
}
