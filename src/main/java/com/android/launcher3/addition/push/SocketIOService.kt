/*
 * Connects to a socket.io server with the pod code in its query and turns each "push" event into
 * work. The event's first argument is read as JSON, and its biz field picks the payload class. The
 * whole message is then parsed with that class. An app install becomes an install task for the
 * workspace, and a file transfer is downloaded into the public Downloads folder.
 */
package com.android.launcher3.addition.push

import android.app.Application
import android.os.Environment
import android.util.Log
import com.android.launcher3.addition.download.DownloadStatus
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.android.launcher3.addition.net.vo.FileTaskVo
import com.android.launcher3.addition.utils.AppScope
import com.android.launcher3.addition.utils.PodUtils
import com.android.launcher3.addition.utils.WorkSpaceUtils
import com.android.launcher3.addition.utils.launchSafe
import com.android.launcher3.touch.ItemClickHandler
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.socket.client.IO
import io.socket.client.Socket
import java.io.File

/**
 * Takes the backend's pushes over socket.io. Each push is the JSON of a JMessage whose biz is the
 * simple name of its data's class.
 */
object SocketIOService {
    private const val TAG = "SocketIOService"
    const val EVENT_PUSH = "push"

    data class Config(val url: String)

    private var socket: Socket? = null

    fun start(application: Application, config: Config) {
        val options = IO.Options().apply { query = "podCode=${PodUtils.getPodCode()}" }
        socket = IO.socket(config.url, options).apply {
            on(Socket.EVENT_CONNECT) { Log.i(TAG, "connected to ${config.url}") }
            // An event with no argument gives the string "null", which is not a JSON object, so
            // parsing throws inside the coroutine and launchSafe logs it.
            on(EVENT_PUSH) { args -> onPush(args.firstOrNull().toString()) }
            connect()
        }
    }

    /**
     * Each push runs in its own coroutine on AppScope's IO threads, so pushes can overlap and
     * downloads never block the socket's thread.
     */
    private fun onPush(json: String) = AppScope.launchSafe {
        Log.i(TAG, "push: $json")
        when (JsonParser.parseString(json).asJsonObject.get("biz")?.asString) {
            AppInstall::class.java.simpleName -> {
                // The TypeToken keeps JMessage's generic argument, so Gson builds the right
                // payload class.
                val message = GsonUtils.fromJson<JMessage<AppInstall>>(json, object : TypeToken<JMessage<AppInstall>>() {}.type)
                val data = message.data ?: return@launchSafe
                WorkSpaceUtils.installTask(
                    ApkTaskVo(
                        appName = data.appName, appPkg = data.pkgName, appIcon = data.iconUrl, apkUrl = data.apkUrl,
                        appType = data.appType ?: ApkTaskVo.AppType.AUTO_INSTALL.value, pushTaskId = message.pushTaskId
                    )
                )
            }

            FileTransfer::class.java.simpleName -> {
                val message = GsonUtils.fromJson<JMessage<FileTransfer>>(json, object : TypeToken<JMessage<FileTransfer>>() {}.type)
                val data = message.data ?: return@launchSafe
                val task = FileTaskVo(fileName = data.appName, fileUrl = data.apkUrl, pushTaskId = message.pushTaskId)
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                task.downloadStatus = DownloadStatus.DOWNLOADING
                val file = File(dir, "${task.fileName}")
                if (ItemClickHandler.download(task.fileUrl, file) { task.downloadProgress = it }) {
                    task.file = file
                    task.downloadStatus = DownloadStatus.DOWNLOADED
                } else {
                    task.downloadStatus = DownloadStatus.FAILED
                }
                Log.i(TAG, "file transfer: $task")
            }

            else -> Log.w(TAG, "unknown push: $json")
        }
    }
}
