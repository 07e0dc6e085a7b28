/*
 * Captures the List<TestTaskVo> type so Gson can deserialize the whole task array.
 */
package com.android.launcher3.addition

import com.google.gson.reflect.TypeToken

class TestTaskListTypeToken : TypeToken<List<TestTaskVo>>()
