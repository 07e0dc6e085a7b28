package com.android.launcher3.model;

import com.android.launcher3.ItemInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The workspace's items: apps and folders on the desktop; a folder holds its own items.
 */
public class BgDataModel {
    public final List<ItemInfo> workspaceItems = new CopyOnWriteArrayList<>();

    private int mMaxItemId = 0;

    public synchronized int newItemId() {
        return ++mMaxItemId;
    }
}
