package com.android.launcher3.addition.channel

/**
 * A message from the real phone: its type, and its payload as a JSON string.
 */
data class CMessageVo(val type: CMessageType, val payload: String?)
