/*
 * Holds an app's name, package, icon and type, with a required non-null APK URL.
 */
package com.android.launcher3.addition.push

data class AppInstall(val appName: String?, val pkgName: String?, val iconUrl: String?, val apkUrl: String, val appType: Int?)
