/*
 * Shows two collapsible lists of transfer tasks, ongoing uploads and finished history, each backed
 * by its own TransferAdapter filled from TransferManager. onCreate binds views, attaches handlers
 * and then loads data, an order needed because the lateinit view fields must be set before any
 * handler or loadData touches them. An edit toggle puts both adapters into edit mode and shows the
 * delete bar. Deleting asks for confirmation, sends each list's selection to its TransferManager
 * call and reloads both lists.
 */
package com.mellatra.cloud.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellatra.cloud.R
import com.mellatra.cloud.manager.TransferManager

class TransferListActivity : AppCompatActivity() {

    private lateinit var tvEdit: TextView
    private lateinit var rvUploading: RecyclerView
    private lateinit var rvHistory: RecyclerView
    
    // 折叠相关视图
    private lateinit var layoutUploading: View
    private lateinit var layoutHistory: View
    private lateinit var ivUploadingArrow: ImageView
    private lateinit var ivHistoryArrow: ImageView
    private lateinit var tvUploadingCount: TextView
    private lateinit var tvHistoryCount: TextView

    private lateinit var layoutDelete: View
    private lateinit var tvSelectedCount: TextView
    private lateinit var tvDelete: View

    private var isEditMode = false
    
    // 折叠状态
    private var isUploadingExpanded = true
    private var isHistoryExpanded = true
    
    // 适配器
    private val uploadingAdapter = TransferAdapter(mutableListOf(), isUploadingList = true)
    private val historyAdapter = TransferAdapter(mutableListOf(), isUploadingList = false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_list)

        initViews()
        setupListeners()
        loadData()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        tvEdit = findViewById(R.id.tvEdit)
        rvUploading = findViewById(R.id.rvUploading)
        rvHistory = findViewById(R.id.rvHistory)
        
        layoutUploading = findViewById(R.id.layoutUploading)
        layoutHistory = findViewById(R.id.layoutHistory)
        ivUploadingArrow = findViewById(R.id.ivUploadingArrow)
        ivHistoryArrow = findViewById(R.id.ivHistoryArrow)
        tvUploadingCount = findViewById(R.id.tvUploadingCount)
        tvHistoryCount = findViewById(R.id.tvHistoryCount)
        
        layoutDelete = findViewById(R.id.layoutDelete)
        tvSelectedCount = findViewById(R.id.tvSelectedCount)
        tvDelete = findViewById(R.id.tvDelete)

        rvUploading.layoutManager = LinearLayoutManager(this)
        rvUploading.adapter = uploadingAdapter

        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
    }

    private fun setupListeners() {
        // Each tap flips edit mode and pushes the same value to both adapters, so the two lists
        // enter and leave selection together.
        tvEdit.setOnClickListener {
            isEditMode = !isEditMode
            tvEdit.text = if (isEditMode) "取消" else "编辑"
            layoutDelete.visibility = if (isEditMode) View.VISIBLE else View.GONE
            
            uploadingAdapter.editMode = isEditMode
            historyAdapter.editMode = isEditMode
            
            updateSelectedCount()
        }

        tvDelete.setOnClickListener {
            showDeleteConfirmDialog()
        }

        layoutUploading.setOnClickListener {
            isUploadingExpanded = !isUploadingExpanded
            updateExpandState()
        }
        
        layoutHistory.setOnClickListener {
            isHistoryExpanded = !isHistoryExpanded
            updateExpandState()
        }
    }
    
    /**
     * Both collapse flags are applied together, so either header's click also re-applies the other
     * section's state; an expanded section shows its list with the arrow turned 180 degrees, a
     * collapsed one hides it with GONE and resets the arrow to 0.
     */
    private fun updateExpandState() {
        rvUploading.visibility = if (isUploadingExpanded) View.VISIBLE else View.GONE
        rvHistory.visibility = if (isHistoryExpanded) View.VISIBLE else View.GONE
        ivUploadingArrow.rotation = if (isUploadingExpanded) 180f else 0f
        ivHistoryArrow.rotation = if (isHistoryExpanded) 180f else 0f
    }

    /**
     * Runs on open and after every delete; each header shows its list size in parentheses, for
     * example three uploads give (3).
     */
    private fun loadData() {
        val uploadingTasks = TransferManager.uploadingTasks
        val historyTasks = TransferManager.historyTasks
        
        uploadingAdapter.updateData(uploadingTasks)
        historyAdapter.updateData(historyTasks)
        
        tvUploadingCount.text = "(${uploadingTasks.size})"
        tvHistoryCount.text = "(${historyTasks.size})"
    }

    private fun showDeleteConfirmDialog() {
        // 检查是否有选中项
        val selectedUploading = uploadingAdapter.getSelectedItems()
        val selectedHistory = historyAdapter.getSelectedItems()
        
        // With nothing selected in either list, a toast is shown and no dialog opens.
        if (selectedUploading.isEmpty() && selectedHistory.isEmpty()) {
            Toast.makeText(this, "请选择要删除的任务", Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(this)
            .setTitle("删除确认")
            .setMessage("是否删除所选择的任务？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                deleteSelectedTasks()
            }
            .show()
    }
    
    /**
     * Selections are read again here, so they reflect the adapters at the moment of confirmation.
     */
    private fun deleteSelectedTasks() {
        val selectedUploading = uploadingAdapter.getSelectedItems()
        val selectedHistory = historyAdapter.getSelectedItems()
        
        // 调用 TransferManager 批量删除
        TransferManager.deleteTasks(selectedUploading)
        TransferManager.deleteHistoryTasks(selectedHistory)
        
        // 刷新数据
        loadData()
        updateSelectedCount()
    }

    /**
     * Sums both adapters' selections, e.g. 2 uploads and 1 history task give 已选择3; outside edit
     * mode the label is left as it is.
     */
    fun updateSelectedCount() {
        if (!isEditMode) return
        val count = uploadingAdapter.getSelectedItems().size + historyAdapter.getSelectedItems().size
        tvSelectedCount.text = "已选择$count"
    }
}
