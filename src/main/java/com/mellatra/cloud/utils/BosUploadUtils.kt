/*
 * Appends a local file to a BOS object in blocks on a background thread, and reports progress,
 * pause, success and failure to Flutter through a MethodChannel on the main looper. uploadFile
 * turns away a request whose path and instance code match a running task, checks the file, then
 * starts a worker that resumes from the object's current append offset. cancelUpload sets one flag
 * shared by every upload, and each worker reads it before each block and again when it finishes or
 * fails. endTask drops the task key and clears the flag once no task remains, and callers learn
 * the outcome only through channel callbacks.
 */
package com.mellatra.cloud.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.baidubce.BceClientException
import com.baidubce.BceServiceException
import com.baidubce.auth.DefaultBceSessionCredentials
import com.baidubce.internal.RestartableInputStream
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import com.baidubce.services.bos.model.AppendObjectRequest
import com.baidubce.services.bos.model.ObjectMetadata
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean

object BosUploadUtils {
    private const val TAG = "[BosUpload]"
    /**
     * Each append sends at most 512000 bytes, so a 1,200,000-byte file uploaded from offset 0 goes
     * out as blocks of 512000, 512000 and 176000.
     */
    private const val BLOCK_SIZE = 500 * 1024
    /**
     * One flag for all uploads, not one per task, so a stop applies to every running worker at
     * once.
     */
    private val uploadStop = AtomicBoolean(false)
    /**
     * Holds the keys of running uploads; each read or write happens while synchronized on the set
     * itself.
     */
    private val uploadingTasks = mutableSetOf<String>()

