/*
 * Body of uploadJiguangPush; registrationId and alias may be null.
 */
package com.android.launcher3.addition.net.vo

data class UploadJiguangPushReq(
    val podCode: String,
    val registrationId: String?,
    val alias: String?,
    val versionCode: Int,
    val imgId: String
)
