/*
 * Binds transfer tasks to rows and keeps the set of selected task ids for edit mode. The list
 * passed in is owned and refilled by updateData, which also drops selections whose task is gone;
 * leaving edit mode clears every selection. A row tap toggles its id, sets its checkbox and, when
 * the row's context is a TransferListActivity, asks it to refresh the count.
 */
package com.mellatra.cloud.ui

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mellatra.cloud.databinding.ItemTransferTaskBinding
import com.mellatra.cloud.model.TaskStatus
import com.mellatra.cloud.model.TransferTask

/**
 * Rows of one task list of [TransferListActivity]. In edit mode a tap selects or clears a row and
 * the activity's selection count follows.
 */
class TransferAdapter(
    private val tasks: MutableList<TransferTask>,
    private val isUploadingList: Boolean
) : RecyclerView.Adapter<TransferAdapter.ViewHolder>() {

    /**
     * Ids rather than positions, so a selection follows its task when the list is refilled in
     * another order.
     */
    private val selectedIds = mutableSetOf<String>()

    var editMode = false
        set(value) {
            field = value
            // Every change of mode rebinds all rows so checkboxes and action buttons swap
            // visibility.
            if (!value) selectedIds.clear()
            notifyDataSetChanged()
        }

    fun updateData(newTasks: List<TransferTask>) {
        // Copied first because newTasks may be the same list as tasks: clearing would empty it
        // before addAll, leaving no rows.
        val copy = newTasks.toList()
        tasks.clear()
        tasks.addAll(copy)
        // E.g. selected {a, b} with new tasks [b, c] leaves {b}.
        selectedIds.retainAll(copy.map { it.id }.toSet())
        notifyDataSetChanged()
    }

    /**
     * The ids of the selected tasks.
     */
    fun getSelectedItems(): List<String> = tasks.filter { it.id in selectedIds }.map { it.id }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemTransferTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = tasks[position]
        val binding = holder.binding
        val context = binding.root.context
        binding.tvName.text = task.appName
        binding.ivIcon.setImageDrawable(task.appIcon)
        binding.tvFileSize.text = Formatter.formatFileSize(context, task.fileSize)
        // Progress is shown only in the uploading list.
        binding.layoutProgress.visibility = if (isUploadingList) View.VISIBLE else View.GONE
        binding.progressBar.progress = task.progress
        binding.tvProgress.text = "${task.progress}%"
        binding.tvStatus.text = when (task.status) {
            TaskStatus.UPLOADING -> "上传中"
            TaskStatus.PAUSED -> "已暂停"
            TaskStatus.COMPLETED -> "已完成"
            TaskStatus.FAILED -> "上传失败"
        }
        binding.checkbox.visibility = if (editMode) View.VISIBLE else View.GONE
        binding.layoutActions.visibility = if (editMode) View.GONE else View.VISIBLE
        binding.checkbox.isChecked = task.id in selectedIds
        binding.root.setOnClickListener {
            if (!editMode) return@setOnClickListener
            // remove returns false when the id was absent, so one tap selects the row and the next
            // clears it.
            if (!selectedIds.remove(task.id)) selectedIds.add(task.id)
            binding.checkbox.isChecked = task.id in selectedIds
            (context as? TransferListActivity)?.updateSelectedCount()
        }
    }

    override fun getItemCount(): Int = tasks.size

    class ViewHolder(val binding: ItemTransferTaskBinding) : RecyclerView.ViewHolder(binding.root)
}
