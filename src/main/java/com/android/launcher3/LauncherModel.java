package com.android.launcher3;

import android.util.Pair;

import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;

import java.util.List;
import java.util.function.Supplier;

/**
 * Keeps the workspace in memory. No screen binds to it in this code.
 */
public class LauncherModel {
    private final LauncherAppState mApp;
    private final AllAppsList mBgAllAppsList = new AllAppsList();
    public final BgDataModel sBgDataModel = new BgDataModel();

    LauncherModel(LauncherAppState app) {
        mApp = app;
    }

    /**
     * Gives each item, and each item of a folder, a new id, and puts it on the workspace.
     */
    public void addAndBindAddedWorkspaceItems(List<Pair<ItemInfo, Object>> itemList) {
        synchronized (sBgDataModel) {
            for (Pair<ItemInfo, Object> pair : itemList) {
                ItemInfo item = pair.first;
                if (item == null) {
                    continue;
                }
                item.id = sBgDataModel.newItemId();
                if (item instanceof FolderInfo) {
                    for (WorkspaceItemInfo child : ((FolderInfo) item).contents) {
                        child.id = sBgDataModel.newItemId();
                        child.container = item.id;
                    }
                }
                sBgDataModel.workspaceItems.add(item);
            }
        }
    }

    /**
     * Puts the supplied item in place of the one with its id, on the workspace or in a folder.
     */
    public void updateAndBindWorkspaceItem(Supplier<WorkspaceItemInfo> itemProvider) {
        WorkspaceItemInfo item = itemProvider.get();
        synchronized (sBgDataModel) {
            List<ItemInfo> items = sBgDataModel.workspaceItems;
            for (int i = 0; i < items.size(); i++) {
                ItemInfo info = items.get(i);
                if (info.id == item.id) {
                    items.set(i, item);
                } else if (info instanceof FolderInfo) {
                    List<WorkspaceItemInfo> contents = ((FolderInfo) info).contents;
                    for (int j = 0; j < contents.size(); j++) {
                        if (contents.get(j).id == item.id) {
                            contents.set(j, item);
                        }
                    }
                }
            }
        }
    }

    public void enqueueModelUpdateTask(BaseModelUpdateTask task) {
        task.init(mApp, sBgDataModel, mBgAllAppsList);
        synchronized (sBgDataModel) {
            task.run();
        }
    }
}
