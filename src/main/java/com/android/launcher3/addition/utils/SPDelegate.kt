/*
 * Property delegate that reads and writes one SPUtils key, choosing the Boolean or String accessor
 * by type.
 */
package com.android.launcher3.addition.utils

import com.blankj.utilcode.util.SPUtils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean or String property kept in SPUtils under key.
 */
class SPDelegate<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {
    /**
     * The default's runtime type picks the getter; anything that is not a Boolean is read as a
     * String.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Boolean -> SPUtils.getInstance().getBoolean(key, default)
        else -> SPUtils.getInstance().getString(key, default as String)
    } as T

    /**
     * A null value falls to the String branch.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = when (value) {
        is Boolean -> SPUtils.getInstance().put(key, value)
        else -> SPUtils.getInstance().put(key, value as String)
    }
}
