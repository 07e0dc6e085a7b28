/*
 * Base for model changes. LauncherModel first calls init with the app, the data model and the app
 * list. Then run passes them to the subclass's execute while LauncherModel holds the data model's
 * lock.
 */
package com.android.launcher3.model;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.ItemInfoMatcher;

/**
 * A change of the model, run by LauncherModel.enqueueModelUpdateTask.
 */
public abstract class BaseModelUpdateTask implements Runnable {
    private LauncherAppState mApp;
    private BgDataModel mDataModel;
    private AllAppsList mAllAppsList;

    /**
     * Must be called before run; otherwise execute receives nulls.
     */
    public void init(LauncherAppState app, BgDataModel dataModel, AllAppsList allAppsList) {
        mApp = app;
        mDataModel = dataModel;
        mAllAppsList = allAppsList;
    }

    @Override
    public final void run() {
        execute(mApp, mDataModel, mAllAppsList);
    }

    public abstract void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps);

    /**
     * Removes every item the matcher matches, on the workspace and inside folders.
     */
    public void deleteAndBindComponentsRemoved(ItemInfoMatcher matcher) {
        // workspaceItems is a CopyOnWriteArrayList, so this loop walks a snapshot and removing
        // from the list during it does not throw. A matched folder is removed together with all
        // its contents.
        for (ItemInfo item : mDataModel.workspaceItems) {
            if (matcher.matches(item)) {
                mDataModel.workspaceItems.remove(item);
            } else if (item instanceof FolderInfo) {
                ((FolderInfo) item).contents.removeIf(matcher::matches);
            }
        }
    }
}
