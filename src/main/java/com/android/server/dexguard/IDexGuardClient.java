/*
 * Wraps a binder service registered under "dexguard" in a set of static calls. getService looks
 * the binder up once through the reflective ServiceManager and caches it. Reads go through
 * dumpInternal, which returns a JSON object keyed by module name; commands go through
 * invokeInternal, which prefixes "dg." and sends a Bundle. Module getters, the event methods and
 * Config build on those two paths, and most failures become null, false, -1 or an empty collection
 * instead of exceptions. System properties are read and written through
 * android.os.SystemProperties methods that are resolved reflectively and cached.
 */
package com.android.server.dexguard;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.server.dexguard.utils.EventCallback;
import com.android.server.dexguard.utils.ProtocolVersions;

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

public class IDexGuardClient {
    public static final String DEXGUARD_SERVICE_NAME = "dexguard";
    /**
     * Set during class initialisation from getSdkProtocolVersion, so it always equals
     * ProtocolVersions.SDK.
     */
    public static final long SDK_PROTOCOL_VERSION = getSdkProtocolVersion();
    public static final String SDK_VERSION = "2.1";
    private static final String TAG = "IDexGuardClient";
    public static final int UID_GLOBAL = -1;
    private static final Object SERVICE_LOCK = new Object();
    private static final Object PROTOCOL_VERSION_LOCK = new Object();
    private static final Object SYSTEM_PROPERTIES_METHOD_LOCK = new Object();
    /**
     * Volatile so the double-checked locking in getService publishes the proxy. It stays null
     * until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private static volatile IDexGuard sService = null;
    /**
     * A negative value means the service has not yet reported a version; getProtocolVersion fills
     * it in.
     */
    private static long sProtocolVersion = -1;
    /**
     * Reflective handles resolved on first use under SYSTEM_PROPERTIES_METHOD_LOCK and then
     * reused.
     */
    private static Method sSystemProperties_native_get_object = null;
    private static Method sSystemProperties_native_set = null;
    private static Method sSystemProperties_native_get = null;

    /** Reflection wrapper around the hidden android.os.ServiceManager. */
    private static class ServiceManager {
        private static final String CLASSNAME_SERVICE_MANAGER = "android.os.ServiceManager";
        private static final String TAG = "ServiceManager";
        /**
         * The lookups run in order, so if one fails, that handle and every handle after it stay
         * null. Each wrapper then returns null or does nothing.
         */
        private static Class<?> sServiceManagerClass = null;
        private static Method sGetServiceMethod = null;
        private static Method sCheckServiceMethod = null;
        private static Method sAddServiceMethod = null;
        private static Method sListServicesMethod = null;

        static {
            try {
                // Loads the class without initialising it, through the current thread's context
                // class loader.
                sServiceManagerClass = Class.forName(CLASSNAME_SERVICE_MANAGER, false, Thread.currentThread().getContextClassLoader());
                sGetServiceMethod = sServiceManagerClass.getMethod("getService", String.class);
                sCheckServiceMethod = sServiceManagerClass.getMethod("checkService", String.class);
                sAddServiceMethod = sServiceManagerClass.getMethod("addService", String.class, IBinder.class);
                sListServicesMethod = sServiceManagerClass.getMethod("listServices");
            } catch (ClassNotFoundException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
            } catch (NoSuchMethodException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
            }
        }

        public ServiceManager() {
        }

