/*
 * Runs the app's in-app update flow on top of the client-update library. checkUpdate asks the
 * updater whether a new version exists; a positive reply opens a confirm dialog, and confirming it
 * opens a progress dialog and starts the download. Download progress and state then arrive as
 * broadcasts, which the receiver registered at construction turns into changes on that progress
 * dialog, posted through runOnUiThread. One instance is shared through the companion object and is
 * bound to the activity passed on first use. destroy unregisters the receiver, closes both dialogs
 * and clears the instance, so the next getInstance builds and registers a fresh manager.
 */
package com.mellatra.cloud.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.baidu.clientupdate.ClientUpdater
import com.baidu.clientupdate.IClientUpdaterCallback
import com.baidu.clientupdate.appinfo.ClientUpdateInfo
import com.baidu.clientupdate.appinfo.RuleInfo
import com.baidu.clientupdate.download.Download
import com.baidu.clientupdate.download.DownloadState
import com.mellatra.cloud.R

import io.flutter.embedding.android.FlutterActivity

import org.json.JSONObject

/**
 * 客户端更新管理器
 */
class UpdateManager private constructor(private val mContext: FlutterActivity) {
    /**
     * Assigned in initClientUpdate during init, so every public method can use it once
     * construction has finished.
     */
    private lateinit var clientUpdater: ClientUpdater
    /**
     * Stays -1 until a progress broadcast carries a download, then holds that download's mId.
     */
    private var clientId: Long = -1
    private var clientDownload: Download? = null
    /**
     * Each dialog field keeps the dialog currently shown, so that a replacement can dismiss it
     * first and destroy can close it.
     */
    private var updateDialog: Dialog? = null
    private var progressDialog: Dialog? = null
    
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: UpdateManager? = null
        private const val TAG = "UpdateManager"
        /**
         * Directory handed to startDownload as the save location.
         */
        private var savePath = "/data/data/com.mellatra.cloud/download"
        
        // 获取单例
        fun getInstance(activity: FlutterActivity): UpdateManager {
            // The activity from the first call is kept; later calls with another activity get the
            // existing manager until destroy clears it.
            if (instance == null) {
                instance = UpdateManager(activity)
            }
            return instance!!
        }
        
