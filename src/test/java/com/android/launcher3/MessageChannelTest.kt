/*
 * Robolectric tests that feed JSON messages straight into MessageHandlerImpl.onReceivedMessage,
 * then read the launcher model's workspace for the folder that GET_REAL_PHONE_APPS should build.
 * Each test starts from an emptied workspace with SPool's folder-created and folder-creating flags
 * cleared, so one test's folder cannot affect another. receive waits on awaitAppScope so the
 * handler's background work has finished before assertions read the model.
 */
package com.android.launcher3

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.channel.MessageHandlerImpl
import com.android.launcher3.host.RomHostApplication.Companion.awaitAppScope
import com.blankj.utilcode.util.Utils
import com.bytedance.vemsgchannel.api.VeMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The real phone's messages through MessageHandlerImpl. */
@RunWith(RobolectricTestRunner::class)
class MessageChannelTest {
    private lateinit var model: LauncherModel

    @Before
    fun freshWorkspace() {
        model = emptyWorkspace()
        SPool.isLocalAppFolderCreated = false
        SPool.isLocalAppFolderCreating = false
    }

    private fun receive(type: String, payload: String) {
        // The payload is JSON itself but travels as a quoted string, so JSONObject.quote escapes
        // it. For example, [] becomes "[]".
        val json = """{"type": "$type", "payload": ${org.json.JSONObject.quote(payload)}}"""
        MessageHandlerImpl.onReceivedMessage("user-1", VeMessage(json))
        awaitAppScope()
    }

    private fun folders() = model.sBgDataModel.workspaceItems.filterIsInstance<FolderInfo>()

    @Test
    fun realPhoneAppsMakeOneFolderOfPromiseIcons() {
        // Of the three listed packages, one is installed and one already has a workspace icon.
        // Only the remaining package is expected in the folder, and as a promise icon.
        shadowOf(Utils.getApp().packageManager).installPackage(PackageInfo().apply {
            packageName = "io.github.sampledev.mahoshojo"
            applicationInfo = ApplicationInfo().apply { packageName = "io.github.sampledev.mahoshojo" }
        })
        addAppIcon(model, "com.samplemaker.deviceinfo")
        val apps = """["com.reqable.android", "io.github.sampledev.mahoshojo", "com.samplemaker.deviceinfo"]"""
        receive("GET_REAL_PHONE_APPS", apps)
        val folder = folders().single()
        assertEquals("常用应用", folder.title)
        assertEquals(listOf("com.reqable.android"), folder.contents.map { it.packageName })
        assertTrue(folder.contents.single().isPromise)
        assertTrue(SPool.isLocalAppFolderCreated)

        // A second identical message must not add another folder.
        receive("GET_REAL_PHONE_APPS", apps)
        assertEquals(1, folders().size)
    }

    @Test
    fun otherMessagesMakeNoFolder() {
        // An empty app list and a non-app message both leave the workspace and the folder-created
        // flag untouched, and neither logs a coroutine failure.
        receive("GET_REAL_PHONE_APPS", "[]")
        receive("CLIENT_CONNECTED", """{"userId": "user-1"}""")
        assertTrue(folders().isEmpty())
        assertFalse(SPool.isLocalAppFolderCreated)
        assertFalse(logged("launchSafe", "coroutine failed"))

        // These callbacks are checked only through the lines they log.
        MessageHandlerImpl.onFailed(3, "offline")
        MessageHandlerImpl.onSendResult(0, "m-1")
        MessageHandlerImpl.onConnectionStateChanged(2)
        listOf("onFailed: 3, offline", "onSendResult: 0, m-1", "onConnectionStateChanged: 2").forEach {
            assertTrue(logged("MessageHandlerImpl", it))
        }
    }
}
