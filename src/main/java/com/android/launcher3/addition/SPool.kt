/*
 * Persists launcher state in shared preferences: flags and ids are properties delegated to
 * SPDelegate, ApkTaskVo records are kept as JSON per package, and the current image id is fetched
 * over the network only while none is stored.
 */
package com.android.launcher3.addition

import com.android.launcher3.addition.net.httpCall
import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.android.launcher3.addition.utils.PodUtils
import com.android.launcher3.addition.utils.SPDelegate
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils

object SPool {
    var isLocalAppFolderCreated: Boolean by SPDelegate(KEYS.IS_LOCAL_APP_FOLDER_CREATED, false)
    var isLocalAppFolderCreating: Boolean by SPDelegate(KEYS.IS_LOCAL_APP_FOLDER_CREATING, false)
    var isWallpaperSet: Boolean by SPDelegate(KEYS.IS_WALLPAPER_SET, false)
    var nowImgId: String by SPDelegate(KEYS.NOW_IMG_ID, "")
    var verFileName: String by SPDelegate(KEYS.VER_FILE_NAME, "")

    @JvmStatic
    fun getOrSetTaskVo(packageName: String?, apkTaskVo: ApkTaskVo? = null): ApkTaskVo? {
        return if (packageName == null) null
        else try {
            // With apkTaskVo null, this reads and parses the stored JSON; otherwise it writes the
            // given object and returns it. Any parse or storage error yields null.
            if (apkTaskVo == null) GsonUtils.fromJson(
                SPUtils.getInstance().getString("apkTaskVo_$packageName"), ApkTaskVo::class.java
            ) else {
                SPUtils.getInstance().put("apkTaskVo_$packageName", GsonUtils.toJson(apkTaskVo))
                apkTaskVo
            }
        } catch (ignore: Throwable) {
            null
        }
    }

    @JvmStatic
    fun getOrSetTaskVo(packageName: String?): ApkTaskVo? {
        return getOrSetTaskVo(packageName, null)
    }

    suspend fun getNowImgId(): String {
        if (nowImgId.isNotBlank()) return nowImgId
        // The network fetch happens only when the stored id is blank; a non-blank reply is cached
        // in nowImgId.
        val byPodIdBaseResp = httpCall { getImgByPodId(PodUtils.podCode) }
        val img: String = byPodIdBaseResp.data?.nowImg ?: ""
        if (img.isNotBlank()) {
            nowImgId = img
            return img
        }
        // Reached only when both the stored and fetched ids are blank, so this returns the stored
        // blank value.
        return nowImgId
    }

    private object KEYS {
        const val VER_FILE_NAME = "verFileName"
        const val IS_LOCAL_APP_FOLDER_CREATED = "isLocalAppFolderCreated"
        const val IS_LOCAL_APP_FOLDER_CREATING = "isLocalAppFolderCreating"
        const val NOW_IMG_ID = "nowImgId"
        const val IS_WALLPAPER_SET = "isWallpaperSet"
    }
}
