/*
 * Response listing a pod's current, latest, google and custom images, plus its image type.
 */
package com.android.launcher3.addition.net.vo

data class GetImgByPodIdResp(
    val nowImg: String? = null,
    val latestImg: String? = null,
    val googleImg: String? = null,
    val customImg: String? = null,
    val imgType: String? = null
)
