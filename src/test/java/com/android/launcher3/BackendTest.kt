/*
 * Robolectric tests that drive the app's update check and SPool's stored values against the
 * backend at BACKEND, which must be running. The update test counts checks from CheckUpdateUtil's
 * log lines and sees installs through the shadow PackageInstaller's sessions. Between checks it
 * changes the shadow package's version code. The SPool tests write values and read them back. The
 * image-id test re-registers the ROM service with an unknown device code to change what the
 * backend answers.
 */
package com.android.launcher3

import com.android.launcher3.addition.LauncherInitializer
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.android.launcher3.host.RomHostApplication.Companion.awaitAppScope
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The update check and SPool, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    /**
     * Counts CheckUpdateUtil log lines that end in "installed N", one per check that saw version N
     * installed. For example, after two checks at version 1 this returns 2.
     */
    private fun checks(installed: Int) = ShadowLog.getLogsForTag("CheckUpdateUtil").count { it.msg.endsWith("installed $installed") }

    @Test
    fun updateCheckInstallsOnlyANewerVersion() {
        val app = Utils.getApp()
        val installer = app.packageManager.packageInstaller
        waitFor { checks(1) == 1 } // the check the app's start ran: the backend's version is the installed one
        assertTrue(installer.allSessions.isEmpty())

        // Lowering the installed version code to 0 makes the backend's version newer, so the next
        // check commits an install session.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        LauncherInitializer.checkUpdate()
        waitFor { logged("ItemClickHandler", "committed for com.android.launcher3") }
        assertEquals("com.android.launcher3", installer.allSessions.single().appPackageName)

        // Back at version 1, the check logs a second "installed 1" and must add no session.
        // awaitAppScope lets pending work finish before the count is asserted.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 1
        LauncherInitializer.checkUpdate()
        waitFor { checks(1) == 2 }
        awaitAppScope()
        assertEquals(1, installer.allSessions.size)
    }

    @Test
    fun spoolKeepsFlagsAndTasks() {
        SPool.isLocalAppFolderCreated = true
        assertTrue(SPool.isLocalAppFolderCreated)
        assertTrue(SPUtils.getInstance().getBoolean("isLocalAppFolderCreated"))
        SPool.verFileName = "ver_2"
        assertEquals("ver_2", SPool.verFileName)

        val task = ApkTaskVo(appName = "Markor", appPkg = "net.samplewriter.markor", pushTaskId = 7L)
        SPool.getOrSetTaskVo("net.samplewriter.markor", task)
        assertEquals(task, SPool.getOrSetTaskVo("net.samplewriter.markor"))
        // A null package and an unknown package both read back as null rather than a stored task.
        assertNull(SPool.getOrSetTaskVo(null))
        assertNull(SPool.getOrSetTaskVo("com.sample.none"))
    }

    @Test
    fun nowImgIdIsFetchedOnceAndCached() = runBlocking {
        // A blank nowImgId makes getNowImgId ask the backend. A non-blank one is returned as is.
        SPool.nowImgId = ""
        assertEquals("img-20261201", SPool.getNowImgId())
        SPool.nowImgId = "img-cached"
        assertEquals("img-cached", SPool.getNowImgId())

        // the backend knows no image of this pod: the cache stays blank
        registerRom("""{"device": {"code": "pod-unknown"}}""")
        // Clearing the cache after re-registering makes getNowImgId query again with the new
        // device code.
        SPool.nowImgId = ""
        assertEquals("", SPool.getNowImgId())
        assertEquals("", SPool.nowImgId)
    }
}
