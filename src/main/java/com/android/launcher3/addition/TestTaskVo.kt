/*
 * Holds one install task as parsed from JSON. Every field is nullable and defaults to null, so a
 * key may be missing.
 */
package com.android.launcher3.addition

data class TestTaskVo(
    val pushTaskId: Long? = null,
    val biz: String? = null,
    val data: Data? = null
) {
    data class Data(
        val apkUrl: String? = null,
        val appName: String? = null,
        val appType: Int? = null,
        val pkgName: String? = null,
        val iconUrl: String? = null
    )
}
