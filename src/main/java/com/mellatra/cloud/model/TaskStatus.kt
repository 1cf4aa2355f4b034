/*
 * Lists the four states a transfer task can be in; new tasks start as UPLOADING.
 */
package com.mellatra.cloud.model

enum class TaskStatus {
    UPLOADING,
    PAUSED,
    COMPLETED,
    FAILED
}
