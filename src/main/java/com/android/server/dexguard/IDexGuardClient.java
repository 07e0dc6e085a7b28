package com.android.server.dexguard;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.server.dexguard.utils.EventCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static facade over the "dexguard" binder service. Every call resolves the service lazily. Most
 * calls return null, -1 or an empty result instead of throwing when the service is missing.
 */
public class IDexGuardClient {
    public static final String DEXGUARD_SERVICE_NAME = "dexguard";
    /**
     * Set from a method that returns a constant (16), so it does not depend on static initializer
     * order.
     */
    public static final long SDK_PROTOCOL_VERSION = getSdkProtocolVersion();
    public static final String SDK_VERSION = "2.1";
    private static final String TAG = "IDexGuardClient";
    public static final int UID_GLOBAL = -1;
    private static final Object SERVICE_LOCK = new Object();
    private static final Object PROTOCOL_VERSION_LOCK = new Object();
    private static final Object SYSTEM_PROPERTIES_METHOD_LOCK = new Object();
    /**
     * Volatile so the double-checked lookup in getService() publishes a fully built proxy. Once
     * set, it is never cleared.
     */
    private static volatile IDexGuard sService = null;
    /**
     * -1 means "not yet read from the service"; see getProtocolVersion().
     */
    private static long sProtocolVersion = -1;
    private static Method sSystemProperties_native_get_object = null;
    private static Method sSystemProperties_native_set = null;
    private static Method sSystemProperties_native_get = null;

    /** Reflection wrapper around the hidden android.os.ServiceManager. */
    private static class ServiceManager {
        private static final String CLASSNAME_SERVICE_MANAGER = "android.os.ServiceManager";
        private static final String TAG = "ServiceManager";
        /**
         * If the class or any getMethod lookup fails, the fields after it stay null. Each wrapper
         * then returns null or does nothing instead of throwing.
         */
        private static Class<?> sServiceManagerClass = null;
        private static Method sGetServiceMethod = null;
        private static Method sCheckServiceMethod = null;
        private static Method sAddServiceMethod = null;
        private static Method sListServicesMethod = null;

        static {
            try {
                // Loaded without initialization (second argument false) through the thread's
                // context class loader.
                sServiceManagerClass = Class.forName(CLASSNAME_SERVICE_MANAGER, false, Thread.currentThread().getContextClassLoader());
                sGetServiceMethod = sServiceManagerClass.getMethod("getService", String.class);
                sCheckServiceMethod = sServiceManagerClass.getMethod("checkService", String.class);
                sAddServiceMethod = sServiceManagerClass.getMethod("addService", String.class, IBinder.class);
                sListServicesMethod = sServiceManagerClass.getMethod("listServices", new Class[0]);
            } catch (ClassNotFoundException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
            } catch (NoSuchMethodException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
            }
        }

        public ServiceManager() {
        }

        public static IBinder getService(Object obj) {
            if (sGetServiceMethod == null) {
                return null;
            }
            try {
                return (IBinder) sGetServiceMethod.invoke(null, obj);
            } catch (IllegalAccessException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
                return null;
            } catch (InvocationTargetException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
                return null;
            } catch (Exception e3) {
                Log.w("ServiceManagerCompat", "unexpected", e3);
                return null;
            }
        }

        public static IBinder checkService(Object obj) {
            if (sCheckServiceMethod == null) {
                return null;
            }
            try {
                return (IBinder) sCheckServiceMethod.invoke(null, obj);
            } catch (IllegalAccessException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
                return null;
            } catch (InvocationTargetException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
                return null;
            } catch (Exception e3) {
                Log.w("ServiceManagerCompat", "unexpected", e3);
                return null;
            }
        }

        public static void addService(String str, IBinder iBinder) {
            if (sAddServiceMethod == null) {
                return;
            }
            try {
                sAddServiceMethod.invoke(null, str, iBinder);
            } catch (IllegalAccessException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
            } catch (InvocationTargetException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
            } catch (Exception e3) {
                Log.w("ServiceManagerCompat", "unexpected", e3);
            }
        }

        public static String[] listServices() {
            if (sListServicesMethod == null) {
                return null;
            }
            try {
                return (String[]) (String[]) sListServicesMethod.invoke(null, new Object[0]);
            } catch (IllegalAccessException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
                return null;
            } catch (InvocationTargetException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
                return null;
            } catch (Exception e3) {
                Log.w("ServiceManagerCompat", "unexpected", e3);
                return null;
            }
        }
    }

