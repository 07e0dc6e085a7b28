package com.android.server.dexguard;

import android.util.Log;

/**
 * The SDK's log. The message is formatted only when there are arguments; a Throwable as the last
 * argument is logged as the throwable.
 */
public class DGLog {
    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, null, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, null, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, null, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, null, msg, args);
    }

    public static void e(String tag, Throwable tr, String msg, Object... args) {
        log(Log.ERROR, tag, tr, msg, args);
    }

    private static void log(int priority, String tag, Throwable tr, String msg, Object[] args) {
        if (tr == null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            tr = (Throwable) args[args.length - 1];
        }
        String text = args.length == 0 ? msg : String.format(msg, args);
        Log.println(priority, tag, tr == null ? text : text + '\n' + Log.getStackTraceString(tr));
    }
}
