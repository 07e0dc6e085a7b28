// The host's part under Robolectric (not the app): the device as the launcher finds it at start,
// with the ROM's "dexguard" stand-in registered and the image's Google packages installed.
package com.android.launcher3.host

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.android.launcher3.LauncherApplication
import com.android.launcher3.addition.Const
import com.android.server.dexguard.IDexGuard
import com.android.server.dexguard.rom.DexGuardService
import com.android.launcher3.addition.utils.AppScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.io.File
import java.security.ProtectionDomain
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class RomHostApplication : LauncherApplication() {
    override fun onCreate() {
        Const.gSuitePkgs.forEach { pkg ->
            shadowOf(packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        defineBootSystemProperties()
        ShadowServiceManager.addBinderService("dexguard", IDexGuard::class.java, DexGuardService(JSONObject(ROM_MODULES)))
        super.onCreate()
    }

    /** The test ends the app's process: its background start-up work ends first. */
    override fun onTerminate() {
        awaitAppScope()
        super.onTerminate()
    }

    /** Puts stubs/boot's SystemProperties in the boot class loader, once per JVM. */
    private fun defineBootSystemProperties() = synchronized(RomHostApplication::class.java) {
        try {
            Class.forName("android.os.SystemProperties", false, null)
        } catch (e: ClassNotFoundException) {
            val bytes = File(System.getProperty("host.bootClasses"), "android/os/SystemProperties.class").readBytes()
            val unsafeClass = Class.forName("jdk.internal.misc.Unsafe")
            val unsafe = unsafeClass.getMethod("getUnsafe").invoke(null)
            unsafeClass.getMethod("defineClass", String::class.java, ByteArray::class.java, Int::class.java, Int::class.java,
                ClassLoader::class.java, ProtectionDomain::class.java)
                .invoke(unsafe, "android.os.SystemProperties", bytes, 0, bytes.size, null, null)
        }
    }

    companion object {
        /** Waits for every coroutine on AppScope to end. */
        fun awaitAppScope() = runBlocking {
            withTimeoutOrNull(20_000) {
                while (true) {
                    val running = AppScope.coroutineContext[Job]!!.children.toList()
                    if (running.isEmpty()) break
                    running.joinAll()
                }
            }
        }

        const val ROM_MODULES = """{
            "base": {"versionCode": 420, "versionName": "4.2.0", "protocolVersion": 16},
            "device": {"code": "pod-0001", "code2": "pod-0001-b"},
            "system": {"deviceIp": "127.0.0.1"},
            "auth": {"market": 1},
            "xm": {"moduleList": ["xposed.demo"], "lastUpdate": 1700000000000}
        }"""
    }
}
