// Stand-in for the update SDK, which cannot be had here.
package com.baidu.clientupdate.download;

public enum DownloadState {
    WAITING, DOWNLOADING, PAUSE, FAILED, FINISH, CANCEL, UNKNOWN, MEAGESTART, MEAGEEND
}