    fun uploadFile(filePath: String, instanceCode: String, config: Map<String, Any?>, channel: MethodChannel, id: Int) {
        // The key joins path and instance code, so the same file can be uploading under two
        // different instance codes at once.
        val taskKey = "$filePath:$instanceCode"
        synchronized(uploadingTasks) {
            // This return comes before the try, so the finally below does not run and the key that
            // belongs to the running upload stays in place; the caller gets no channel callback.
            if (uploadingTasks.contains(taskKey)) {
                Log.d(TAG, "任务已在上传中，忽略重复请求: $taskKey")
                return
            }
            Log.d(TAG, "添加上传任务: $taskKey")
            uploadingTasks.add(taskKey)
        }
        // Once the worker runs, it removes the task itself when the upload ends.
        var started = false

        try {
            // Each new start clears the shared flag, which also lifts a stop already requested for
            // any other running upload.
            uploadStop.set(false)

            Log.d(TAG, "开始上传文件")
            Log.d(TAG, "文件路径: $filePath")
            Log.d(TAG, "实例码: $instanceCode")
            Log.d(TAG, "配置信息:")
            Log.d(TAG, "endpoint: ${config["endpoint"]}")
            Log.d(TAG, "bucketName: ${config["bucketName"]}")
            Log.d(TAG, "bosFilePath: ${config["bosFilePath"]}")
            Log.e(TAG, "File not exists or empty11111111")

            val file = File(filePath)
            // A missing file and a zero-length file both end here with uploadFailed.
            if (!file.exists() || file.length() <= 0) {
                Log.e(TAG, "File not exists or empty")
                // Callbacks are posted to the main looper because Flutter expects invokeMethod to
                // be called on the platform main thread.
                Handler(Looper.getMainLooper()).post {
                    channel.invokeMethod("uploadFailed", mapOf(
                        "filePath" to filePath,
                        "instanceCode" to instanceCode,
                        "id" to id,
                        "error" to "File not exists or empty"
                    ))
                }
                return
            }

            Log.e(TAG, "File not exists or empty222222222")
            // Just after the reset above, this can only see a stop that another thread set in the
            // meantime.
            if (uploadStop.get()) {
                Log.d(TAG, "上传被暂停")
                Handler(Looper.getMainLooper()).post {
                    channel.invokeMethod("uploadPaused", mapOf(
                        "filePath" to filePath,
                        "instanceCode" to instanceCode,
                        "id" to id,
                        "result" to "paused"
                    ))
                }
                return
            }

            Log.e(TAG, "File not exists or empty333333333")
            Thread {
                var randomFile: RandomAccessFile? = null
                try {
                    // 初始化 BOS 客户端
                    Log.d(TAG, "Initializing BOS client with endpoint: ${config["endpoint"]}")
                    val bosClientConfiguration = BosClientConfiguration().apply {
                        endpoint = (config["endpoint"] as String).replace("http://", "https://")
                        Log.d(TAG, "Using HTTPS endpoint: $endpoint")
                        // 使用传入的临时密钥参数初始化客户端
                        credentials = DefaultBceSessionCredentials(
                            config["accessKey"] as String,
                            config["secretAccessKey"] as String,
                            config["sessionToken"] as String
                        )
                        // Connect attempts time out after 5 seconds and socket reads after 10
                        // seconds.
                        connectionTimeoutInMillis = 5000
                        socketTimeoutInMillis = 10000
                    }
                    val client = try {
                        BosClient(bosClientConfiguration)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to initialize BOS client: ${e.message}")
                        // The error is logged here and rethrown, so it still reaches the worker's
                        // catch and produces a callback.
                        throw e
                    }
                    Log.d(TAG, "BOS client initialized successfully")

                    randomFile = RandomAccessFile(file, "r")
                    val bucketName = config["bucketName"] as String
                    val objectKey = config["bosFilePath"] as String
                    var nextPos = 0L

                    // 获取真实的偏移量
                    Log.e(TAG, "File not exists or empty4444444444444")
                    // Resumes from the object's append offset, so a file already partly appended
                    // continues where the object ends. Any service error gives 0, while other
                    // exceptions go to the catch.
                    nextPos = try {
                        val objectMetadata = client.getObjectMetadata(bucketName, objectKey)
                        objectMetadata.appendOffset
                    } catch (e: BceServiceException) {
                        0L
                    }
                    Log.e(TAG, "File not exists or empty5555555555555")
                    // 初始化进度
                    val startSize = nextPos
                    // Sends the starting offset before any block, so the UI shows resumed progress
                    // right away.
                    Handler(Looper.getMainLooper()).post {
                        Log.d(TAG, "上传进度回调: $instanceCode, progress: $startSize/${file.length()}")
                        channel.invokeMethod("uploadProgress", mapOf(
                            "filePath" to filePath,
                            "id" to id,
                            "instanceCode" to instanceCode,
                            "currentSize" to startSize,
                            "totalSize" to file.length()
                        ))
                    }
                    Log.d(TAG, "Starting block upload")
                    // 分块上传
                    while (nextPos < file.length()) {
                        if (uploadStop.get()) {
                            break
                        }
                        Log.d(TAG, "Uploading block at position: $nextPos")
                        // With a 1,200,000-byte file and nextPos at 1,024,000, this gives
                        // min(512000, 176000) = 176000.
                        val blockSize = minOf(BLOCK_SIZE.toLong(), file.length() - nextPos).toInt()
                        val bytes = ByteArray(blockSize)
                        randomFile.seek(nextPos)
                        randomFile.read(bytes)

                        // The block at offset 0 is sent with metadata that sets the content type.
                        // Later blocks send nextPos as an explicit offset, so the append continues
                        // at the position the loop has reached.
                        val appendObjectResponse = if (nextPos == 0L) {
                            val objectMetadata = ObjectMetadata().apply {
                                contentType = "application/octet-stream"
                            }
                            client.appendObject(bucketName, objectKey, bytes, objectMetadata)
                        } else {
                            val restartableInputStream = RestartableInputStream.wrap(bytes)
                            val request = AppendObjectRequest(bucketName, objectKey, restartableInputStream)
                                .withOffset(nextPos)
                            client.appendObject(request)
                        }

                        // A null response is turned into an exception so that it takes the same
                        // path as other failures.
                        if (appendObjectResponse == null) {
                            throw BceClientException("Append response is null")
                        }

                        // The next offset comes from the response rather than from nextPos plus
                        // blockSize, so the loop follows what the object actually holds.
                        nextPos = appendObjectResponse.nextAppendOffset.toLong()
                        // The posted report takes this block's offset, not the variable, which
                        // the loop has moved on by the time the main thread runs it.
                        val currentSize = nextPos
                        Handler(Looper.getMainLooper()).post {
                            Log.d(TAG, "上传进度回调: $instanceCode, progress: $currentSize/${file.length()}")
                            channel.invokeMethod("uploadProgress", mapOf(
                                "filePath" to filePath,
                                "id" to id,
                                "instanceCode" to instanceCode,
                                "currentSize" to currentSize,
                                "totalSize" to file.length()
                            ))
                        }
                    }

                    // 上传完成
                    Log.d(TAG, "Upload completed successfully")
                    // A break caused by a stop lands here, so a stopped upload is reported as
                    // paused rather than as a success.
                    if (uploadStop.get()) {
                        Log.d(TAG, "上传被暂停")
                        Handler(Looper.getMainLooper()).post {
                            channel.invokeMethod("uploadPaused", mapOf(
                                "filePath" to filePath,
                                "id" to id,
                                "instanceCode" to instanceCode,
                                "result" to "paused"
                            ))
                        }
                    } else {
                        Log.d(TAG, "上传成功回调: $instanceCode")
                        Handler(Looper.getMainLooper()).post {
                            channel.invokeMethod("uploadSuccess", mapOf(
                                "filePath" to filePath,
                                "id" to id,
                                "instanceCode" to instanceCode,
                                "result" to "success"
                            ))
                        }
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "File not exists or empty666")
                    Log.e(TAG, "上传异常详细信息: ", e)
                    // Any exception raised after a stop, such as a dropped connection, is reported
                    // as paused instead of failed.
                    if (uploadStop.get()) {
                        Log.d(TAG, "上传被暂停")
                        Handler(Looper.getMainLooper()).post {
                            channel.invokeMethod("uploadPaused", mapOf(
                                "filePath" to filePath,
                                "id" to id,
                                "instanceCode" to instanceCode,
                                "result" to "paused"
                            ))
                        }
                    } else {
                        Log.e(TAG, "上传异常详细信息: ", e)
                        Log.e(TAG, "异常类型: ${e.javaClass.name}")
                        Log.e(TAG, "异常消息: ${e.message}")
                        Log.e(TAG, "异常堆栈: ${e.stackTraceToString()}")
                        Handler(Looper.getMainLooper()).post {
                            channel.invokeMethod("uploadFailed", mapOf(
                                "filePath" to filePath,
                                "id" to id,
                                "instanceCode" to instanceCode,
                                "error" to "${e.javaClass.simpleName}: ${e.message}"
                            ))
                        }
                    }
                } finally {
                    // Closing the file and ending the task happen on every exit path, including
                    // success, pause and failure.
                    randomFile?.close()
                    endTask(taskKey)
                }
            }.start()
            // Set only after start() returns, so if start throws, the finally below still ends the
            // task.
            started = true

        } catch (e: Exception) {
            Log.e(TAG, "上传异常详细信息1111: ", e)
            // This catch handles only failures that happen before the worker thread is started;
            // errors inside the worker are handled by its own catch.
            if (uploadStop.get()) {
                Log.d(TAG, "上传被暂停")
                Handler(Looper.getMainLooper()).post {
                    channel.invokeMethod("uploadPaused", mapOf(
                        "filePath" to filePath,
                        "id" to id,
                        "instanceCode" to instanceCode,
                        "result" to "paused"
                    ))
                }
            } else {
                Log.e(TAG, "上传异常详细信息: ", e)
                Log.e(TAG, "异常类型: ${e.javaClass.name}")
                Log.e(TAG, "异常消息: ${e.message}")
                Log.e(TAG, "异常堆栈: ${e.stackTraceToString()}")
                Handler(Looper.getMainLooper()).post {
                    channel.invokeMethod("uploadFailed", mapOf(
                        "filePath" to filePath,
                        "id" to id,
                        "instanceCode" to instanceCode,
                        "error" to "${e.javaClass.simpleName}: ${e.message}"
                    ))
                }
            }
        } finally {
            // On an early return or a failure before the thread starts, the task ends here.
            if (!started) endTask(taskKey)
        }
    }

    /**
     * Removes a task that has ended. The shared flag is cleared by the last upload to end, so
     * that every running upload sees a stop.
     */
    private fun endTask(taskKey: String) {
        synchronized(uploadingTasks) {
            Log.d(TAG, "移除上传任务: $taskKey")
            uploadingTasks.remove(taskKey)
            if (uploadingTasks.isEmpty()) uploadStop.set(false)
        }
    }

    /**
     * Takes no task key, so it stops every running upload. Each worker stops before its next
     * block, and an append already in flight is allowed to complete.
     */
    fun cancelUpload() {
        uploadStop.set(true)
    }
}