    /**
     * A failed lookup is logged but not cached, so every later call retries it until the service
     * is found.
     */
    private static IDexGuard getService() {
        if (sService == null) {
            synchronized (SERVICE_LOCK) {
                if (sService == null) {
                    IBinder iBinderService = ServiceManager.getService(DEXGUARD_SERVICE_NAME);
                    if (iBinderService != null) {
                        IDexGuard iDexGuardAsInterface = IDexGuard.Stub.asInterface(iBinderService);
                        if (iDexGuardAsInterface != null) {
                            sService = iDexGuardAsInterface;
                        } else {
                            Log.e(TAG, "remote interface error for dexguard");
                        }
                    } else {
                        Log.e(TAG, "no remote service found for dexguard");
                    }
                }
            }
        }
        return sService;
    }

    /**
     * Splits on the first dot only: "a.b.c" gives ["a", "b.c"]. A key without a dot gives [key,
     * null].
     */
    private static String[] parseKey(String str) {
        String[] strArrSplit = str.split("\\.", 2);
        return strArrSplit.length == 2 ? strArrSplit : new String[]{str, null};
    }

    public static String dump(String[] strArr) {
        return dumpInternal(strArr);
    }

    /**
     * With a null array, every top-level key whose value is a JSON object is returned, in JSON key
     * order. Otherwise only the requested names are returned, in request order. Never returns
     * null; a missing service or a parse error gives an empty map.
     */
    public static Map<String, JSONObject> dumpModules(String[] strArr) {
        JSONObject jSONObjectOptJSONObject;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        String strDumpInternal = dumpInternal(strArr);
        if (!TextUtils.isEmpty(strDumpInternal)) {
            try {
                JSONObject jSONObject = new JSONObject(strDumpInternal);
                if (strArr != null) {
                    int length = strArr.length;
                    int i = 0;
                    while (i < length) {
                        String str = strArr[i];
                        if (!TextUtils.isEmpty(str) && (jSONObjectOptJSONObject = jSONObject.optJSONObject(str)) != null) {
                            linkedHashMap.put(str, jSONObjectOptJSONObject);
                        }
                        i++;
                    }
                } else {
                    Iterator<String> itKeys = jSONObject.keys();
                    while (itKeys.hasNext()) {
                        String next2 = itKeys.next();
                        if (!TextUtils.isEmpty(next2)) {
                            JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject(next2);
                            if (jSONObjectOptJSONObject2 != null) {
                                linkedHashMap.put(next2, jSONObjectOptJSONObject2);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                Log.e(TAG, "dumpJson() error: " + th);
            }
        }
        return linkedHashMap;
    }

    /**
     * Never returns null; a missing service, empty name or bad JSON gives an empty object.
     */
    public static JSONObject dumpModule(String str) {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal(str);
        return jSONObjectDumpModuleInternal == null ? new JSONObject() : jSONObjectDumpModuleInternal;
    }

    private static JSONObject dumpModuleInternal(String str) {
        if (!TextUtils.isEmpty(str)) {
            String strDumpInternal = dumpInternal(new String[]{str});
            if (!TextUtils.isEmpty(strDumpInternal)) {
                try {
                    return new JSONObject(strDumpInternal).optJSONObject(str);
                } catch (Throwable th) {
                    Log.e(TAG, "dumpJson() error: " + th);
                }
            }
        }
        return null;
    }

    /**
     * Null covers both "service unavailable" and "call threw". Callers cannot tell these apart
     * from a null dump.
     */
    private static String dumpInternal(String[] strArr) {
        IDexGuard service = getService();
        if (service != null) {
            try {
                return service.dump(strArr);
            } catch (Throwable th) {
                Log.e(TAG, "dumpInternal error: " + th);
            }
        }
        return null;
    }

    public static String getDeviceCode() {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("device");
        if (jSONObjectDumpModuleInternal != null) {
            return jSONObjectDumpModuleInternal.optString("code", null);
        }
        return null;
    }

    public static String getDeviceCode2() {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("device");
        if (jSONObjectDumpModuleInternal != null) {
            return jSONObjectDumpModuleInternal.optString("code2", null);
        }
        return null;
    }

    public static String getDeviceIp() {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("system");
        if (jSONObjectDumpModuleInternal != null) {
            return jSONObjectDumpModuleInternal.optString("deviceIp", null);
        }
        return null;
    }

    public static long getRomVersion() {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("base");
        if (jSONObjectDumpModuleInternal != null) {
            return jSONObjectDumpModuleInternal.optLong("versionCode", -1L);
        }
        return -1L;
    }

    /**
     * The value is cached only after the service answers. If it is unreachable this returns -1 and
     * asks again next time. A "base" module without "protocolVersion" counts as 1.
     */
    public static long getProtocolVersion() {
        JSONObject jSONObjectDumpModuleInternal;
        if (sProtocolVersion < 0) {
            synchronized (PROTOCOL_VERSION_LOCK) {
                if (sProtocolVersion < 0 && (jSONObjectDumpModuleInternal = dumpModuleInternal("base")) != null) {
                    sProtocolVersion = jSONObjectDumpModuleInternal.optLong("protocolVersion", 1L);
                }
            }
        }
        return sProtocolVersion;
    }

    public static String getRomVersionName() {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("base");
        if (jSONObjectDumpModuleInternal != null) {
            return jSONObjectDumpModuleInternal.optString("versionName", null);
        }
        return null;
    }

    /**
     * Joins module and method as "module.method" and swallows all exceptions into null. Use
     * invokeModuleThrow to see failures.
     */
    public static Bundle invokeModule(String str, String str2, Bundle bundle) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            String str3 = str + "." + str2;
            try {
                return invokeInernal(str3, bundle);
            } catch (Exception e) {
                Log.e(TAG, "invokeModule error!", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Like invokeModule, but a RemoteException or runtime exception from the service reaches the
     * caller.
     */
    public static Bundle invokeModuleThrow(String str, String str2, Bundle bundle) throws RemoteException {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            return invokeInernal(str + "." + str2, bundle);
        }
        return null;
    }

    public static Bundle invoke(String str, Bundle bundle) {
        try {
            return invokeInernal(str, bundle);
        } catch (Exception e) {
            Log.e(TAG, "invoke error!", e);
            return null;
        }
    }

    public static Bundle invokeThrow(String str, Bundle bundle) throws RemoteException {
        return invokeInernal(str, bundle);
    }

    /**
     * An empty name returns null without contacting the service. For example,
     * invokeModule("eventhub", "post", b) sends "dg.eventhub.post".
     */
    private static Bundle invokeInernal(String str, Bundle bundle) throws RemoteException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Service commands are namespaced under "dg."
        String str2 = "dg." + str;
        IDexGuard service = getService();
        if (service != null) {
            return service.invoke(str2, bundle);
        }
        return null;
    }

    public static List<String> getXModulesList() {
        ArrayList arrayList = new ArrayList();
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("xm");
        if (jSONObjectDumpModuleInternal != null) {
            JSONArray jSONArrayOptJSONArray = jSONObjectDumpModuleInternal.optJSONArray("moduleList");
            if (jSONArrayOptJSONArray != null) {
                for (int i = 0; i < jSONArrayOptJSONArray.length(); i++) {
                    String strOptString = jSONArrayOptJSONArray.optString(i);
                    if (!TextUtils.isEmpty(strOptString)) {
                        arrayList.add(strOptString);
                    }
                }
            }
        }
        return arrayList;
    }

    public static long getXModuleLastUpdate() {
        JSONObject jSONObjectDumpModuleInternal = dumpModuleInternal("xm");
        if (jSONObjectDumpModuleInternal != null) {
            return jSONObjectDumpModuleInternal.optLong("lastUpdate", 0L);
        }
        return 0L;
    }

    /**
     * -1 when the service is unavailable or the key is absent from the "auth" module.
     */
    public static int getAuthState(String str) {
        return dumpModule("auth").optInt(str, -1);
    }

    public static boolean postEvent(String str, Bundle bundle) {
        if (TextUtils.isEmpty(str)) {
            Log.w(TAG, "postEvent() event is null");
            return false;
        }
        return postEventInternal(str, bundle, null);
    }

    /**
     * On success returns the same callback, which is needed later to unsubscribe. Otherwise
     * returns null.
     */
    public static EventCallback subscribeEvent(String str, EventCallback eventCallback) {
        if (!TextUtils.isEmpty(str) && eventCallback != null) {
            if (subscribeEventInternal(str, eventCallback, null)) {
                return eventCallback;
            }
            return null;
        }
        Log.w(TAG, "subscribeEvent() event or callback is null");
        return null;
    }

    public static boolean unsubscribeEvent(String str, EventCallback eventCallback) {
        if (TextUtils.isEmpty(str) || eventCallback == null) {
            Log.w(TAG, "unsubscribeEvent() event or callback is null");
            return false;
        }
        return unsubscribeEventInternal(str, eventCallback, null);
    }

    /**
     * Sends a null event name, so the request names only the callback.
     */
    public static boolean unsubscribeEventCallbacks(EventCallback eventCallback) {
        if (eventCallback == null) {
            return false;
        }
        return unsubscribeEventInternal(null, eventCallback, null);
    }

    /**
     * True only if the service replies with result=true. A missing service or an exception gives
     * false.
     */
    private static boolean postEventInternal(String str, Bundle bundle, Bundle bundle2) {
        Bundle bundle3 = new Bundle();
        bundle3.putString("event", str);
        bundle3.putBundle("params", bundle);
        bundle3.putBundle("options", bundle2);
        Bundle bundleInvokeModule = invokeModule("eventhub", "post", bundle3);
        return bundleInvokeModule != null && bundleInvokeModule.getBoolean("result", false);
    }

    private static boolean subscribeEventInternal(String str, EventCallback eventCallback, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        bundle2.putString("event", str);
        bundle2.putBinder("callback", eventCallback.getBinder());
        bundle2.putBundle("options", bundle);
        Bundle bundleInvokeModule = invokeModule("eventhub", "subscribe", bundle2);
        return bundleInvokeModule != null && bundleInvokeModule.getBoolean("result", false);
    }

    private static boolean unsubscribeEventInternal(String str, EventCallback eventCallback, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        bundle2.putString("event", str);
        bundle2.putBinder("callback", eventCallback.getBinder());
        bundle2.putBundle("options", bundle);
        Bundle bundleInvokeModule = invokeModule("eventhub", "unsubscribe", bundle2);
        return bundleInvokeModule != null && bundleInvokeModule.getBoolean("result", false);
    }

    /**
     * The value object must be non-null, since its class name is logged.
     */
    static void typeWarning(String str, Object obj, String str2, ClassCastException classCastException) {
        typeWarning(str, obj, str2, "<null>", classCastException);
    }

    static void typeWarning(String str, Object obj, String str2, Object obj2, ClassCastException classCastException) {
        Log.w(TAG, "Key " + str + " expected " + str2 + " but value was a " + obj.getClass().getName() + ".  The default value " + obj2 + " was returned.");
        Log.w(TAG, "Attempt to cast generated internal exception:", classCastException);
    }

    /**
     * Protocol 2 and later asks for the full key directly. Earlier services are asked for the
     * whole module: "system.foo" requests module "system" and then looks up "system.foo" in the
     * reply. On that path a key without a dot always gives null.
     */
    public static String getConfig(String str) {
        if (getProtocolVersion() >= 2) {
            Map<String, String> mapOutput2 = deviceConfig().output(Arrays.asList(str));
            if (mapOutput2 != null) {
                return mapOutput2.get(str);
            }
        } else {
            String[] strArrParseKey = parseKey(str);
            String module = strArrParseKey[0];
            String key = strArrParseKey[1];
            if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(key)) {
                Map<String, String> mapOutput = deviceConfig().output(Arrays.asList(module));
                if (mapOutput != null) {
                    return mapOutput.get(str);
                }
            }
        }
        return null;
    }

    public static Map<String, String> getConfigs(String str) {
        return deviceConfig().output(Arrays.asList(str));
    }

    public static Config deviceConfig() {
        return new Config();
    }

    /**
     * Builder of config commands. mActions and mDatas are parallel lists, so entry i of one
     * belongs to entry i of the other.
     */
    public static class Config {
        public static final String ACTION_ADD = "a";
        public static final String ACTION_CLEAR_ALL = "c";
        public static final String ACTION_REMOVE = "r";
        private final ArrayList<String> mActions = new ArrayList<>();
        private final ArrayList<String> mDatas = new ArrayList<>();

        private Config() {
        }

        /**
         * Empty keys are ignored. update("a.b", 3) queues action "a" with data "a.b=3"; a null
         * value gives "a.b=".
         */
        public Config update(String str, Object obj) {
            if (!TextUtils.isEmpty(str)) {
                this.mActions.add(ACTION_ADD);
                this.mDatas.add(String.format("%s=%s", str, obj != null ? obj.toString() : ""));
            }
            return this;
        }

        public Config remove(String str) {
            if (!TextUtils.isEmpty(str)) {
                this.mActions.add(ACTION_REMOVE);
                this.mDatas.add(str);
            }
            return this;
        }

        public Config clearAll() {
            this.mActions.add(ACTION_CLEAR_ALL);
            // Null data keeps both lists the same length.
            this.mDatas.add(null);
            return this;
        }

        /**
         * Success means the reply carries an "affectedModules" list. The queued actions are not
         * cleared, so a second commit resends them.
         */
        public synchronized boolean commit() {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("action", this.mActions);
            bundle.putStringArrayList("data", this.mDatas);
            Bundle bundleInvoke = IDexGuardClient.invoke("deviceconfig.cmd", bundle);
            if (bundleInvoke != null) {
                return bundleInvoke.getStringArrayList("affectedModules") != null;
            }
            return false;
        }

        /**
         * A null list leaves "modules" out of the request. If "keys" and "values" are missing or
         * differ in length, the map is empty. A repeated key keeps its last value.
         */
        public Map<String, String> output(List<String> list) {
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            Bundle bundle = new Bundle();
            if (list != null) {
                bundle.putStringArrayList("modules", new ArrayList<>(list));
            }
            Bundle bundleInvoke = IDexGuardClient.invoke("deviceconfig.output", bundle);
            if (bundleInvoke != null) {
                ArrayList<String> stringArrayList = bundleInvoke.getStringArrayList("keys");
                ArrayList<String> stringArrayList2 = bundleInvoke.getStringArrayList("values");
                if (stringArrayList != null && stringArrayList2 != null && stringArrayList.size() == stringArrayList2.size()) {
                    for (int i = 0; i < stringArrayList.size(); i++) {
                        linkedHashMap.put(stringArrayList.get(i), stringArrayList2.get(i));
                    }
                }
            }
            return linkedHashMap;
        }

        public Map<String, String> output() {
            return output(null);
        }
    }

    /**
     * Logs the "base" module JSON, or "!" when it cannot be read, as the ROM identity.
     */
    private static void apiWarning(String str) {
        Object objDumpModuleInternal = dumpModuleInternal("base");
        if (objDumpModuleInternal == null) {
            objDumpModuleInternal = "!";
        }
        Log.w(TAG, String.format("API [%s] is not supported on ROM %s", str, objDumpModuleInternal));
    }

    public static Map<String, String> getSystemProps(String str) {
        Map<String, String> map;
        try {
            if (sSystemProperties_native_get_object == null) {
                synchronized (SYSTEM_PROPERTIES_METHOD_LOCK) {
                    if (sSystemProperties_native_get_object == null) {
                        // Class.class has the bootstrap loader (null), so forName resolves the
                        // platform class from the boot class path.
                        Method declaredMethod = Class.forName("android.os.SystemProperties", true, Class.class.getClassLoader()).getDeclaredMethod("native_get_object", String.class);
                        declaredMethod.setAccessible(true);
                        sSystemProperties_native_get_object = declaredMethod;
                    }
                }
            }
            if (sSystemProperties_native_get_object != null) {
                map = (Map) sSystemProperties_native_get_object.invoke(null, str);
            } else {
                map = null;
            }
            return map;
        } catch (NoSuchMethodException e) {
            apiWarning("getSystemProps");
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * True means only that the reflective call did not throw.
     */
    public static boolean setSystemProp(String str, String str2) {
        try {
            if (sSystemProperties_native_set == null) {
                synchronized (SYSTEM_PROPERTIES_METHOD_LOCK) {
                    if (sSystemProperties_native_set == null) {
                        Method declaredMethod = Class.forName("android.os.SystemProperties", true, Class.class.getClassLoader()).getDeclaredMethod("set", String.class, String.class);
                        declaredMethod.setAccessible(true);
                        sSystemProperties_native_set = declaredMethod;
                    }
                }
            }
            if (sSystemProperties_native_set == null) {
                return false;
            }
            sSystemProperties_native_set.invoke(null, str, str2);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * The default is returned only when the lookup throws. An unset property gives whatever
     * SystemProperties.get(String) returns, not str2.
     */
    public static String getSystemProp(String str, String str2) {
        String str3;
        try {
            if (sSystemProperties_native_get == null) {
                synchronized (SYSTEM_PROPERTIES_METHOD_LOCK) {
                    if (sSystemProperties_native_get == null) {
                        Method declaredMethod = Class.forName("android.os.SystemProperties", true, Class.class.getClassLoader()).getDeclaredMethod("get", String.class);
                        declaredMethod.setAccessible(true);
                        sSystemProperties_native_get = declaredMethod;
                    }
                }
            }
            if (sSystemProperties_native_get != null) {
                str3 = (String) sSystemProperties_native_get.invoke(null, str);
            } else {
                str3 = str2;
            }
            return str3;
        } catch (Throwable th) {
            th.printStackTrace();
            return str2;
        }
    }

    public static long getSdkProtocolVersion() {
        return 16L;
    }
}
