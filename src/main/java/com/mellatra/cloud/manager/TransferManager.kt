/*
 * Holds upload tasks in memory for the whole process: apps become UPLOADING tasks, moveToHistory
 * shifts one into history with a fresh finish time, and the delete methods remove tasks by id.
 */
package com.mellatra.cloud.manager

import com.mellatra.cloud.model.AppInfo
import com.mellatra.cloud.model.TaskStatus
import com.mellatra.cloud.model.TransferTask
import java.util.UUID

object TransferManager {
    private val uploadingTasksList = mutableListOf<TransferTask>()
    private val historyTasksList = mutableListOf<TransferTask>()
    
    /**
     * Returns the backing list itself typed as read-only, so callers see later changes without a
     * copy.
     */
    val uploadingTasks: List<TransferTask> 
        get() = uploadingTasksList
        
    val historyTasks: List<TransferTask>
        get() = historyTasksList
    
    // 添加新的上传任务
    fun addUploadTasks(apps: Set<AppInfo>) {
        // Each app gets a random UUID id, so adding the same app twice yields two separate tasks.
        val newTasks = apps.map { appInfo ->
            TransferTask(
                id = UUID.randomUUID().toString(),
                appName = appInfo.appName,
                appIcon = appInfo.appIcon,
                fileSize = appInfo.apkSize,
                progress = 0,
                status = TaskStatus.UPLOADING,
                finishTime = System.currentTimeMillis()
            )
        }
        uploadingTasksList.addAll(newTasks)
    }
    
    // 将任务移动到历史记录
    fun moveToHistory(task: TransferTask) {
        // remove uses data-class equality, so it drops the first task whose fields all match, not
        // necessarily this instance.
        uploadingTasksList.remove(task)
        historyTasksList.add(task.copy(
            finishTime = System.currentTimeMillis()
        ))
    }
    
    // 清空历史记录
    fun clearHistory() {
        historyTasksList.clear()
    }
    
    // 删除上传中的任务
    fun deleteTasks(taskIds: List<String>) {
        uploadingTasksList.removeAll { it.id in taskIds }
    }
    
    // 删除历史任务
    fun deleteHistoryTasks(taskIds: List<String>) {
        historyTasksList.removeAll { it.id in taskIds }
    }
}
