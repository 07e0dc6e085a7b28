/*
 * Application class that runs LauncherInitializer.checkUpdate right after the platform's own
 * onCreate.
 */
package com.android.launcher3

import android.app.Application
import com.android.launcher3.addition.LauncherInitializer

open class LauncherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LauncherInitializer.checkUpdate()
    }
}
