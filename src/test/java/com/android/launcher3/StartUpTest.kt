/*
 * Checks the steps that LauncherInitializer's init runs at start, through their log lines and
 * effects. These are the message channel client, the crash-report ids, the one-time wallpaper,
 * disabling the packages in Const.gSuitePkgs when the version file is new, and the push socket. A
 * version file under /etc is written before the class runs and deleted after it. The private steps
 * are rerun through reflection to show that a second run changes nothing.
 */
package com.android.launcher3

import android.content.pm.PackageManager
import com.android.launcher3.addition.Const
import com.android.launcher3.addition.LauncherInitializer
import com.android.launcher3.addition.SPool
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.bytedance.vemsgchannel.utils.DigestUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.android.launcher3.host.HostShadowWallpaperManager
import java.io.File

/** The app's start: the Application runs LauncherInitializer's init once per process. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    companion object {
        /**
         * After start, SPool.verFileName is expected to equal this file's name.
         */
        private val verFile = File("/etc/ver_launcher_test_2")

        @BeforeClass @JvmStatic
        fun imageChanged() {
            verFile.writeText("test image")
        }

        @AfterClass @JvmStatic
        fun removeVerFile() {
            verFile.delete()
        }
    }

    /**
     * Calls a private no-argument method of the LauncherInitializer object by name, so a renamed
     * step fails here with NoSuchMethodException.
     */
    private fun again(step: String) =
        LauncherInitializer::class.java.getDeclaredMethod(step).apply { isAccessible = true }.invoke(LauncherInitializer)

    @Test
    fun startUp() {
        val app = Utils.getApp()
        assertTrue(app is LauncherApplication)
        // The channel's secret key is expected to be the MD5 hex digest of the package name.
        val secret = DigestUtils.md5Hex(AppUtils.getAppPackageName())
        assertTrue(logged("VeMessageChannelClient", "secretKey=$secret handler=${MessageHandlerImplName}"))
        assertTrue(logged("MessageHandlerImpl", "onInitSuccess"))
        assertTrue(logged("CrashReport", "setDeviceId "))
        assertTrue(logged("CrashReport", "putUserData PodCode=pod-0001"))

        // the wallpaper at the first start only
        assertEquals(90, HostShadowWallpaperManager.getSystemWallpaper()?.width)
        assertTrue(SPool.isWallpaperSet)
        // After the reset, rerunning setWallpaperOnce must leave no wallpaper, because
        // SPool.isWallpaperSet is already true.
        HostShadowWallpaperManager.reset()
        again("setWallpaperOnce")
        assertNull(HostShadowWallpaperManager.getSystemWallpaper())

        // a changed image disables the G-Suite packages; an unchanged one nothing
        assertEquals(verFile.name, SPool.verFileName)
        Const.gSuitePkgs.forEach {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getApplicationEnabledSetting(it))
            // Each package is set back to default so that the rerun below can show it is not
            // disabled again while verFileName is unchanged.
            app.packageManager.setApplicationEnabledSetting(it, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0)
        }
        again("disableGSuite")
        Const.gSuitePkgs.forEach {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.packageManager.getApplicationEnabledSetting(it))
        }

        // the push socket, from the netty host the backend answers
        waitFor { logged("SocketIOService", "connected to $BACKEND") }
    }

    private val MessageHandlerImplName = "com.android.launcher3.addition.channel.MessageHandlerImpl"
}
