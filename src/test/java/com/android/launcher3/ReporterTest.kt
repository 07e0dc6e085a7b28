/*
 * Checks that a package-added broadcast reports a stored SPool task to the backend only when the
 * task carries a pushTaskId. The backend's /stub/reports lists what it received.
 */
package com.android.launcher3

import android.content.Intent
import android.net.Uri
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.blankj.utilcode.util.Utils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reporter that the app's start registers. */
@RunWith(RobolectricTestRunner::class)
class ReporterTest {

    @Test
    fun anInstalledPushedTaskIsReported() {
        // The current time keeps the id distinct across runs, so a report left by an earlier run
        // cannot satisfy the wait.
        val pushTaskId = System.currentTimeMillis()
        SPool.getOrSetTaskVo("com.sample.reported", ApkTaskVo(appPkg = "com.sample.reported", pushTaskId = pushTaskId))
        SPool.getOrSetTaskVo("com.sample.unpushed", ApkTaskVo(appPkg = "com.sample.unpushed"))
        listOf("com.sample.unpushed", "com.sample.reported").forEach {
            Utils.getApp().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$it")))
        }
        waitFor { "\"pushTaskId\":$pushTaskId" in backend("/stub/reports") }
        check("com.sample.unpushed" !in backend("/stub/reports"))
    }
}
