/*
 * Runs install tasks. startDownload marks a task as downloading, then on a pooled thread downloads
 * its APK through a temporary part file and commits the file to a platform package installer
 * session. At each status change the task is handed back to SPool under its package, which is
 * where Reporter later finds it. download is also used on its own for pushed file transfers.
 */
package com.android.launcher3.touch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import com.android.launcher3.addition.SPool;
import com.android.launcher3.addition.download.DownloadStatus;
import com.android.launcher3.addition.net.Http;
import com.android.launcher3.addition.net.vo.ApkTaskVo;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads and installs the APKs of install tasks.
 */
public class ItemClickHandler {
    private static final String TAG = "ItemClickHandler";
    /**
     * A cached pool gives each download its own thread and reuses idle ones.
     */
    private static final ExecutorService DOWNLOADS = Executors.newCachedThreadPool();
    /**
     * Task ids start at 1 and rise by one with each startDownload.
     */
    private static final AtomicInteger sNextTaskId = new AtomicInteger();

    /**
     * Downloads the task's APK into the app's own storage in the background, then installs it.
     */
    public static void startDownload(ApkTaskVo task) {
        task.setTaskId(sNextTaskId.incrementAndGet());
        task.setDownloadStatus(DownloadStatus.DOWNLOADING);
        SPool.getOrSetTaskVo(task.getAppPkg(), task);
        DOWNLOADS.execute(() -> {
            Context context = Utils.getApp();
            // The APK lands in the app's private files, in an apk folder, named after the package,
            // so a second task for the same package writes to the same path.
            File apk = new File(new File(context.getFilesDir(), "apk"), task.getAppPkg() + ".apk");
            if (!download(task.getApkUrl(), apk, task::setDownloadProgress)) {
                task.setDownloadStatus(DownloadStatus.FAILED);
                SPool.getOrSetTaskVo(task.getAppPkg(), task);
                return;
            }
            task.setApkFile(apk);
            task.setDownloadStatus(DownloadStatus.DOWNLOADED);
            SPool.getOrSetTaskVo(task.getAppPkg(), task);
            try {
                install(context, task);
                // Set only after commit returns; the installer's verdict arrives later through the
                // INSTALL_RESULT broadcast, not here.
                task.setDownloadStatus(DownloadStatus.INSTALLING);
            } catch (Exception e) {
                Log.e(TAG, "install " + task.getAppPkg() + " failed", e);
                task.setDownloadStatus(DownloadStatus.FAILED);
            }
            SPool.getOrSetTaskVo(task.getAppPkg(), task);
        });
    }

    /**
     * Writes the url's body to target, which appears only once it is whole. Progress goes 0 to 100.
     */
    public static boolean download(String url, File target, IntConsumer progress) {
        // A failure at any point leaves target untouched, because the bytes are written to this
        // sibling file.
        File part = new File(target.getPath() + ".part");
        try (Response response = Http.client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "download " + url + " failed: " + response.code());
                return false;
            }
            // contentLength is -1 when the server sends no length.
            long total = body.contentLength();
            long done = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed as a long before the cast, so large files do not overflow; 4096
                        // of 16384 bytes gives 25.
                        progress.accept((int) (done * 100 / total));
                    }
                }
            }
            // An unknown length of -1 skips this check; a short read of a known length counts as a
            // failure.
            if (total >= 0 && done != total) {
                Log.e(TAG, "download " + url + " ended at " + done + " of " + total + " bytes");
                return false;
            }
            progress.accept(100);
            return part.renameTo(target);
        } catch (Exception e) {
            Log.e(TAG, "download " + url + " failed", e);
            return false;
        } finally {
            // Removes a partial file after any failure; after a successful rename there is nothing
            // left to delete.
            part.delete();
        }
    }

    /**
     * Commits a session of the platform's package installer that holds the task's APK.
     */
    private static void install(Context context, ApkTaskVo task) throws Exception {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // The platform fails the session if the APK's package differs from this name.
        params.setAppPackageName(task.getAppPkg());
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            File apk = task.getApkFile();
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // fsync makes sure the bytes reach disk before the commit.
                session.fsync(out);
            }
            Intent result = new Intent("com.android.launcher3.INSTALL_RESULT").setPackage(context.getPackageName());
            // Using the session id as the request code keeps each session's PendingIntent
            // separate, and FLAG_MUTABLE lets the installer add its status extras to the
            // broadcast.
            session.commit(PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
        Log.i(TAG, "install session " + sessionId + " committed for " + task.getAppPkg());
    }
}
