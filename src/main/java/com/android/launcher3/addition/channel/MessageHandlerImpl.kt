/*
 * Turns messages from the message channel into launcher changes. The JSON text of each message is
 * parsed into a typed message, and a real-phone app list becomes a desktop folder of promise-app
 * icons built from a server response. The other callbacks only log. Work runs in AppScope through
 * launchSafe, so parsing and network calls happen in a coroutine rather than inside the callback.
 * Folder creation is gated by two SPool flags so that one folder build runs at a time and none
 * starts once a folder exists.
 */
package com.android.launcher3.addition.channel

import android.util.Log
import android.util.Pair
import com.android.launcher3.FolderInfo
import com.android.launcher3.LauncherAppState
import com.android.launcher3.addition.Const
import com.android.launcher3.addition.SPool
import com.android.launcher3.addition.net.httpCall
import com.android.launcher3.addition.net.vo.ListUserAppTopReq
import com.android.launcher3.addition.net.vo.RunCommandRequest
import com.android.launcher3.addition.utils.AppScope
import com.android.launcher3.addition.utils.PodUtils
import com.android.launcher3.addition.utils.WorkSpaceUtils
import com.android.launcher3.addition.utils.launchSafe
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bytedance.vemsgchannel.api.IMessageHandler
import com.bytedance.vemsgchannel.api.VeMessage

object MessageHandlerImpl : IMessageHandler {
    /**
     * Tag shared by every log call in this object.
     */
    val TAG = "MessageHandlerImpl"
    override fun onInitSuccess() {
        Log.e(TAG, "onInitSuccess: ")
    }

    override fun onFailed(errorCode: Int, message: String?) {
        Log.e(TAG, "onFailed: $errorCode, $message")
    }

    override fun onSendResult(resultCode: Int, messageId: String?) {
        Log.e(TAG, "onSendResult: $resultCode, $messageId")
    }

    override fun onReceivedMessage(userId: String?, message: VeMessage?) {
        Log.e(TAG, "onReceivedMessage: $userId, $message")
        AppScope.launchSafe {
            // A null message ends the coroutine before any parsing.
            val vo = message ?: return@launchSafe
            // The parsed type picks the branch below, and the payload is parsed again per type.
            val cMessageVo = GsonUtils.fromJson(vo.text, CMessageVo::class.java)
            when (cMessageVo.type) {
                CMessageType.CLIENT_CONNECTED -> {
                    val payload = GsonUtils.fromJson<ClientConnectedLoad>(
                        "${cMessageVo.payload}",
                        ClientConnectedLoad::class.java
                    )
                }

                CMessageType.GET_REAL_PHONE_APPS -> {
                    //获取真机数据
                    val apps = GsonUtils.fromJson<List<*>>(
                        "${cMessageVo.payload}", cMessageVo.type.classType
                    )
                    if (!apps.isEmpty()) createIconAndFolder(apps.filterIsInstance<String>())
                }
            }
        }
    }

    // 显示或者隐藏市场
    private suspend fun showOrHideMarketApp() {
        // Returns early when AppUtils finds no info for the store package.
        AppUtils.getAppInfo(Const.APP_STORE_PKG) ?: return
        val httpCall =
            httpCall { s -> s.getAppChannelSwitch(PodUtils.podCode) }
        // Nothing is changed unless the switch request succeeded and some activity is on top.
        if (httpCall.isOk && ActivityUtils.getTopActivity() != null) {
            // When marketShow is true and the store is not seen as installed, a pm enable command
            // is sent for this pod; the branch below sends pm disable in the opposite case.
            if (httpCall.data?.marketShow == true && !AppUtils.isAppInstalled(Const.APP_STORE_PKG)) {
                httpCall { s ->
                    s.runCommand(
                        RunCommandRequest(
                            listOf(PodUtils.podCode),
                            "pm enable ${Const.APP_STORE_PKG}"
                        )
                    )
                }
            } else if (httpCall.data?.marketShow == false && AppUtils.isAppInstalled(Const.APP_STORE_PKG)) {
                httpCall { s ->
                    s.runCommand(
                        RunCommandRequest(
                            listOf(PodUtils.podCode),
                            "pm disable ${Const.APP_STORE_PKG}"
                        )
                    )
                }
            }
        }
    }

    /**
     * Fetches the market list for this pod and drops entries whose package has app info or an
     * existing workspace item. Each remaining entry is added to the workspace as a promise app,
     * with one model call per entry.
     */
    private suspend fun fetchPreInstallApp() {
        val httpCall = httpCall { s -> s.launcherMarketList(PodUtils.podCode) }
        if (httpCall.isOk.not()) {
            return
        }
        val filterNot = httpCall.data?.filterNot {
            AppUtils.getAppInfo(it.appPkg) != null || WorkSpaceUtils.findWorkspaceItem(it.appPkg) != null
        }
        filterNot?.forEach {
            val itemInfo = WorkSpaceUtils.createPromiseApp(it)
            LauncherAppState.getInstance(Utils.getApp()).model
                .addAndBindAddedWorkspaceItems(
                    listOf(Pair(itemInfo, null))
                )
        }
    }

    // 创建常用应用
    private suspend fun createIconAndFolder(apps: List<String>) {
        // Either flag stops the run, so messages that arrive during or after a build do not start
        // a second folder.
        if (SPool.isLocalAppFolderCreating || SPool.isLocalAppFolderCreated) {
            return
        }
        // if folder created
        val existFolder = LauncherAppState.getInstance(Utils.getApp()).model.sBgDataModel.workspaceItems
            .filterIsInstance<FolderInfo>().firstOrNull { it.title == Const.LOCAL_APP_NAME }
        // A folder that already has the local-app title also stops the run, and neither flag is
        // changed.
        if (existFolder != null) {
            return
        }
        // Set before the network call so that a message arriving while the request is pending
        // returns at the check above.
        SPool.isLocalAppFolderCreating = true
        val httpCall =
            httpCall { s -> s.listUserAppTop(ListUserAppTopReq(PodUtils.podCode, apps, 1, 20)) }
        if (!httpCall.isOk) {
            // Clearing the flag on failure lets a later message retry.
            SPool.isLocalAppFolderCreating = false
            return
        }
        // create folder and add to launcher
        val folderInfo = FolderInfo()
        folderInfo.setTitle(Const.LOCAL_APP_NAME)
        // desktop container
        folderInfo.container = -100
        val filterNot = httpCall.data
            ?.filterNot {
                // Skips packages already present on the device or on the workspace, so no icon is
                // duplicated.
                AppUtils.getAppInfo(it.appPkg) != null || WorkSpaceUtils.findWorkspaceItem(it.appPkg) != null
            }

        filterNot
            ?.forEach {
                val item = WorkSpaceUtils.createPromiseApp(it)
                folderInfo.add(item, true)
                Log.e(TAG, "add promise app $item into folder $folderInfo")
            }
        // If every entry was filtered out, no folder is added and the created flag stays false, so
        // a later message tries again.
        if (folderInfo.contents.isNotEmpty()) {
            LauncherAppState.getInstance(Utils.getApp()).model
                .addAndBindAddedWorkspaceItems(listOf(Pair(folderInfo, null)))
            SPool.isLocalAppFolderCreated = true
            Log.e(TAG, "create new folder: $folderInfo")
        }
        // Reached after both the empty and the non-empty folder cases.
        SPool.isLocalAppFolderCreating = false
    }

    override fun onConnectionStateChanged(state: Int) {
        Log.e(TAG, "onConnectionStateChanged: $state")
    }
}
