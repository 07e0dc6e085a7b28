/*
 * Holds the same app fields as AppInstall, except that every field, apkUrl included, may be null.
 */
package com.android.launcher3.addition.push

data class FileTransfer(
        val apkUrl: String?, val appName: String?, val appType: Int?, val pkgName: String?, val iconUrl: String?
)
