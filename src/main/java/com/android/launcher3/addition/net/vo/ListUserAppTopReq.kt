package com.android.launcher3.addition.net.vo

/**
 * Asks for the top apps among the real phone's packages, one page at a time.
 */
data class ListUserAppTopReq(val podCode: String, val apps: List<String>, val page: Int, val size: Int)
