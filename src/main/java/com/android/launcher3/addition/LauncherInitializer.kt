/*
 * Runs a one-time start-up sequence when the LauncherInitializer object is first touched. Its init
 * block sets up the reporter, the message channel client and crash reporting, applies a built-in
 * wallpaper, disables a package list after an image change, and starts a coroutine that asks the
 * server for a socket host. Flags kept in SPool stop the wallpaper and package-disable steps from
 * repeating. Network work is launched through AppScope.launchSafe and httpCall, so init returns
 * without waiting; checkUpdate and the private helpers can be called afterwards.
 */
package com.android.launcher3.addition

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.android.launcher3.R
import com.android.launcher3.addition.channel.MessageHandlerImpl
import com.android.launcher3.addition.net.httpCall
import com.android.launcher3.addition.net.vo.RunCommandRequest
import com.android.launcher3.addition.net.vo.UploadJiguangPushReq
import com.android.launcher3.addition.push.SocketIOService
import com.android.launcher3.addition.report.Reporter
import com.android.launcher3.addition.update.CheckUpdateUtil
import com.android.launcher3.addition.utils.AppScope
import com.android.launcher3.addition.utils.PodUtils
import com.android.launcher3.addition.utils.launchSafe
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.Utils
import com.bytedance.vemsgchannel.api.VeMessageChannelClient
import com.bytedance.vemsgchannel.utils.DigestUtils
import com.tencent.bugly.crashreport.CrashReport
import kotlin.random.Random

@SuppressLint("StaticFieldLeak")
object LauncherInitializer {
    private const val TAG: String = "LauncherInitializer"

    /**
     * Kotlin runs this block once, on first access to the object, so merely referencing
     * LauncherInitializer triggers every step below; Utils.getApp() must already return the
     * application by then.
     */
    init {
        val application = Utils.getApp()
        val packageName = AppUtils.getAppPackageName()
        // The channel key is the MD5 hex of the package name, so every install of the same package
        // uses the same key.
        val secretKey = DigestUtils.md5Hex(packageName)

        Reporter.initialize()
        /*---消息---*/
        VeMessageChannelClient.getInstance().init(application, packageName, secretKey, MessageHandlerImpl)
        VeMessageChannelClient.getInstance().setDebug(false)
        Log.e(TAG, "onCreate: $packageName, $secretKey, ")
        /*---消息---*/

        setWallpaperOnce()
        // Launched rather than awaited because startSocketIO keeps retrying with delays until the
        // server returns a host.
        AppScope.launchSafe {
            startSocketIO(application)
        }

        bugly(application)

        disableGSuite()

    }

    private fun bugly(context: Context) {
        // 初始化Bugly
        CrashReport.initCrashReport(context, Const.BUGLY_KEY, false);

        // 设置用户信息
        CrashReport.setDeviceId(context, DeviceUtils.getUniqueDeviceId());

        CrashReport.putUserData(context, "PodCode", PodUtils.getPodCode());
    }

    /**
     * Acts only when isPodImageChanged reports a new version; each package that throws is printed
     * and skipped, so one failure does not stop the rest.
     */
    private fun disableGSuite() {
        if (isPodImageChanged()){
            Const.gSuitePkgs.forEach {
                try {
                    Utils.getApp().packageManager.setApplicationEnabledSetting(
                        it,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        0
                    )
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    // 镜像版本文件(/etc/ver_*)与上次记录不同时视为镜像已更换
    private fun isPodImageChanged(): Boolean {
        // Takes the last ver_ entry in listing order; with no such file in /etc it returns false
        // and nothing is disabled.
        val lastVerFile = FileUtils.listFilesInDir("/etc")
            .findLast { it.name.startsWith("ver_") }
            ?: return false

        // Example: SPool holds ver_a and /etc now ends with ver_b, so ver_b is stored and true is
        // returned; the next start sees a match and returns false. Storing before returning makes
        // the check true once per change, even if disabling later fails.
        if (lastVerFile.name != SPool.verFileName){
            SPool.verFileName = lastVerFile.name
            return true
        }
        return false
    }

    private fun checkPermission() {
        if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Nothing is requested when no activity is on top; 31 is the request code the
            // activity's permission callback receives.
            ActivityUtils.getTopActivity()?.requestPermissions(
                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                31
            )
        }
    }

    /**
     * 检查更新
     **/
    fun checkUpdate() {
        // Returns at once; the update check runs later in AppScope.
        AppScope.launchSafe {
            CheckUpdateUtil.checkUpdate()
        }
    }

    // 使用内置壁纸设置桌面墙纸
    private fun setWallpaperOnce() {
        // The flag is set only after setBitmap succeeds, so a failed attempt is retried on the
        // next initialization.
        if (SPool.isWallpaperSet) return
        try {
                WallpaperManager.getInstance(Utils.getApp())
                    .setBitmap(
                        ImageUtils.getBitmap(R.drawable.wallpaper)
                    )
                SPool.isWallpaperSet = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a test-page action whose immutable PendingIntent, with request code 100, opens
     * TestFloatActivity.
     */
    private fun setupNotification(builder: NotificationCompat.Builder) {
        builder
                .setSmallIcon(R.drawable.ic_launcher_home)
                .setContentText("测试页")
                .addAction(R.drawable.ic_setting, "test", PendingIntent.getActivity(
                        Utils.getApp(),
                        100,
                        Intent(Utils.getApp(), TestFloatActivity::class.java),
                        PendingIntent.FLAG_IMMUTABLE
                )).build()
    }

    private fun hideMarketAppAtFirst() {
        // Returns early when the store package has no app info or is not installed; otherwise asks
        // the server to run pm disable on this pod only.
        if (AppUtils.getAppInfo(Const.APP_STORE_PKG) == null ||!AppUtils.isAppInstalled(Const.APP_STORE_PKG)) return
        AppScope.launchSafe {
            httpCall {
                runCommand(
                    RunCommandRequest(
                        listOf(PodUtils.getPodCode()),
                        "pm disable ${Const.APP_STORE_PKG}"
                    )
                )
            }
        }
    }

    private fun setPush(application: Application) {
        AppScope.launchSafe {
            httpCall {
                // Sends the pod code, this app's version code and the current image id, leaving
                // the two middle fields null.
                uploadJiguangPush(
                    UploadJiguangPushReq(
                        PodUtils.getPodCode(),
                        null,
                        null,
                        AppUtils.getAppVersionCode(),
                        SPool.getNowImgId()
                    )
                )
            }
        }
    }

    private suspend fun startSocketIO(
        application: Application
    ) {

        // Example: blank or null data waits 2000 to 2299 ms, since nextLong(300) yields 0 to 299,
        // then calls itself again; non-blank data starts the socket service with that host.
        httpCall {
            getNettyHost(PodUtils.getPodCode())
        }.let {
            if (it.data.isNullOrBlank()) {
                kotlinx.coroutines.delay(2000 + Random.nextLong(300))

                startSocketIO(application)
            } else {
                SocketIOService.start(
                    application,
                    SocketIOService.Config(
                        it.data ?: "http://203.0.113.10:9528"
                    )
                )
            }
        }
    }

}
