/*
 * Robolectric tests of the debug activity's buttons, RemovePromiseAppTask and AppFilter, each on a
 * workspace emptied by emptyWorkspace. The buttons are clicked on an activity that Robolectric
 * builds and sets up, and the tests then read sBgDataModel's items. Batch install also waits on
 * awaitAppScope and then on the download task's status.
 */
package com.android.launcher3

import android.content.ComponentName
import android.widget.Button
import com.android.launcher3.addition.RemovePromiseAppTask
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.TestFloatActivity
import com.android.launcher3.addition.download.DownloadStatus
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.android.launcher3.host.RomHostApplication.Companion.awaitAppScope
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The debug screen, RemovePromiseAppTask and AppFilter on the launcher's workspace model. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceTest {

    /**
     * setup runs the activity through its creation and resume so its buttons exist and can be
     * clicked.
     */
    private fun debugScreen() = Robolectric.buildActivity(TestFloatActivity::class.java).setup().get()

    @Test
    fun addPutsAFreshPromiseIconPerClick() {
        val model = emptyWorkspace()
        val add = debugScreen().findViewById<Button>(R.id.btn_add)
        add.performClick()
        add.performClick()
        val items = model.sBgDataModel.workspaceItems.map { it as WorkspaceItemInfo }
        // Two clicks must give two distinct ids, so each click adds a new item rather than reusing
        // one.
        assertEquals(2, items.map { it.id }.distinct().size)
        items.forEach {
            assertEquals("com.hortor.games.xyzwzz", it.packageName)
            assertEquals("预安装应用", it.title)
            assertTrue(it.isPromise)
            assertNotNull(it.iconBitmap)
        }
    }

    @Test
    fun batchInstallRunsTheEightSampleTasks() {
        val model = emptyWorkspace()
        val icon = addAppIcon(model, "com.reqable.android")
        debugScreen().findViewById<Button>(R.id.btn_batch_install).performClick()
        awaitAppScope()

        // seven packages without an icon get a promise icon each
        val promises = model.sBgDataModel.workspaceItems.filterIsInstance<WorkspaceItemInfo>().filter { it !== icon }
        // Excluding the prebuilt icon by identity leaves only the items the batch added.
        assertEquals(7, promises.size)
        assertTrue(promises.all { it.isPromise && it.apkTaskVo?.pushTaskId != null })
        assertEquals("Momo", promises.first { it.packageName == "io.github.sampledev.mahoshojo" }.title)

        // the package with an icon gets the task and a download, which ends failed: no host serves it
        assertEquals(10, icon.status)
        assertEquals(1000033597L, icon.apkTaskVo?.pushTaskId)
        // the stored copy is written just after the icon's task, so both are awaited
        waitFor {
            icon.apkTaskVo?.downloadStatus == DownloadStatus.FAILED &&
                SPool.getOrSetTaskVo("com.reqable.android")?.downloadStatus == DownloadStatus.FAILED
        }
    }

    @Test
    fun removePromiseAppTaskRemovesOnlyThatPromiseIcon() {
        val model = emptyWorkspace()
        val installed = addAppIcon(model, "com.sample.installed")
        // Items with status 2 are removed below, while the one left at addAppIcon's status 8 is
        // kept.
        val promise = addAppIcon(model, "com.sample.promise").apply { status = 2 }
        val folder = FolderInfo().apply {
            setTitle("folder")
            add(WorkspaceItemInfo().apply { packageName = "com.sample.inner"; status = 2 }, false)
        }
        model.addAndBindAddedWorkspaceItems(listOf(android.util.Pair(folder, null)))

        // Neither a null item nor an installed icon removes anything. The size check right after
        // shows the queued tasks have already run.
        model.enqueueModelUpdateTask(RemovePromiseAppTask(null))
        model.enqueueModelUpdateTask(RemovePromiseAppTask(installed))
        assertEquals(3, model.sBgDataModel.workspaceItems.size)

        model.enqueueModelUpdateTask(RemovePromiseAppTask(promise))
        // A promise icon inside a folder is removed from the folder's contents, and the folder
        // itself stays on the workspace.
        model.enqueueModelUpdateTask(RemovePromiseAppTask(folder.contents[0]))
        assertEquals(listOf<ItemInfo>(installed, folder), model.sBgDataModel.workspaceItems)
        assertTrue(folder.contents.isEmpty())
    }

    @Test
    fun appFilterHidesTheLauncherAndGoogleServices() {
        // Each listed package must be hidden, with its name as the assertion message, while
        // another package stays visible.
        val filter = AppFilter.newInstance(Utils.getApp())
        listOf("com.android.launcher3", "com.android.launcher", "com.google.android.gsf", "com.google.android.gms").forEach {
            assertFalse(it, filter.shouldShowApp(ComponentName(it, "$it.Main")))
        }
        assertTrue(filter.shouldShowApp(ComponentName("com.android.vending", "com.android.vending.Main")))
    }
}
