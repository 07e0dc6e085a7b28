package com.android.launcher3;

/**
 * An item of the launcher's workspace. The model gives it its id when it is added.
 */
public class ItemInfo {
    public static final int NO_ID = -1;

    public int id = NO_ID;

    /**
     * The id of the folder that holds this item, or a desktop container such as -100.
     */
    public int container = NO_ID;

    public CharSequence title;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " container=" + container + " title=" + title + ")";
    }
}
