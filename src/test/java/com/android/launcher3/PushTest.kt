/*
 * Robolectric tests of pushes that arrive over the socket the app opened at start. push asks the
 * backend's /stub/push endpoint to send a task to the pod and repeats the request until at least
 * one delivery is reported; the tests then wait for the effect. AppInstall pushes are checked on
 * the workspace model and in SPool's stored task. FileTransfer pushes are checked by comparing the
 * saved file with the bytes the backend serves.
 */
package com.android.launcher3

import android.os.Environment
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.download.DownloadStatus
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Pushes from the backend stand-in, over the socket the app's start opened. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private fun push(taskId: Long, biz: String, name: String, pkg: String, url: String) {
        // biz picks the kind of push. pkgName may be empty, as for a file transfer.
        val json = """{"pushTaskId": $taskId, "biz": "$biz",
            "data": {"apkUrl": "$url", "appName": "$name", "appType": 1, "pkgName": "$pkg"}}"""
        // Repeating until delivered is above 0 covers the time before the socket connects. waitFor
        // throws after its default 15 seconds.
        waitFor { org.json.JSONObject(backend("/stub/push?podCode=pod-0001", json)).getInt("delivered") > 0 }
    }

    @Test
    fun appInstallAddsAPromiseIconOrInstalls() {
        val model = emptyWorkspace()
        push(1L, "AppInstall", "Momo", "io.github.sampledev.mahoshojo", "$BACKEND/files/momo.apk")
        // A package with no workspace icon gets one promise icon instead of a download.
        waitFor { model.sBgDataModel.workspaceItems.isNotEmpty() }
        val promise = model.sBgDataModel.workspaceItems.single() as WorkspaceItemInfo
        assertEquals("io.github.sampledev.mahoshojo", promise.packageName)
        assertTrue(promise.isPromise)

        // a package with an icon: its APK is downloaded and an install session committed
        addAppIcon(model, "com.reqable.android")
        push(2L, "AppInstall", "Reqable", "com.reqable.android", "$BACKEND/files/reqable.apk")
        // The stored task reaches INSTALLING after its download. The file length is then compared
        // with the expected byte count, and a session for the package must exist.
        waitFor { SPool.getOrSetTaskVo("com.reqable.android")?.downloadStatus == DownloadStatus.INSTALLING }
        val task = SPool.getOrSetTaskVo("com.reqable.android")!!
        assertEquals(2L, task.pushTaskId)
        assertEquals(65536L, task.apkFile?.length())
        assertTrue(Utils.getApp().packageManager.packageInstaller.allSessions.any { it.appPackageName == "com.reqable.android" })

        // an unreachable URL ends the task failed
        addAppIcon(model, "com.samplemaker.deviceinfo")
        push(3L, "AppInstall", "Device Info", "com.samplemaker.deviceinfo", "http://127.0.0.1:9/deviceinfo.apk")
        waitFor { SPool.getOrSetTaskVo("com.samplemaker.deviceinfo")?.downloadStatus == DownloadStatus.FAILED }
    }

    @Test
    fun fileTransferLeavesTheWholeFileInDownloads() {
        push(4L, "FileTransfer", "notes.bin", "", "$BACKEND/files/notes.bin")
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.bin")
        waitFor { file.exists() }
        // The expected bytes are fetched from the same URL, so the comparison holds whatever the
        // served file contains.
        val expected = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("$BACKEND/files/notes.bin").build())
            .execute().use { it.body()!!.bytes() }
        assertArrayEquals(expected, file.readBytes())
    }
}