        // 检查单例是否已初始化
        fun hasInstance(): Boolean {
            // True from the first getInstance until destroy runs.
            return instance != null
        }
    }
    
    private val mFilter = IntentFilter()
    /**
     * Progress and status broadcasts carry a serialized Download under the "download" extra; a
     * missing extra makes the cast yield null, and that broadcast is ignored.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.baidu.clientupdate.download.PROGRESS_CHANGE" -> {
                    val download = intent.getSerializableExtra("download") as Download?
                    if (download != null) {
                        mContext.runOnUiThread {
                            // Percent drives the bar and label, while the two lengths become the
                            // "current/total" size text through formatFileSize.
                            updateProgress(download.progress, download.mCurrentLength, download.mFileLength)
                        }
                        clientId = download.mId
                    }
                }
                "com.baidu.clientupdate.download.STATUS_CHANGE" -> {
                    val download = intent.getSerializableExtra("download") as Download?
                    if (download != null) {
                        mContext.runOnUiThread {
                            // FAILED, FINISH, CANCEL and UNKNOWN dismiss the progress dialog, and
                            // FAILED and CANCEL also show a toast; the other states only rewrite
                            // tv_state. With no progress dialog open, the safe calls do nothing.
                            when (download.state) {
                                DownloadState.WAITING -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "等待下载..."
                                }
                                DownloadState.DOWNLOADING -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "正在下载更新..."
                                }
                                DownloadState.PAUSE -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "下载已暂停"
                                }
                                DownloadState.FAILED -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "下载失败"
                                    Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show()
                                    progressDialog?.dismiss()
                                }
                                DownloadState.FINISH -> {
                                    progressDialog?.dismiss()
                                }
                                DownloadState.CANCEL -> {
                                    progressDialog?.dismiss()
                                    Toast.makeText(context, download.mFileName + ": 下载已取消", Toast.LENGTH_SHORT).show()
                                }
                                DownloadState.UNKNOWN -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "未知状态"
                                    progressDialog?.dismiss()
                                }
                                DownloadState.MEAGESTART -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "开始合并..."
                                }
                                DownloadState.MEAGEEND -> {
                                    progressDialog?.findViewById<TextView>(R.id.tv_state)?.text = "合并完成"
                                }
                                else -> {}
                            }
                        }
                    }
                }
                "com.baidu.clientupdate.RSA.STATUS_FAIL" -> {
                    // Only shows a long toast; the progress dialog is not touched here.
                    mContext.runOnUiThread {
                        Toast.makeText(context, "安装包存在被劫持风险，已删除", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
    
    /**
     * The filter is filled before registration because the receiver only gets the actions that the
     * filter holds when it is registered. On Android 13 and above the receiver is registered as
     * not exported, so broadcasts from other apps cannot reach it; older versions use the
     * two-argument form.
     */
    init {
        initFilter()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(mReceiver, mFilter)
        }
        initClientUpdate()
    }
    
    private fun initFilter() {
        mFilter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE")
        mFilter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE")
        // No branch in onReceive matches this action, so such broadcasts are received and then
        // ignored.
        mFilter.addAction("com.baidu.clientupdate.download.STATUS_MERGE")
        mFilter.addAction("com.baidu.clientupdate.RSA.STATUS_FAIL")
    }
    
    private fun initClientUpdate() {
        clientUpdater = ClientUpdater.getInstance(mContext)
        clientUpdater.setFileProvider("com.mellatra.cloud.fileProvider")
        clientUpdater.setOsName("cloud")
        clientUpdater.setTypeId("0")
        val assets = mContext.assets
        // The channel comes from the bundled asset "channel" with surrounding whitespace trimmed.
        // If the asset is missing, assets.open throws, and the exception propagates out of the
        // constructor and getInstance.
        val channel = assets.open("channel").bufferedReader().use { it.readText() }.trim()
        LogUtils.debug(TAG, "渠道信息: $channel")
        clientUpdater.setFrom(channel)
    }
    
    /**
     * 检查更新
     */
    fun checkUpdate(showToast: Boolean) {
        // showToast only controls the "already up to date" toast; the exception and error toasts
        // are always shown.
        LogUtils.debug(TAG, "开始检查更新")
        clientUpdater.checkUpdate(object : IClientUpdaterCallback {
            override fun onCompleted(downloadInfo: ClientUpdateInfo?, ruleInfo: RuleInfo?) {
                LogUtils.debug(TAG, "检查更新完成")
                LogUtils.debug(TAG, "更新信息: $downloadInfo")
                LogUtils.debug(TAG, "规则信息: $ruleInfo")
                // An update is offered only when info is present and mStatus is exactly "1"; null
                // info or any other status counts as up to date.
                if (downloadInfo != null && "1" == downloadInfo.mStatus) {
                    mContext.runOnUiThread {
                        showUpdateDialog(downloadInfo)
                    }
                } else {
                    if (showToast) {
                        mContext.runOnUiThread {
                            Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            
            override fun onException(e: JSONObject?) {
                LogUtils.error(TAG, "检查更新异常: $e")
                mContext.runOnUiThread {
                    Toast.makeText(mContext, "检查更新异常", Toast.LENGTH_SHORT).show()
                }
            }
            
            override fun onError(e: JSONObject?) {
                LogUtils.error(TAG, "检查更新失败: $e")
                mContext.runOnUiThread {
                    Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show()
                }
            }
            
            // Only logs the fetched payload; the dialog decision is made in onCompleted.
            override fun onFetched(e: JSONObject?) {
                LogUtils.debug(TAG, "获取更新信息: $e")
            }
        })
    }
    
    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(downloadInfo: ClientUpdateInfo) {
        // Dismissing the old dialog first keeps repeated checks from stacking dialogs on screen.
        updateDialog?.dismiss()
        val dialog = Dialog(mContext, R.style.DialogTheme)
        val dialogView = mContext.layoutInflater.inflate(R.layout.dialog_update, null)
        dialogView.findViewById<TextView>(R.id.tv_title).text = "检测到新版本: " + downloadInfo.mVername
        dialogView.findViewById<TextView>(R.id.tv_content).text = downloadInfo.mChangelog
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // The progress dialog is shown before startDownload, so progressDialog is already set when
        // the first broadcasts arrive.
        dialogView.findViewById<Button>(R.id.btn_update).setOnClickListener {
            dialog.dismiss()
            showProgressDialog(downloadInfo)
            clientUpdater.startDownload(downloadInfo, savePath, false)
        }
        dialog.setContentView(dialogView)
        // Not cancelable, so back and outside touches don't close it; only the buttons do.
        dialog.setCancelable(false)
        dialog.show()
        updateDialog = dialog
    }
    
    /**
     * 显示进度对话框
     */
    private fun showProgressDialog(downloadInfo: ClientUpdateInfo) {
        // Same replace-then-show pattern as the update dialog, so only the latest progress dialog
        // receives updates.
        progressDialog?.dismiss()
        val dialog = Dialog(mContext, R.style.DialogTheme)
        val progressView = mContext.layoutInflater.inflate(R.layout.dialog_download_progress, null)
        progressView.findViewById<TextView>(R.id.tv_title).text = "检测到新版本: " + downloadInfo.mVername
        dialog.setContentView(progressView)
        // Not cancelable; it closes only through the receiver's dismiss calls or destroy.
        dialog.setCancelable(false)
        dialog.show()
        progressDialog = dialog
    }
    
    /**
     * 更新进度
     */
    private fun updateProgress(progress: Int, currentLength: Long, fileLength: Long) {
        // With no progress dialog, apply is skipped; missing views are skipped one by one through
        // the safe calls.
        progressDialog?.apply {
            findViewById<ProgressBar>(R.id.progress_bar)?.progress = progress
            findViewById<TextView>(R.id.tv_progress)?.text = "$progress%"
            findViewById<TextView>(R.id.tv_size)?.text = 
                "${formatFileSize(currentLength)}/${formatFileSize(fileLength)}"
        }
    }
    
    /**
     * 格式化文件大小
     */
    private fun formatFileSize(size: Long): String {
        // Bytes go to megabytes by dividing by 1024 twice, with one decimal. For example, 5242880
        // gives 5.0 and prints "5.0MB", and 1572864 gives "1.5MB".
        return String.format("%.1fMB", size / 1024.0 / 1024.0)
    }
    
    /**
     * 销毁 - 清理资源
     */
    fun destroy() {
        // The receiver is unregistered before the instance is cleared, so the manager that
        // getInstance creates next registers its own receiver.
        mContext.unregisterReceiver(mReceiver)
        updateDialog?.dismiss()
        progressDialog?.dismiss()
        // Clearing the singleton lets the next getInstance build a manager bound to the activity
        // passed at that time.
        instance = null
    }
}
