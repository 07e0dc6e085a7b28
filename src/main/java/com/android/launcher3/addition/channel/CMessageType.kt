package com.android.launcher3.addition.channel

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The types of the real phone's messages, each with the type its payload parses to.
 */
enum class CMessageType(val classType: Type) {
    CLIENT_CONNECTED(ClientConnectedLoad::class.java),
    GET_REAL_PHONE_APPS(object : TypeToken<List<String>>() {}.type)
}
