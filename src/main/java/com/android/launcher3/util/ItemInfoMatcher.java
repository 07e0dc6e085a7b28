package com.android.launcher3.util;

import com.android.launcher3.ItemInfo;

/**
 * Chooses workspace items.
 */
public interface ItemInfoMatcher {
    boolean matches(ItemInfo info);

    /**
     * Matches the items whose ids are keys of the map, by their value; others get matchDefault.
     */
    static ItemInfoMatcher ofItemIds(IntSparseArrayMap<Boolean> ids, Boolean matchDefault) {
        return info -> ids.get(info.id, matchDefault);
    }
}
