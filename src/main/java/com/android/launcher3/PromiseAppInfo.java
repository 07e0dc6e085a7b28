package com.android.launcher3;

import android.graphics.Bitmap;

import com.android.launcher3.compat.PackageInstallerCompat.PackageInstallInfo;

/**
 * An app that is being installed, shown as a promise icon until it is.
 */
public class PromiseAppInfo extends ItemInfo {
    public final String packageName;
    public Bitmap iconBitmap;
    /**
     * Install progress, 0 to 100.
     */
    public int level;

    public PromiseAppInfo(PackageInstallInfo installInfo) {
        packageName = installInfo.packageName;
        level = installInfo.progress;
    }

    public WorkspaceItemInfo makeWorkspaceItem() {
        WorkspaceItemInfo item = new WorkspaceItemInfo();
        item.title = title;
        item.packageName = packageName;
        item.iconBitmap = iconBitmap;
        item.status = WorkspaceItemInfo.FLAG_PROMISE;
        return item;
    }
}
