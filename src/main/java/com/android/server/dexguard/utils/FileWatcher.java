/*
 * Watches one file and reports changes through Callback.onChanged on the given Looper, with a 200
 * ms debounce. Two observers work together: one on the file itself, and one on its parent
 * directory that notices the file being created, deleted or replaced. When the parent reports
 * that, the file observer is rebuilt so the watch follows the new file. Observers for the same
 * path share one native FileObserver from a static map, which passes each event to the members
 * whose mask matches. A watcher runs once: startWatching, then stopWatching, and it cannot be
 * started again after that.
 */
package com.android.server.dexguard.utils;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.server.dexguard.DGLog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileWatcher {
    private static final String TAG = "FileWatcher";

    private static final boolean DEBUG_LOG = false;
    /**
     * The parent mask leaves out MODIFY, so writes to other files in the directory never reach
     * onParentEvent.
     */
    private static final int EVENTS_PARENT = FileObserver.ATTRIB
            | FileObserver.MOVED_FROM
            | FileObserver.MOVED_TO
            | FileObserver.CREATE
            | FileObserver.DELETE
            | FileObserver.DELETE_SELF
            | FileObserver.MOVE_SELF;
    private static final int EVENTS_FILE = FileObserver.ALL_EVENTS;
    private final String mPath;
    private final File mMonitorFile;
    private final File mMonitorParent;
    private final FileObserver mParentObserver;
    private final Callback mCallback;
    private final Handler mHandler;
    private final Looper mLooper;
    private FileObserver mFileObserver;
    private volatile boolean mStarted;
    private volatile boolean mStopped;
    /**
     * Set once the parent directory is found missing. Nothing in this class clears it.
     */
    private volatile boolean mIsInvalidWatching;

    /**
     * Runs on mLooper and checks the flags again, because stopWatching may have run between
     * posting and running.
     */
    private Runnable mUpdateAction = new Runnable() {
        @Override
        public void run() {
            DGLog.d(TAG, "onChanged()"
                    + " mCallback = %s, mStarted = %b, mStopped = %b, mMonitorFile = %s",
                    mCallback, mStarted, mStopped, mMonitorFile);
            if (mCallback != null && mStarted && !mStopped) {
                DGLog.d(TAG, "onChanged() mMonitorFile = %s", mMonitorFile);
                mCallback.onChanged();
            }
        }
    };

    /**
     * The path needs a parent directory component, since initParentObserver works on
     * getParentFile. Both observers are built here, but nothing is watched until startWatching.
     */
    public FileWatcher(String path, Callback callback, Looper looper) {
        mPath = path;
        mMonitorFile = new File(path);
        mMonitorParent = mMonitorFile.getParentFile();
        mFileObserver = initFileObserver();
        mParentObserver = initParentObserver();
        mLooper = looper;
        mHandler = new Handler(looper);
        mCallback = callback;
    }

    public String getPath() {
        return mPath;
    }

    private FileObserver initFileObserver() {
        final File file = mMonitorFile;
        DGLog.d(TAG, "initFileObserver() path = %s", file);
        return new ReusedFileObserver(
                file.getAbsolutePath(),
                EVENTS_FILE) {
            @Override
            public void onEvent(int event, String path) {
                // The whole event value is compared, so only these exact events trigger an update.
                // Any other event from ALL_EVENTS, such as OPEN or ACCESS, is ignored.
                if (event == FileObserver.MODIFY
                        || event == FileObserver.ATTRIB
                        || event == FileObserver.MOVED_FROM
                        || event == FileObserver.MOVED_TO
                        || event == FileObserver.CREATE
                        || event == FileObserver.DELETE
                        || event == FileObserver.DELETE_SELF
                        || event == FileObserver.MOVE_SELF) {
                    triggerUpdate();
                }
            }
        };
    }

    private FileObserver initParentObserver() {
        final File parent = mMonitorParent;
        DGLog.d(TAG, "initParentObserver() path = %s", parent);
        return new ReusedFileObserver(
                parent.getAbsolutePath(),
                EVENTS_PARENT) {
            @Override
            public void onEvent(int event, String subPath) {
                onParentEvent(event, subPath);
            }
        };
    }

    private void onParentEvent(int event, String subPath) {
        // Matches events in the parent that name the watched file, or an attribute change on the
        // parent itself, which comes with a null subPath. Example: saving by rename gives MOVED_TO
        // with the file's name, and the file observer is then rebuilt on the new file.
        if (TextUtils.equals(subPath, mMonitorFile.getName())
                || (subPath == null && event == FileObserver.ATTRIB)) {
            // Locks the watcher so this swap cannot interleave with startWatching or stopWatching.
            synchronized (this) {
                try {
                    if (mFileObserver != null) {
                        mFileObserver.stopWatching();
                        mFileObserver = null;
                    }
                } catch (Exception e) {
                    DGLog.e(TAG, "onParentEvent() error!", e);
                } finally {
                    try {
                        // In finally so a fresh observer is started even if stopping the old one
                        // threw. Joining the path's SharedFileObserver restarts its native watch,
                        // so the watch follows the new file even while other watchers share it.
                        mFileObserver = initFileObserver();
                        mFileObserver.startWatching();
                    } catch (Throwable throwable) {
                        DGLog.e(TAG, "onParentEvent() error!", throwable);
                    }
                }
            }
            //trigger reload
            // 自动重载
            triggerUpdate();
        }
        // Any of these bits may mean the parent itself moved or vanished. The status is therefore
        // rechecked even when the event was about another entry.
        if ((event & (FileObserver.ATTRIB | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0) {
            checkWatchStatus();
        }
    }

    private void triggerUpdate() {
        DGLog.d(TAG, "triggerUpdate() mMonitorFile = %s, mStarted = %b, mStopped = %b", mMonitorFile, mStarted, mStopped);
        // Nothing is posted before start or after stop. Removing the pending action first restarts
        // the delay, so CREATE, MODIFY and ATTRIB arriving within 200 ms yield a single onChanged
        // 200 ms after the last of them.
        if (mStarted && !mStopped) {
            mHandler.removeCallbacks(mUpdateAction);
            mHandler.postDelayed(mUpdateAction, 200L);
        }
    }

    public boolean isInvalidWatching() {
        return mIsInvalidWatching;
    }

    private static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    private synchronized void checkWatchStatus() {
        if (!isFileExist(mMonitorParent.getAbsolutePath())) {
            DGLog.w(TAG, "checkWatchStatus()"
                    + " parent file not exists: %s, file watch is not working!", mMonitorParent);
            mIsInvalidWatching = true;
        }
    }

    public synchronized boolean startWatching() {
        if (mStarted) {
            DGLog.w(TAG, "startWatching() already started!");
            return false;
        }
        try {
            if (mFileObserver != null) {
                mFileObserver.startWatching();
            }
            mParentObserver.startWatching();
            checkWatchStatus();
            DGLog.d(TAG, "startWatching() mMonitorFile = %s, mMonitorParent = %s, mIsInvalidWatching? %b",
                    mMonitorFile, mMonitorParent, mIsInvalidWatching);
        } finally {
            // Set in finally, so even a failed start counts as started, and a second call returns
            // false.
            mStarted = true;
        }
        return true;
    }

    public synchronized void stopWatching() {
        try {
            // mStopped is set even if a step throws. Because mStarted stays true, this watcher
            // cannot be started again.
            mParentObserver.stopWatching();
            if (mFileObserver != null) {
                mFileObserver.stopWatching();
            }
            mHandler.removeCallbacks(mUpdateAction);
        } finally {
            mStopped = true;
        }
    }

    /**
     * Keyed by absolute path and locked on itself whenever an entry is looked up or added.
     */
    private static Map<String, SharedFileObserver> sShareMap = new LinkedHashMap<>();

    /**
     * Built as a FileObserver but never starts a native watch of its own. Start and stop only join
     * or leave the shared observer for its path, which passes events in according to mMask.
     */
    private abstract static class ReusedFileObserver extends FileObserver {
        private final String mPath;
        private final int mMask;
        private SharedFileObserver mBase;

        private static SharedFileObserver getSharedFileObserver(String path) {
            synchronized (sShareMap) {
                SharedFileObserver base = sShareMap.get(path);
                if (base == null) {
                    base = new SharedFileObserver(path);
                    sShareMap.put(path, base);
                    DGLog.d(TAG, "getSharedFileObserver() init FileWatcher on %s", path);
                } else {
                    DGLog.d(TAG, "getSharedFileObserver() reuse FileWatcher on %s", path);
                }
                return base;
            }
        }

        public ReusedFileObserver(String path, int mask) {
            super(path, mask);
            this.mPath = path;
            this.mMask = mask;
            this.mBase = getSharedFileObserver(mPath);
        }

        @Override
        public void startWatching() {
            mBase.addObserver(this);
        }

        @Override
        public void stopWatching() {
            mBase.removeObserver(this);
        }
    }

    private static class SharedFileObserver extends FileObserver {
        private static final String TAG = "SharedFileObserver";
        private final String mPath;
        // Copy-on-write, so onEvent iterates a snapshot while members join or leave on other threads.
        private Set<ReusedFileObserver> mObservers = new CopyOnWriteArraySet<>();

        public SharedFileObserver(String path) {
            // Always watches ALL_EVENTS, whatever its members' masks are; each member is filtered
            // in onEvent.
            super(path, EVENTS_FILE);
            this.mPath = path;
        }

        public synchronized void addObserver(ReusedFileObserver observer) {
            DGLog.d(TAG, "addObserver() path = %s, observer = %s, observer size = %d",
                    mPath, observer, mObservers.size());
            mObservers.add(observer);
            // Restarted, so the native watch is on the file now at the path, not a replaced one.
            stopWatching();
            startWatching();
        }

        public synchronized void removeObserver(ReusedFileObserver observer) {
            DGLog.d(TAG, "removeObserver() path = %s, observer = %s, observer size = %d",
                    mPath, observer, mObservers.size());
            mObservers.remove(observer);
            // The native watch stops only when the last member leaves. Other watchers of the same
            // path keep receiving events until then.
            if (mObservers.isEmpty()) {
                DGLog.d(TAG, "removeObserver() stop watch");
                stopWatching();
            }
        }

        @Override
        public void onEvent(int event, String path) {
            for (ReusedFileObserver observer : mObservers) {
                // Example: a MODIFY event reaches a file member, whose mask is ALL_EVENTS, but
                // skips a parent member, whose mask lacks MODIFY.
                if ((observer.mMask & event) != 0) {
                    DGLog.d(TAG, "onEvent() event = %d, path = %s, observer = %s",
                            event, path, observer);
                    observer.onEvent(event, path);
                }
            }
        }
    }

    public interface Callback {
        void onChanged();
    }
}
