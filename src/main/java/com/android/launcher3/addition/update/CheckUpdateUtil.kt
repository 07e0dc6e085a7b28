/*
 * Compares the backend's latest launcher version with the installed one. When the backend's is
 * newer, it starts the download and install of this app's own package through ItemClickHandler.
 */
package com.android.launcher3.addition.update

import android.util.Log
import com.android.launcher3.addition.net.httpCall
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.android.launcher3.addition.utils.PodUtils
import com.android.launcher3.touch.ItemClickHandler
import com.blankj.utilcode.util.AppUtils

object CheckUpdateUtil {
    private const val TAG = "CheckUpdateUtil"

    /**
     * Downloads and installs the launcher's latest version when the backend has a newer one.
     */
    suspend fun checkUpdate() {
        // A failed call has null data, so nothing happens.
        val latest = httpCall { getLatestVersion(PodUtils.podCode) }.data ?: return
        Log.i(TAG, "latest version ${latest.versionCode}, installed ${AppUtils.getAppVersionCode()}")
        // A missing versionCode defaults to 0 and never wins; a backend version of 43 against an
        // installed 42 starts the download.
        if (latest.versionCode > AppUtils.getAppVersionCode()) {
            ItemClickHandler.startDownload(
                ApkTaskVo(
                    appName = AppUtils.getAppName(),
                    appPkg = AppUtils.getAppPackageName(),
                    appType = ApkTaskVo.AppType.AUTO_INSTALL.value,
                    apkUrl = latest.apkUrl
                )
            )
        }
    }
}
