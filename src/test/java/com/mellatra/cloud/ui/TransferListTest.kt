/*
 * Checks TransferListActivity against tasks put straight into TransferManager. It covers the two
 * section counts, collapsing the uploading section, edit mode, and deleting selected tasks from
 * both lists through a confirmation dialog. TransferManager is shared, so tearDown empties both of
 * its lists after each test.
 */
package com.mellatra.cloud.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.mellatra.cloud.R
import com.mellatra.cloud.latestToast
import com.mellatra.cloud.manager.TransferManager
import com.mellatra.cloud.model.AppInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TransferListTest {

    private fun app(name: String) = AppInfo(name, "pkg.$name", null, 1024, "/apks/$name.apk", false, "1.0")

    @After
    fun tearDown() {
        TransferManager.deleteTasks(TransferManager.uploadingTasks.map { it.id })
        TransferManager.clearHistory()
    }

    @Test
    fun listsCollapsesSelectsAndDeletes() {
        TransferManager.addUploadTasks(setOf(app("a"), app("b"), app("c")))
        TransferManager.moveToHistory(TransferManager.uploadingTasks.first())
        val activity = Robolectric.buildActivity(TransferListActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val uploading = activity.findViewById<RecyclerView>(R.id.rvUploading)
        // Three tasks are added and one is moved to history, which leaves counts of 2 uploading
        // and 1 in history.
        assertEquals(listOf("(2)", "(1)"), listOf(text(R.id.tvUploadingCount), text(R.id.tvHistoryCount)))

        // The first click hides the uploading list and turns its arrow to 0 degrees. The second
        // click shows the list again and turns the arrow to 180.
        activity.findViewById<View>(R.id.layoutUploading).performClick()
        assertEquals(View.GONE, uploading.visibility)
        assertEquals(0f, activity.findViewById<View>(R.id.ivUploadingArrow).rotation)
        activity.findViewById<View>(R.id.layoutUploading).performClick()
        assertEquals(180f, activity.findViewById<View>(R.id.ivUploadingArrow).rotation)

        activity.findViewById<View>(R.id.tvEdit).performClick()
        assertEquals("取消", text(R.id.tvEdit))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutDelete).visibility)
        activity.findViewById<View>(R.id.tvDelete).performClick()
        assertEquals("请选择要删除的任务", latestToast())

        // A RecyclerView has no child rows until it is laid out, so pending posts are run and each
        // list is measured and laid out before its first row is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        uploading.measure(0, 0)
        uploading.layout(0, 0, 1000, 1000)
        uploading.getChildAt(0).performClick()
        activity.findViewById<RecyclerView>(R.id.rvHistory).apply { measure(0, 0); layout(0, 0, 1000, 1000) }.getChildAt(0).performClick()
        // One row is selected from each list, so the selection label ends in 2.
        assertEquals("已选择2", text(R.id.tvSelectedCount))

        activity.findViewById<View>(R.id.tvDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so anything the confirm handler posted has run before the lists
        // and labels are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting one task from each list leaves 2 - 1 = 1 uploading task and 1 - 1 = 0 history
        // tasks. The labels and the selection count follow.
        assertEquals(listOf(1, 0), listOf(TransferManager.uploadingTasks.size, TransferManager.historyTasks.size))
        assertEquals(listOf("(1)", "(0)", "已选择0"), listOf(text(R.id.tvUploadingCount), text(R.id.tvHistoryCount), text(R.id.tvSelectedCount)))
    }
}
