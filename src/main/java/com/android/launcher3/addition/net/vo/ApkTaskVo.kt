/*
 * Holds one app download task: fixed app details and APK URL, plus task ids, progress, status and
 * the finished file, which are vars so download code can update them in place.
 */
package com.android.launcher3.addition.net.vo

import android.graphics.Bitmap
import com.android.launcher3.addition.download.DownloadStatus
import java.io.File

/**
 * appType is a raw nullable Int rather than AppType, so it can hold values the enum lacks; compare
 * it with AppType.value.
 */
data class ApkTaskVo(
    val appName: String? = "",
    val appPkg: String? = "",
    val appIcon: String? = "",
    val appType: Int? = 0,
    val apkUrl: String? = null,
    // 下载任务id
    var taskId: Int? = null,
    // 推送任务id
    var pushTaskId: Long? = null,
    // 下载进度
    var downloadProgress: Int = 0,
    // 下载状态
    var downloadStatus: DownloadStatus = DownloadStatus.UNDOWNLOAD,
    // 下载完成后的文件路径
    var apkFile: File? = null,
    // 不参与序列化，用于保存该应用的图标
    @Transient
    var iconBitmap: Bitmap? = null
) {
    /**
     * AUTO_INSTALL uses -1, apart from the positive values 1 to 5.
     */
    enum class AppType(val value: Int) {
        /**
         * 自动安装专用
         */
        AUTO_INSTALL(-1),

        /**
         * 应用
         */
        APP(1),

        /**
         * 游戏
         */
        GAME(2),

        /**
         * 工具
         */
        TOOL(3),

        /**
         * 文件
         */
        FILE(4),

        /**
         * xapk兑现类型app
         */
        XAPK_PROMISE(5)
    }
}
