/*
 * Filters launcher components by package: shouldShowApp rejects any component whose package is in
 * a fixed hidden list, and newInstance obtains the filter through the resource-named override
 * lookup.
 */
package com.android.launcher3

import android.content.ComponentName
import android.content.Context
import com.android.launcher3.util.ResourceBasedOverride
import com.blankj.utilcode.util.AppUtils

/**
 * Utility class to filter out components
 */
class AppFilter : ResourceBasedOverride {

    fun shouldShowApp(app: ComponentName): Boolean {
        return invisiblePkgs.all { it != app.packageName }
    }

    companion object {
        /**
         * Includes this app's own package name, so the launcher hides itself.
         */
        val invisiblePkgs = listOf(
            AppUtils.getAppPackageName(),
            "com.android.launcher",
            "com.google.android.gsf",
            "com.google.android.gms",
        )

        @JvmStatic
        fun newInstance(context: Context): AppFilter {
            return ResourceBasedOverride.Overrides.getObject(AppFilter::class.java, context, R.string.app_filter_class)
        }
    }
}
