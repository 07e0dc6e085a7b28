package com.android.launcher3.addition.net.vo

/**
 * A pushed task's result for the backend.
 */
data class ReportTaskReq(val podCode: String, val pushTaskId: Long, val pkgName: String, val status: String)
