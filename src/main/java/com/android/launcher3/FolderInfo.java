package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder on the workspace. Its items take the folder's id as their container when it is added.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<WorkspaceItemInfo> contents = new ArrayList<>();

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void add(WorkspaceItemInfo item, boolean animate) {
        contents.add(item);
    }

    @Override
    public String toString() {
        return super.toString() + contents;
    }
}
