/*
 * Registers, once, a receiver for package installs and reports each install that matches a pushed
 * task. The task is looked up in SPool by the installed package, and only a task with a pushTaskId
 * leads to a report call.
 */
package com.android.launcher3.addition.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.net.httpCall
import com.android.launcher3.addition.net.vo.ReportTaskReq
import com.android.launcher3.addition.utils.AppScope
import com.android.launcher3.addition.utils.PodUtils
import com.android.launcher3.addition.utils.launchSafe
import com.blankj.utilcode.util.Utils

/**
 * Reports pushed tasks' results to the backend.
 */
object Reporter {
    private const val TAG = "Reporter"

    /**
     * Reports a pushed task as installed when its package is installed.
     */
    fun initialize() {
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }
        Utils.getApp().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val pkg = intent.data?.schemeSpecificPart
                val pushTaskId = SPool.getOrSetTaskVo(pkg)?.pushTaskId ?: return
                AppScope.launchSafe {
                    // httpCall never throws, so a failed report shows only as isOk being false in
                    // the log.
                    val resp = httpCall { reportTask(ReportTaskReq(PodUtils.podCode, pushTaskId, pkg!!, "INSTALLED")) }
                    Log.i(TAG, "report task $pushTaskId of $pkg installed: ${resp.isOk}")
                }
            }
        }, filter)
    }
}
