package com.android.launcher3;

import android.graphics.Bitmap;

import com.android.launcher3.addition.net.vo.ApkTaskVo;

/**
 * An app icon on the workspace, or a promise icon for an app still to be installed.
 */
public class WorkspaceItemInfo extends ItemInfo {
    /**
     * Status bit of a promise icon.
     */
    public static final int FLAG_PROMISE = 2;

    public int status;

    /**
     * The package this icon stands for.
     */
    public String packageName;

    public Bitmap iconBitmap;

    /**
     * The install task of a promise icon.
     */
    public ApkTaskVo apkTaskVo;

    public boolean isPromise() {
        return (status & FLAG_PROMISE) != 0;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + packageName + " status=" + status + "]";
    }
}
