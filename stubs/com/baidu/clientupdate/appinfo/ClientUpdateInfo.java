// Stand-in for the update SDK, which cannot be had here: the update info it fetched.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    /** "1" when a newer version is offered. */
    public String mStatus;
    public String mVername;
    public String mChangelog;
    public String mDownurl;

    @Override
    public String toString() {
        return "ClientUpdateInfo{status=" + mStatus + ", vername=" + mVername + ", downurl=" + mDownurl + "}";
    }
}
