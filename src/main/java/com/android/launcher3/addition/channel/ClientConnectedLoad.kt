package com.android.launcher3.addition.channel

/**
 * The payload of CLIENT_CONNECTED: the real phone that connected.
 */
data class ClientConnectedLoad(val userId: String? = null)
