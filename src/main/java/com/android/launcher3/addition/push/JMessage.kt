/*
 * Generic push message whose data and podId can be set only inside JMessage itself.
 */
package com.android.launcher3.addition.push

open class JMessage<T> {
    var data: T? = null
        private set
    var podId: String? = null
        private set
    /**
     * Uses the runtime class, so a subclass instance reports its own simple name.
     */
    val biz = this::class.java.simpleName
    var pushTaskId: Long? = null
}
