package com.android.launcher3.addition.utils

import com.android.server.dexguard.IDexGuardClient

/**
 * The pod's code: the ROM's device code, or "" while the ROM does not tell it.
 */
object PodUtils {
    val podCode: String
        @JvmName("podCode") get() = getPodCode()

    fun getPodCode(): String = IDexGuardClient.getDeviceCode() ?: ""
}
