package com.android.launcher3

import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.android.launcher3.host.RomHostApplication
import com.android.server.dexguard.IDexGuard
import com.android.server.dexguard.IDexGuardClient
import com.android.server.dexguard.rom.DexGuardService
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager

/** The backend stand-in of stubs/backend, which .ci/run starts. */
const val BACKEND = "http://127.0.0.1:18480"

/** Runs the main looper until the condition holds, for at most timeoutMs. */
fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

/** Calls the backend stand-in directly: GET, or POST of a JSON body. */
fun backend(path: String, json: String? = null): String {
    val request = Request.Builder().url(BACKEND + path)
    json?.let { request.post(RequestBody.create(MediaType.get("application/json"), it)) }
    return OkHttpClient().newCall(request.build()).execute().use { it.body()!!.string() }
}

/** Registers a ROM stand-in holding these modules, or none, and makes the SDK look it up anew. */
fun registerRom(modules: String? = RomHostApplication.ROM_MODULES): DexGuardService? {
    val service = modules?.let { DexGuardService(JSONObject(it)) }
    if (service != null) ShadowServiceManager.addBinderService("dexguard", IDexGuard::class.java, service)
    ShadowServiceManager.setServiceAvailability("dexguard", service != null)
    IDexGuardClient::class.java.getDeclaredField("sService").apply { isAccessible = true }.set(null, null)
    IDexGuardClient::class.java.getDeclaredField("sProtocolVersion").apply { isAccessible = true }.set(null, -1L)
    return service
}

/** The workspace's items, folders' items included, after emptying it. */
fun emptyWorkspace(): LauncherModel =
    LauncherAppState.getInstance(Utils.getApp()).model.also { it.sBgDataModel.workspaceItems.clear() }

fun allItems(model: LauncherModel) =
    model.sBgDataModel.workspaceItems.flatMap { if (it is FolderInfo) it.contents + it else listOf(it) }

/** An installed app's icon on the workspace. */
fun addAppIcon(model: LauncherModel, pkg: String) = WorkspaceItemInfo().apply {
    packageName = pkg
    title = pkg
    status = 8
    model.addAndBindAddedWorkspaceItems(listOf(android.util.Pair(this, null)))
}
