/*
 * Record of one transfer whose progress, status and finishTime can change in place, while id and
 * file details stay fixed.
 */
package com.mellatra.cloud.model

import android.graphics.drawable.Drawable

data class TransferTask(
    val id: String,
    val appName: String,
    val appIcon: Drawable? = null,
    val fileSize: Long,
    var progress: Int = 0,
    var status: TaskStatus = TaskStatus.UPLOADING,
    var finishTime: Long = 0  // 完成时间
)
