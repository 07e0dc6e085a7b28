/*
 * Model update task that deletes one workspace item, but only when it is a promise item; a null
 * item or a non-promise item leaves the model unchanged.
 */
package com.android.launcher3.addition

import com.android.launcher3.AllAppsList
import com.android.launcher3.LauncherAppState
import com.android.launcher3.WorkspaceItemInfo
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.util.IntSparseArrayMap
import com.android.launcher3.util.ItemInfoMatcher

class RemovePromiseAppTask(val wi : WorkspaceItemInfo?) : BaseModelUpdateTask() {
    override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        wi?.let {
            if (it.isPromise) {
                // A one-entry id map, so the matcher selects only this item.
                val map = IntSparseArrayMap<Boolean>()
                map.put(wi.id, true)
                deleteAndBindComponentsRemoved(ItemInfoMatcher.ofItemIds(map, false))
            }
        }
    }
}
