// Stand-in for the update SDK, which cannot be had here. checkUpdate reads the update info as
// JSON {status, vername, changelog, downurl} from the URL that the system property
// cloud.update.url names (a file: or a loopback http: URL; there is no default server);
// startDownload downloads downurl into savePath and broadcasts PROGRESS_CHANGE and STATUS_CHANGE
// to this app with the Download under "download".
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class ClientUpdater {
    public static final String UPDATE_URL_PROPERTY = "cloud.update.url";
    private static final String ACTION_PREFIX = "com.baidu.clientupdate.download.";
    private static final AtomicLong ids = new AtomicLong();
    private static ClientUpdater instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ClientUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater(context);
        }
        return instance;
    }

    public void setFileProvider(String authority) {
    }

    public void setOsName(String osName) {
    }

    public void setTypeId(String typeId) {
    }

    public void setFrom(String from) {
    }

    public void checkUpdate(IClientUpdaterCallback callback) {
        new Thread(() -> {
            String url = System.getProperty(UPDATE_URL_PROPERTY);
            try {
                if (url == null || url.isEmpty()) {
                    throw new IOException("no update server: " + UPDATE_URL_PROPERTY + " is not set");
                }
                JSONObject json;
                try (InputStream in = new URL(url).openStream()) {
                    json = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                }
                callback.onFetched(json);
                ClientUpdateInfo info = new ClientUpdateInfo();
                info.mStatus = json.getString("status");
                info.mVername = json.optString("vername");
                info.mChangelog = json.optString("changelog");
                info.mDownurl = json.optString("downurl");
                callback.onCompleted(info, new RuleInfo());
            } catch (JSONException e) {
                callback.onError(error(e));
            } catch (IOException e) {
                callback.onException(error(e));
            }
        }).start();
    }

    public void startDownload(ClientUpdateInfo info, String savePath, boolean silent) {
        Download download = new Download();
        download.mId = ids.incrementAndGet();
        download.mFileName = info.mDownurl.substring(info.mDownurl.lastIndexOf('/') + 1);
        new Thread(() -> {
            try {
                URLConnection connection = new URL(info.mDownurl).openConnection();
                download.mFileLength = connection.getContentLengthLong();
                File dir = new File(savePath);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + savePath);
                }
                setState(download, DownloadState.DOWNLOADING);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dir, download.mFileName))) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        download.mCurrentLength += n;
                        if (download.mFileLength > 0) {
                            download.progress = (int) (download.mCurrentLength * 100 / download.mFileLength);
                        }
                        send("PROGRESS_CHANGE", download);
                    }
                }
                download.progress = 100;
                setState(download, DownloadState.FINISH);
            } catch (IOException e) {
                setState(download, DownloadState.FAILED);
            }
        }).start();
    }

    private void setState(Download download, DownloadState state) {
        download.state = state;
        send("STATUS_CHANGE", download);
    }

    private void send(String action, Download download) {
        Download copy = new Download();
        copy.mId = download.mId;
        copy.mFileName = download.mFileName;
        copy.mCurrentLength = download.mCurrentLength;
        copy.mFileLength = download.mFileLength;
        copy.progress = download.progress;
        copy.state = download.state;
        Intent intent = new Intent(ACTION_PREFIX + action)
                .setPackage(context.getPackageName())
                .putExtra("download", copy);
        mainHandler.post(() -> context.sendBroadcast(intent));
    }

    private static JSONObject error(Exception e) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", String.valueOf(e.getMessage()));
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
