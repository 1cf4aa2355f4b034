/*
 * Drives the TransferManager object through a task's life: AppInfo entries become uploading tasks,
 * one moves to history, tasks are deleted by id from each list, and history is cleared. It then
 * checks TransferInfo.fromAppInfo. TransferManager keeps its lists between tests, so the checks
 * look only at the tasks this test adds.
 */
package com.mellatra.cloud.manager

import com.mellatra.cloud.model.AppInfo
import com.mellatra.cloud.model.TaskStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TransferManagerTest {

    private val a = AppInfo("A", "pkg.a", null, 10, "/a.apk", false, "1.0")
    private val b = AppInfo("B", "pkg.b", null, 20, "/b.apk", true, "2.0")

    @Test
    fun tasksMoveThroughUploadingAndHistory() {
        TransferManager.addUploadTasks(setOf(a, b))
        // takeLast(2) picks the two new tasks. setOf keeps insertion order, so A with size 10
        // comes before B with size 20.
        val tasks = TransferManager.uploadingTasks.takeLast(2)
        assertEquals(listOf("A" to 10L, "B" to 20L), tasks.map { it.appName to it.fileSize })
        assertTrue(tasks.all { it.status == TaskStatus.UPLOADING && it.progress == 0 })

        TransferManager.moveToHistory(tasks[0])
        assertTrue(tasks[0] !in TransferManager.uploadingTasks)
        assertEquals(tasks[0].id, TransferManager.historyTasks.last().id)

        TransferManager.deleteTasks(listOf(tasks[1].id))
        assertTrue(TransferManager.uploadingTasks.none { it.id == tasks[1].id })
        TransferManager.deleteHistoryTasks(listOf(tasks[0].id))
        assertTrue(TransferManager.historyTasks.none { it.id == tasks[0].id })

        TransferManager.addUploadTasks(setOf(a))
        TransferManager.moveToHistory(TransferManager.uploadingTasks.last())
        TransferManager.clearHistory()
        assertTrue(TransferManager.historyTasks.isEmpty())
    }

    @Test
    fun transferInfoFromAppInfoStartsAtStatusZero() {
        // A fresh TransferInfo is expected to have status 0, with name, package, size and path
        // taken from the AppInfo.
        assertEquals(TransferInfo("B", "pkg.b", 20, "/b.apk", 0), TransferInfo.fromAppInfo(b))
    }
}
