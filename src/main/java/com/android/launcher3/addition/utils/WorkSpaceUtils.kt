package com.android.launcher3.addition.utils

import android.util.Pair
import com.android.launcher3.FolderInfo
import com.android.launcher3.ItemInfo
import com.android.launcher3.LauncherAppState
import com.android.launcher3.PromiseAppInfo
import com.android.launcher3.R
import com.android.launcher3.WorkspaceItemInfo
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.android.launcher3.compat.PackageInstallerCompat
import com.android.launcher3.touch.ItemClickHandler
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils

object WorkSpaceUtils {

    /**
     * The workspace items, those inside folders included, that stand for the package.
     */
    fun findWorkspaceItems(pkg: String?): List<WorkspaceItemInfo> =
        LauncherAppState.getInstance(Utils.getApp()).model.sBgDataModel.workspaceItems
            .flatMap { if (it is FolderInfo) it.contents else listOf(it) }
            .filterIsInstance<WorkspaceItemInfo>()
            .filter { it.packageName == pkg }

    fun findWorkspaceItem(pkg: String?): WorkspaceItemInfo? = findWorkspaceItems(pkg).firstOrNull()

    /**
     * A promise workspace item for the task, or null for a task without a package.
     */
    fun createPromiseApp(apkTaskVo: ApkTaskVo): WorkspaceItemInfo? {
        if (apkTaskVo.appPkg.isNullOrEmpty()) return null
        val appInfo = PromiseAppInfo(PackageInstallerCompat.PackageInstallInfo(apkTaskVo.appPkg, 1, 0))
        appInfo.title = apkTaskVo.appName
        appInfo.iconBitmap = apkTaskVo.iconBitmap ?: ImageUtils.getBitmap(R.drawable.ic_widget)
        return appInfo.makeWorkspaceItem().also { it.apkTaskVo = apkTaskVo }
    }

    /**
     * Gives an install task to the package's icons on the workspace and downloads it, or adds a
     * promise icon for it when the package has none.
     */
    fun installTask(apkTask: ApkTaskVo) {
        // If the package already has workspace icons, they get the task and a
        // download. Otherwise a new promise icon is added.
        val items = findWorkspaceItems(apkTask.appPkg)
        if(items.isNotEmpty()){
            items.forEach { itemInfo ->
                itemInfo.apkTaskVo = apkTask
                // Sets the promise bit and keeps the rest, e.g. status 8 becomes 10.
                itemInfo.status = itemInfo.status or WorkspaceItemInfo.FLAG_PROMISE
                val appState = LauncherAppState.getInstance(Utils.getApp())
                appState.model.updateAndBindWorkspaceItem {
                    itemInfo
                }

                // Called once per matching item, so a package with two icons starts
                // two downloads of the same task.
                ItemClickHandler.startDownload(apkTask)
            }
        }else{
            // The result is nullable, and the bit change below applies only when an
            // item comes back.
            val itemInfo = createPromiseApp(apkTask)

            itemInfo?.let {
                // Clears only the 8 bit, e.g. status 10 becomes 2.
                it.status = it.status and 8.inv()
            }
            val items: MutableList<Pair<ItemInfo?, Any?>> = ArrayList()
            items.add(Pair(itemInfo,null))

            val appState = LauncherAppState.getInstance(Utils.getApp())
            appState.model.addAndBindAddedWorkspaceItems(items)
        }
    }
}
