// The host's part under Robolectric (not the app): starts the app as the device would (the
// Application named in the manifest, with the ROM's dexguard stand-in registered), opens the debug
// screen, prints what the start-up did and the workspace's items, and stays up for
// -Dhost.seconds (default 120) so that pushes can reach it. Run by stubs/start-app.sh.
package com.android.launcher3.host

import android.os.Looper
import android.widget.Button
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.addition.TestFloatActivity
import com.blankj.utilcode.util.Utils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LauncherHost {
    @Test
    fun run() {
        println("== start-up (${Utils.getApp().javaClass.name})")
        ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}") }
        ShadowLog.stream = System.out

        val screen = Robolectric.buildActivity(TestFloatActivity::class.java).setup().get()
        println("== ${screen.javaClass.simpleName} is open, buttons: " +
            listOf(R.id.btn_add, R.id.btn_batch_install).map { screen.findViewById<Button>(it).text })

        val items = LauncherAppState.getInstance(Utils.getApp()).model.sBgDataModel.workspaceItems
        var shown: String? = null
        val end = System.currentTimeMillis() + System.getProperty("host.seconds", "120").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (items.toString() != shown) {
                shown = items.toString()
                println("== workspace: ${items.size} items")
                items.forEach { println("   $it") }
            }
            Thread.sleep(200)
        }
    }
}
