// Stand-in for the update SDK, which cannot be had here: the state of one download, sent with
// the PROGRESS_CHANGE and STATUS_CHANGE broadcasts.
package com.baidu.clientupdate.download;

import java.io.Serializable;

public class Download implements Serializable {
    public long mId;
    public String mFileName;
    public long mCurrentLength;
    public long mFileLength;
    public int progress;
    public DownloadState state = DownloadState.WAITING;
}
