// Stand-in for the crash-report service's SDK (no registry serves it): it keeps and logs what it
// is given and never touches a network.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final Map<String, String> userData = new LinkedHashMap<>();
    private static String deviceId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + debug);
    }

    public static void setDeviceId(Context context, String id) {
        deviceId = id;
        Log.i(TAG, "setDeviceId " + id);
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
        Log.i(TAG, "putUserData " + key + "=" + value);
    }
}
