/*
 * Holds the process-wide launcher state: a lazily created singleton that keeps the application
 * context and owns the one LauncherModel.
 */
package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's state, one per process.
 */
public class LauncherAppState {
    private static LauncherAppState sInstance;

    private final Context mContext;
    private final LauncherModel mModel;

    /**
     * Synchronized, so concurrent first calls still build a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized LauncherAppState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppState(context.getApplicationContext());
        }
        return sInstance;
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mModel = new LauncherModel(this);
    }

    public Context getContext() {
        return mContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }
}
