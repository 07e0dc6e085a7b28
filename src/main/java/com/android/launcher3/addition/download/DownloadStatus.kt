package com.android.launcher3.addition.download

/**
 * The states a task's download passes through, from UNDOWNLOAD to INSTALLING or FAILED.
 */
enum class DownloadStatus {
    UNDOWNLOAD,
    DOWNLOADING,
    DOWNLOADED,
    INSTALLING,
    FAILED
}
