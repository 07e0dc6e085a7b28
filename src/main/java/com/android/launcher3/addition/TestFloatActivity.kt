/*
 * Provides a test screen whose two buttons push entries into the launcher. The first builds a
 * PromiseAppInfo for one fixed package, turns it into a workspace item and hands it to the
 * launcher model to add and bind. The second parses an embedded JSON array of install tasks with
 * Gson. For each task it starts a separate AppScope coroutine that maps the task into an ApkTaskVo
 * and passes it to WorkSpaceUtils.installTask. The two handlers share no state of their own and
 * can be pressed in any order.
 */
package com.android.launcher3.addition

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.util.Pair
import androidx.appcompat.widget.AppCompatButton
import com.android.launcher3.ItemInfo
import com.android.launcher3.LauncherAppState
import com.android.launcher3.PromiseAppInfo
import com.android.launcher3.R
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.android.launcher3.addition.utils.AppScope
import com.android.launcher3.addition.utils.WorkSpaceUtils
import com.android.launcher3.addition.utils.launchSafe
import com.android.launcher3.compat.PackageInstallerCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils

class TestFloatActivity : Activity() {
    /**
     * Log tag used when each parsed task is logged before its install starts.
     */
    private val TAG = "TestFloatActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        findViewById<AppCompatButton>(R.id.btn_add).setOnClickListener {
            val appInfo = PromiseAppInfo(PackageInstallerCompat.PackageInstallInfo("com.hortor.games.xyzwzz", 1, 0))
            // Title and icon are set by hand because nothing has been installed yet to supply
            // them.
            appInfo.title = "预安装应用"
            appInfo.iconBitmap = ImageUtils.getBitmap(R.drawable.ic_widget)
            appInfo.level = 0
            // The workspace item, not the PromiseAppInfo itself, is what the model adds to the
            // workspace.
            val itemInfo = appInfo.makeWorkspaceItem()
            // The model call takes a list of pairs. Here exactly one item is queued and its second
            // slot is left null.
            val items: MutableList<Pair<ItemInfo?, Any?>> = ArrayList()
            items.add(Pair(itemInfo,null))

            // The application context from Utils is passed, so the lookup is not tied to this
            // Activity's lifetime.
            val appState = LauncherAppState.getInstance(Utils.getApp())
            appState.model.addAndBindAddedWorkspaceItems(items)
        }
        findViewById<AppCompatButton>(R.id.btn_batch_install).setOnClickListener {
            // The TypeToken subclass keeps the List<TestTaskVo> element type at runtime. Without
            // it, Gson would not know to build TestTaskVo objects for the array entries.
            val tasks = GsonUtils.fromJson<List<TestTaskVo>>(testTasks, TestTaskListTypeToken().type)
            tasks.forEach {
                Log.d(TAG, "installTask: $it")
                // Each task gets its own coroutine and none is awaited, so all eight installs are
                // started one after another without waiting for the previous one to finish.
                AppScope.launchSafe {
                    // If a task has no data object, every field below is null and is passed to
                    // ApkTaskVo as null.
                    val appName = it.data?.appName
                    val pkgName = it.data?.pkgName
                    val appType = it.data?.appType
                    val iconUrl = it.data?.iconUrl
                    val apkUrl = it.data?.apkUrl
                    // appType falls back to the AUTO_INSTALL value only when the key is absent.
                    // Every embedded entry carries -1, so for this data -1 is always passed and
                    // the fallback is never used.
                    val apkTask = ApkTaskVo(appName = appName, appPkg = pkgName, appType = appType
                            ?: ApkTaskVo.AppType.AUTO_INSTALL.value, appIcon = iconUrl, apkUrl = apkUrl, pushTaskId = it.pushTaskId)

                    WorkSpaceUtils.installTask(apkTask)

                }
            }
        }
    }

    /**
     * Eight sample tasks, all with biz set to AppInstall. The handler reads pushTaskId and the
     * data fields but never reads biz.
     */
    private val testTasks = """[
    {
        "pushTaskId": 1000033596,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/2e64a137c807a6ad6ecd1435a83dcca5.apk",
            "appName": "Momo",
            "appType": -1,
            "pkgName": "io.github.sampledev.mahoshojo",
            "iconUrl": "https://files.example/agent/mallApp/icon/d2b70b17238b9eb3e70d6e0eaf40a158.jpg"
        }
    },
    {
        "pushTaskId": 1000033595,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/5ecbd9dd7215ba0b66b90b0bef1330a5.apk",
            "appName": "Fake Location",
            "appType": -1,
            "pkgName": "com.sampleauthor.fakelocation",
            "iconUrl": "https://files.example/agent/mallApp/icon/b1af670d5d52693b21871cdf15dc29bb.png"
        }
    },
    {
        "pushTaskId": 1000033593,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/6f0c28ebd83ffea247987b91defd3e14.apk",
            "appName": "活动启动器",
            "appType": -1,
            "pkgName": "de.sampleowner.activitylauncher",
            "iconUrl": "https://files.example/agent/mallApp/icon/1e23e10b2b162d6720a4eb0a9127373b.png"
        }
    },
    {
        "pushTaskId": 1000033594,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/ab11751427ee0d48e9382d4df62f4ab0.apk",
            "appName": "稀土掘金",
            "appType": -1,
            "pkgName": "com.samplecoder.gold",
            "iconUrl": "https://files.example/storage/agent/mallApp/icon/稀土掘金.png"
        }
    },
    {
        "pushTaskId": 1000033597,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/bd0ae23fb8028b942b8031ee7fe528f7.apk",
            "appName": "Reqable",
            "appType": -1,
            "pkgName": "com.reqable.android",
            "iconUrl": "https://files.example/storage/agent/mallApp/icon/Reqable.png"
        }
    },
    {
        "pushTaskId": 1000033600,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/c08f23ce450ace8e6ffc2f9f5435d18c.apk",
            "appName": "Sophix调试工具V3.5",
            "appType": -1,
            "pkgName": "com.taobao.sophix.debugtool",
            "iconUrl": "https://files.example/storage/agent/mallApp/icon/Sophix调试工具V3.5.png"
        }
    },
    {
        "pushTaskId": 1000033606,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/16cc3c7e0ba5b3367f3c551424d56a68.apk",
            "appName": "Device Info",
            "appType": -1,
            "pkgName": "com.samplemaker.deviceinfo",
            "iconUrl": "https://files.example/storage/agent/mallApp/icon/Device Info.webp"
        }
    },
    {
        "pushTaskId": 1000033603,
        "biz": "AppInstall",
        "data": {
            "apkUrl": "https://files.example/userFile/3a5cd803962296d696ef7b9ea0c0161e.apk",
            "appName": "Markor",
            "appType": -1,
            "pkgName": "net.samplewriter.markor",
            "iconUrl": "https://files.example/storage/agent/mallApp/icon/Markor_hc.png"
        }
    }
]"""
}
