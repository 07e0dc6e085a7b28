package com.android.launcher3.addition.net.vo

/**
 * The launcher's latest version on the backend.
 */
data class LatestVersionVo(val versionCode: Int = 0, val versionName: String? = null, val apkUrl: String? = null)