        /**
         * Never throws: an unresolved method or any failure of the call is logged and gives null.
         */
        public static IBinder getService(Object name) {
            if (sGetServiceMethod == null) {
                return null;
            }
            try {
                return (IBinder) sGetServiceMethod.invoke(null, name);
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

        /**
         * Same contract as getService: null when the method is unresolved or the call fails.
         */
        public static IBinder checkService(Object name) {
            if (sCheckServiceMethod == null) {
                return null;
            }
            try {
                return (IBinder) sCheckServiceMethod.invoke(null, name);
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

        /**
         * Does nothing when unresolved, and logs any failure of the call instead of rethrowing it.
         */
        public static void addService(String name, IBinder service) {
            if (sAddServiceMethod == null) {
                return;
            }
            try {
                sAddServiceMethod.invoke(null, name, service);
            } catch (IllegalAccessException e) {
                Log.w("ServiceManagerCompat", "unexpected", e);
            } catch (InvocationTargetException e2) {
                Log.w("ServiceManagerCompat", "unexpected", e2);
            } catch (Exception e3) {
                Log.w("ServiceManagerCompat", "unexpected", e3);
            }
        }

        /**
         * Returns null, not an empty array, when the method is unresolved or the call fails.
         */
        public static String[] listServices() {
            if (sListServicesMethod == null) {
                return null;
            }
            try {
                return (String[]) sListServicesMethod.invoke(null);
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
     * Double-checked lazy lookup. Only a non-null proxy is stored, so a missing binder or a failed
     * conversion is logged, returns null, and is retried on the next call.
     */
    private static IDexGuard getService() {
        if (sService == null) {
            synchronized (SERVICE_LOCK) {
                if (sService == null) {
                    IBinder binder = ServiceManager.getService(DEXGUARD_SERVICE_NAME);
                    if (binder != null) {
                        IDexGuard service = IDexGuard.Stub.asInterface(binder);
                        if (service != null) {
                            sService = service;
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

    private static String[] parseKey(String key) {
        // Splits only at the first dot. "audio.volume.max" gives ["audio", "volume.max"]; "audio"
        // gives ["audio", null], so callers must check the second part.
        String[] parts = key.split("\\.", 2);
        return parts.length == 2 ? parts : new String[]{key, null};
    }

    /**
     * Returns the raw JSON text, or null when the service is missing or the call fails.
     */
    public static String dump(String[] modules) {
        return dumpInternal(modules);
    }

    /**
     * Parses the dump as one JSON object keyed by module name and keeps only entries whose value
     * is itself an object. With null modules it takes every top-level key; otherwise it follows
     * the order of the request, which the LinkedHashMap keeps. A parse error is logged and leaves
     * the map empty. The result is never null.
     */
    public static Map<String, JSONObject> dumpModules(String[] modules) {
        JSONObject module;
        Map<String, JSONObject> result = new LinkedHashMap<>();
        String dump = dumpInternal(modules);
        if (!TextUtils.isEmpty(dump)) {
            try {
                JSONObject json = new JSONObject(dump);
                if (modules != null) {
                    for (String name : modules) {
                        if (!TextUtils.isEmpty(name) && (module = json.optJSONObject(name)) != null) {
                            result.put(name, module);
                        }
                    }
                } else {
                    Iterator<String> names = json.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        if (!TextUtils.isEmpty(name)) {
                            module = json.optJSONObject(name);
                            if (module != null) {
                                result.put(name, module);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                Log.e(TAG, "dumpJson() error: " + th);
            }
        }
        return result;
    }

    /**
     * Never null: an unavailable module gives an empty JSONObject, so callers can chain opt*
     * calls.
     */
    public static JSONObject dumpModule(String name) {
        JSONObject module = dumpModuleInternal(name);
        return module == null ? new JSONObject() : module;
    }

    /**
     * Asks the service for just this one module and pulls it out of the reply. Gives null for an
     * empty name, a missing service, unparsable text, or a value that is not an object.
     */
    private static JSONObject dumpModuleInternal(String name) {
        if (!TextUtils.isEmpty(name)) {
            String dump = dumpInternal(new String[]{name});
            if (!TextUtils.isEmpty(dump)) {
                try {
                    return new JSONObject(dump).optJSONObject(name);
                } catch (Throwable th) {
                    Log.e(TAG, "dumpJson() error: " + th);
                }
            }
        }
        return null;
    }

    /**
     * The only path to service.dump. Any Throwable, including RemoteException, is logged and
     * becomes null.
     */
    private static String dumpInternal(String[] modules) {
        IDexGuard service = getService();
        if (service != null) {
            try {
                return service.dump(modules);
            } catch (Throwable th) {
                Log.e(TAG, "dumpInternal error: " + th);
            }
        }
        return null;
    }

    public static String getDeviceCode() {
        // Gives null when the device module or its "code" field is missing.
        JSONObject module = dumpModuleInternal("device");
        if (module != null) {
            return module.optString("code", null);
        }
        return null;
    }

    public static String getDeviceCode2() {
        JSONObject module = dumpModuleInternal("device");
        if (module != null) {
            return module.optString("code2", null);
        }
        return null;
    }

    public static String getDeviceIp() {
        // The device IP is read from the "system" module, not from "device".
        JSONObject module = dumpModuleInternal("system");
        if (module != null) {
            return module.optString("deviceIp", null);
        }
        return null;
    }

    public static long getRomVersion() {
        // Gives -1 both when the base module is unavailable and when versionCode is missing or not
        // numeric.
        JSONObject module = dumpModuleInternal("base");
        if (module != null) {
            return module.optLong("versionCode", -1L);
        }
        return -1L;
    }

    /**
     * Cached after the first read that reaches the base module. If that module lacks
     * protocolVersion, ProtocolVersions.V2_8 is cached instead. While the service is unavailable
     * the method returns -1 and tries again on the next call.
     */
    public static long getProtocolVersion() {
        JSONObject module;
        if (sProtocolVersion < 0) {
            synchronized (PROTOCOL_VERSION_LOCK) {
                if (sProtocolVersion < 0 && (module = dumpModuleInternal("base")) != null) {
                    sProtocolVersion = module.optLong("protocolVersion", ProtocolVersions.V2_8);
                }
            }
        }
        return sProtocolVersion;
    }

    public static String getRomVersionName() {
        JSONObject module = dumpModuleInternal("base");
        if (module != null) {
            return module.optString("versionName", null);
        }
        return null;
    }

    /**
     * Joins with a dot and then invokeInternal adds the prefix, so ("eventhub", "post") is sent as
     * "dg.eventhub.post". An empty module or method gives null without a call, and exceptions are
     * logged and become null.
     */
    public static Bundle invokeModule(String module, String method, Bundle args) {
        if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(method)) {
            try {
                return invokeInternal(module + "." + method, args);
            } catch (Exception e) {
                Log.e(TAG, "invokeModule error!", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Same routing as invokeModule, but RemoteException and runtime exceptions reach the caller.
     */
    public static Bundle invokeModuleThrow(String module, String method, Bundle args) throws RemoteException {
        if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(method)) {
            return invokeInternal(module + "." + method, args);
        }
        return null;
    }

    /**
     * Takes an already dotted name such as "deviceconfig.output" and turns every exception into
     * null.
     */
    public static Bundle invoke(String method, Bundle args) {
        try {
            return invokeInternal(method, args);
        } catch (Exception e) {
            Log.e(TAG, "invoke error!", e);
            return null;
        }
    }

    public static Bundle invokeThrow(String method, Bundle args) throws RemoteException {
        return invokeInternal(method, args);
    }

    /**
     * Gives null for an empty method or a missing service. A RemoteException from the call
     * propagates, and the wrappers above decide whether to swallow it.
     */
    private static Bundle invokeInternal(String method, Bundle args) throws RemoteException {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        IDexGuard service = getService();
        if (service != null) {
            // Service commands are namespaced under "dg."
            return service.invoke("dg." + method, args);
        }
        return null;
    }

    /**
     * Reads the "moduleList" array of the "xm" module and skips empty entries. The list is never
     * null, only empty.
     */
    public static List<String> getXModulesList() {
        List<String> modules = new ArrayList<>();
        JSONObject module = dumpModuleInternal("xm");
        if (module != null) {
            JSONArray moduleList = module.optJSONArray("moduleList");
            if (moduleList != null) {
                for (int i = 0; i < moduleList.length(); i++) {
                    String name = moduleList.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        modules.add(name);
                    }
                }
            }
        }
        return modules;
    }

    public static long getXModuleLastUpdate() {
        // Gives 0 when the xm module or its lastUpdate field is missing.
        JSONObject module = dumpModuleInternal("xm");
        if (module != null) {
            return module.optLong("lastUpdate", 0L);
        }
        return 0L;
    }

    public static int getAuthState(String key) {
        // No null check is needed because dumpModule returns an empty object. A missing module or
        // key gives -1.
        return dumpModule("auth").optInt(key, -1);
    }

    /**
     * An empty event is rejected without a call. Otherwise the result is the service's "result"
     * flag.
     */
    public static boolean postEvent(String event, Bundle params) {
        if (TextUtils.isEmpty(event)) {
            Log.w(TAG, "postEvent() event is null");
            return false;
        }
        return postEventInternal(event, params, null);
    }

    /**
     * Returns the same callback on success, so the caller can keep it for a later unsubscribe. Bad
     * arguments or a refused subscription give null.
     */
    public static EventCallback subscribeEvent(String event, EventCallback eventCallback) {
        if (!TextUtils.isEmpty(event) && eventCallback != null) {
            if (subscribeEventInternal(event, eventCallback, null)) {
                return eventCallback;
            }
            return null;
        }
        Log.w(TAG, "subscribeEvent() event or callback is null");
        return null;
    }

    public static boolean unsubscribeEvent(String event, EventCallback eventCallback) {
        if (TextUtils.isEmpty(event) || eventCallback == null) {
            Log.w(TAG, "unsubscribeEvent() event or callback is null");
            return false;
        }
        return unsubscribeEventInternal(event, eventCallback, null);
    }

    /**
     * Sends the request with a null event name and this callback's binder, unlike
     * unsubscribeEvent, which requires an event.
     */
    public static boolean unsubscribeEventCallbacks(EventCallback eventCallback) {
        if (eventCallback == null) {
            return false;
        }
        return unsubscribeEventInternal(null, eventCallback, null);
    }

    /**
     * The three eventhub helpers send the same request shape: event name, payload, and options,
     * which every caller here passes as null. A null reply, caused by a missing service or a
     * swallowed error, counts as false.
     */
    private static boolean postEventInternal(String event, Bundle params, Bundle options) {
        Bundle request = new Bundle();
        request.putString("event", event);
        request.putBundle("params", params);
        request.putBundle("options", options);
        Bundle reply = invokeModule("eventhub", "post", request);
        return reply != null && reply.getBoolean("result", false);
    }

    private static boolean subscribeEventInternal(String event, EventCallback eventCallback, Bundle options) {
        Bundle request = new Bundle();
        request.putString("event", event);
        // The callback travels to the service as its binder rather than as the Java object.
        request.putBinder("callback", eventCallback.getBinder());
        request.putBundle("options", options);
        Bundle reply = invokeModule("eventhub", "subscribe", request);
        return reply != null && reply.getBoolean("result", false);
    }

    private static boolean unsubscribeEventInternal(String event, EventCallback eventCallback, Bundle options) {
        Bundle request = new Bundle();
        request.putString("event", event);
        request.putBinder("callback", eventCallback.getBinder());
        request.putBundle("options", options);
        Bundle reply = invokeModule("eventhub", "unsubscribe", request);
        return reply != null && reply.getBoolean("result", false);
    }

    /**
     * Logs "<null>" as the default value shown in the warning.
     */
    static void typeWarning(String key, Object value, String className, ClassCastException e) {
        typeWarning(key, value, className, "<null>", e);
    }

    static void typeWarning(String key, Object value, String className, Object defaultValue, ClassCastException e) {
        // Two log lines: a summary naming the key, the expected and actual types and the default,
        // then the ClassCastException with its stack.
        Log.w(TAG, "Key " + key + " expected " + className + " but value was a " + value.getClass().getName() + ".  The default value " + defaultValue + " was returned.");
        Log.w(TAG, "Attempt to cast generated internal exception:", e);
    }

    public static String getConfig(String key) {
        // From V3_0 on, the full key is sent to output. Before that, the key is split and the
        // whole module is fetched. For example, "audio.volume" fetches module "audio" and then
        // looks up "audio.volume" in the result.
        if (getProtocolVersion() >= ProtocolVersions.V3_0) {
            Map<String, String> configs = deviceConfig().output(Arrays.asList(key));
            if (configs != null) {
                return configs.get(key);
            }
        } else {
            String[] parts = parseKey(key);
            String module = parts[0];
            String name = parts[1];
            // On older protocols a key without a dot, or with nothing after it, gives null without
            // a call.
            if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(name)) {
                Map<String, String> configs = deviceConfig().output(Arrays.asList(module));
                if (configs != null) {
                    return configs.get(key);
                }
            }
        }
        return null;
    }

    public static Map<String, String> getConfigs(String module) {
        // Returns all entries for one module, or an empty map when the service gives nothing.
        return deviceConfig().output(Arrays.asList(module));
    }

    /**
     * Each call starts a new, empty batch; nothing is sent until commit or output.
     */
    public static Config deviceConfig() {
        return new Config();
    }

    /**
     * mActions and mDatas are parallel lists: index i of each forms one operation, so every
     * builder method appends to both, in call order.
     */
    public static class Config {
        public static final String ACTION_ADD = "a";
        public static final String ACTION_CLEAR_ALL = "c";
        public static final String ACTION_REMOVE = "r";
        private final ArrayList<String> mActions = new ArrayList<>();
        private final ArrayList<String> mDatas = new ArrayList<>();

        private Config() {
        }

        public Config update(String key, Object value) {
            if (!TextUtils.isEmpty(key)) {
                this.mActions.add(ACTION_ADD);
                // Encodes each entry as "key=value", with a null value sent as empty;
                // update("a.b", 5) stores "a.b=5". An empty key is ignored.
                this.mDatas.add(String.format("%s=%s", key, value != null ? value.toString() : ""));
            }
            return this;
        }

        public Config remove(String key) {
            if (!TextUtils.isEmpty(key)) {
                this.mActions.add(ACTION_REMOVE);
                this.mDatas.add(key);
            }
            return this;
        }

        public Config clearAll() {
            this.mActions.add(ACTION_CLEAR_ALL);
            // The null entry keeps the data list the same length as the action list.
            this.mDatas.add(null);
            return this;
        }

        /**
         * Sends both lists as "action" and "data" to deviceconfig.cmd. Success means the reply
         * contains an "affectedModules" list, even an empty one. The lists are not cleared, so a
         * second commit resends the same operations.
         */
        public synchronized boolean commit() {
            Bundle request = new Bundle();
            request.putStringArrayList("action", this.mActions);
            request.putStringArrayList("data", this.mDatas);
            Bundle reply = IDexGuardClient.invoke("deviceconfig.cmd", request);
            if (reply != null) {
                return reply.getStringArrayList("affectedModules") != null;
            }
            return false;
        }

        public Map<String, String> output(List<String> modules) {
            Map<String, String> configs = new LinkedHashMap<>();
            Bundle request = new Bundle();
            // With null modules the "modules" entry is left out of the request completely.
            if (modules != null) {
                request.putStringArrayList("modules", new ArrayList<>(modules));
            }
            Bundle reply = IDexGuardClient.invoke("deviceconfig.output", request);
            if (reply != null) {
                ArrayList<String> keys = reply.getStringArrayList("keys");
                ArrayList<String> values = reply.getStringArrayList("values");
                // Keys and values come back as parallel lists. If either is missing or their sizes
                // differ, the map stays empty; for a duplicate key the later value wins.
                if (keys != null && values != null && keys.size() == values.size()) {
                    for (int i = 0; i < keys.size(); i++) {
                        configs.put(keys.get(i), values.get(i));
                    }
                }
            }
            return configs;
        }

        public Map<String, String> output() {
            return output(null);
        }
    }

    /**
     * The module object is formatted with toString, so the warning shows the base module's JSON,
     * or "!" when it is unavailable.
     */
    private static void apiWarning(String api) {
        Object rom = dumpModuleInternal("base");
        if (rom == null) {
            rom = "!";
        }
        Log.w(TAG, String.format("API [%s] is not supported on ROM %s", api, rom));
    }

    public static Map<String, String> getSystemProps(String prefix) {
        try {
            if (sSystemProperties_native_get_object == null) {
                synchronized (SYSTEM_PROPERTIES_METHOD_LOCK) {
                    if (sSystemProperties_native_get_object == null) {
                        // Class.class.getClassLoader() is the bootstrap loader, so the class is
                        // resolved from the boot class path.
                        Method declaredMethod = Class.forName("android.os.SystemProperties", true, Class.class.getClassLoader()).getDeclaredMethod("native_get_object", String.class);
                        declaredMethod.setAccessible(true);
                        sSystemProperties_native_get_object = declaredMethod;
                    }
                }
            }
            if (sSystemProperties_native_get_object != null) {
                return (Map<String, String>) sSystemProperties_native_get_object.invoke(null, prefix);
            }
            return null;
        } catch (NoSuchMethodException e) {
            apiWarning("getSystemProps");
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves SystemProperties.set(String, String) once. true means only that the call returned
     * without throwing.
     */
    public static boolean setSystemProp(String key, String value) {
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
            sSystemProperties_native_set.invoke(null, key, value);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * The default is returned only when the lookup throws. An unset property gives whatever
     * SystemProperties.get(String) returns, not defaultValue.
     */
    public static String getSystemProp(String key, String defaultValue) {
        try {
            // Resolved once under the same lock as the other property handles.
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
                return (String) sSystemProperties_native_get.invoke(null, key);
            }
            return defaultValue;
        } catch (Throwable th) {
            th.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns the compile-time ProtocolVersions.SDK; getProtocolVersion gives the service's
     * version.
     */
    public static long getSdkProtocolVersion() {
        return ProtocolVersions.SDK;
    }
}
