package com.android.launcher3.addition.net

/**
 * The backend's answer. A call that failed has no code, so isOk is false and data is null.
 */
data class BaseResp<T>(
    val code: Int? = null,
    val msg: String? = null,
    val data: T? = null
) {
    val isOk: Boolean
        get() = code == 200
}
