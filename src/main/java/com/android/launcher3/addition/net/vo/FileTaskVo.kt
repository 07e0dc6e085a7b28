/*
 * Tracks one file download: the name and URL stay fixed, while the task ids, progress, status,
 * saved file and install session id change as it runs.
 */
package com.android.launcher3.addition.net.vo

import com.android.launcher3.addition.download.DownloadStatus
import java.io.File

data class FileTaskVo(
    val fileName: String? = null,
    val fileUrl: String? = null,
    // 下载任务id
    var taskId: Int? = null,
    // 推送任务id
    var pushTaskId: Long? = null,
    // 下载进度
    var downloadProgress: Int = 0,
    // 下载状态
    var downloadStatus: DownloadStatus = DownloadStatus.UNDOWNLOAD,
    // 下载完成后的文件路径
    var file: File? = null,
    // install session id
    var installSessionId: String? = null,
)
