// Stand-in for the ROM's "dexguard" system service (a plain stand-in, not the ROM): it holds the
// modules it is given, an event hub, a key=value device config and the registered plug-ins, and
// answers the calls the SDK sends. A config command tells each module it touched to that module's
// change event's subscribers.
package com.android.server.dexguard.rom;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.server.dexguard.IDexGuard;
import com.android.server.dexguard.utils.DgEvents;
import com.android.server.dexguard.utils.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DexGuardService extends IDexGuard.Stub {
    private final JSONObject mModules;
    private final Map<String, Set<EventCallback>> mSubscribers = new LinkedHashMap<>();
    private final Map<String, String> mConfig = new LinkedHashMap<>();
    private final Map<String, IDexGuard> mPlugins = new LinkedHashMap<>();

    public DexGuardService(JSONObject modules) {
        mModules = modules;
    }

    @Override
    public synchronized String dump(String[] modules) {
        if (modules == null) {
            return mModules.toString();
        }
        JSONObject result = new JSONObject();
        for (String module : modules) {
            try {
                result.putOpt(module, mModules.opt(module));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return result.toString();
    }

    @Override
    public synchronized Bundle invoke(String method, Bundle args) throws RemoteException {
        Bundle result = new Bundle();
        switch (method) {
            case "dg.eventhub.subscribe": {
                EventCallback callback = new EventCallback.Proxy(args.getBinder("callback"),
                        Binder.getCallingPid(), Binder.getCallingUid());
                mSubscribers.computeIfAbsent(args.getString("event"), e -> new LinkedHashSet<>()).add(callback);
                result.putBoolean("result", true);
                return result;
            }
            case "dg.eventhub.unsubscribe": {
                EventCallback callback = new EventCallback.Proxy(args.getBinder("callback"),
                        Binder.getCallingPid(), Binder.getCallingUid());
                String event = args.getString("event");
                boolean removed = false;
                for (Map.Entry<String, Set<EventCallback>> entry : mSubscribers.entrySet()) {
                    if (event == null || event.equals(entry.getKey())) {
                        removed |= entry.getValue().remove(callback);
                    }
                }
                result.putBoolean("result", removed);
                return result;
            }
            case "dg.eventhub.post":
                post(args.getString("event"), args.getBundle("params"));
                result.putBoolean("result", true);
                return result;
            case "dg.deviceconfig.cmd": {
                ArrayList<String> affected = command(args.getStringArrayList("action"), args.getStringArrayList("data"));
                for (String module : affected) {
                    post(DgEvents.getModuleChangedEvent(module), null);
                }
                result.putStringArrayList("affectedModules", affected);
                return result;
            }
            case "dg.deviceconfig.output": {
                List<String> asked = args.getStringArrayList("modules");
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                for (Map.Entry<String, String> entry : mConfig.entrySet()) {
                    if (asked == null || asked.contains(entry.getKey()) || asked.contains(moduleOf(entry.getKey()))) {
                        keys.add(entry.getKey());
                        values.add(entry.getValue());
                    }
                }
                result.putStringArrayList("keys", keys);
                result.putStringArrayList("values", values);
                return result;
            }
            case "dg.plugin.register":
                mPlugins.put(args.getString("name"), IDexGuard.Stub.asInterface(args.getBinder("service")));
                result.putBoolean("result", true);
                return result;
            default: {
                // "dg.<plug-in>.<method>" goes to that plug-in as "<method>".
                String[] parts = method.split("\\.", 3);
                IDexGuard plugin = parts.length == 3 ? mPlugins.get(parts[1]) : null;
                if (plugin == null) {
                    throw new IllegalArgumentException("unknown method " + method);
                }
                return plugin.invoke(parts[2], args);
            }
        }
    }

    /** Delivers the event to its live subscribers. */
    private void post(String event, Bundle params) {
        for (EventCallback callback : mSubscribers.getOrDefault(event, new LinkedHashSet<>())) {
            if (callback.isAlive()) {
                callback.postEvent(event, params);
            }
        }
    }

    /**
     * Runs the actions a (add "key=value"), r (remove a key) and c (clear all), and gives the
     * modules they touched.
     */
    private ArrayList<String> command(List<String> actions, List<String> data) {
        Set<String> affected = new LinkedHashSet<>();
        for (int i = 0; i < actions.size(); i++) {
            String item = data.get(i);
            switch (actions.get(i)) {
                case "a": {
                    String[] pair = item.split("=", 2);
                    mConfig.put(pair[0], pair[1]);
                    affected.add(moduleOf(pair[0]));
                    break;
                }
                case "r":
                    if (mConfig.remove(item) != null) {
                        affected.add(moduleOf(item));
                    }
                    break;
                case "c":
                    for (String key : mConfig.keySet()) {
                        affected.add(moduleOf(key));
                    }
                    mConfig.clear();
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + actions.get(i));
            }
        }
        return new ArrayList<>(affected);
    }

    private static String moduleOf(String key) {
        return TextUtils.split(key, "\\.")[0];
    }
}
