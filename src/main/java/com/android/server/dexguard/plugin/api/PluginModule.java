package com.android.server.dexguard.plugin.api;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.android.server.dexguard.DGLog;
import com.android.server.dexguard.IDexGuard;
import com.android.server.dexguard.IDexGuardClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of a plug-in, and the binder its provider hands to the ROM, which dumps and invokes it
 * as clients do the service. The ROM destroys it by invoking METHOD_DESTROY.
 */
public abstract class PluginModule extends IDexGuard.Stub {
    private static final String TAG = "PluginModule";
    public static final String METHOD_DESTROY = "dg.destroy";
    protected Context mContext;
    private PluginConfig mConfig;
    private String mName;
    private volatile boolean mDestroyed;

    public void attach(Context context, ProviderInfo providerInfo, PluginConfig config) {
        mContext = context;
        mConfig = config;
        mName = providerInfo.authority.substring((context.getPackageName() + ".plugin.").length());
        DGLog.i(TAG, "attach() %s", mName);
    }

    /**
     * The old boot path: the module registers itself with the service.
     */
    public boolean register() {
        Bundle args = new Bundle();
        args.putString("name", getName());
        args.putBinder("service", this);
        args.putLong("versionCode", versionCode());
        args.putString("pkg", mContext.getPackageName());
        return IDexGuardClient.invoke("plugin.register", args) != null;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public String getName() {
        return mName;
    }

    public long versionCode() {
        return mConfig.version;
    }

    public long minProtocolVersion() {
        return mConfig.minProtocolVersion;
    }

    public boolean isCritical() {
        return mConfig.critical;
    }

    public long getCriticalTimeout() {
        return mConfig.criticalTimeout;
    }

    public boolean isConfig() {
        return mConfig.config;
    }

    @Override
    public String dump(String[] modules) {
        JSONObject result = new JSONObject();
        try {
            result.put(getName(), onDump());
        } catch (JSONException e) {
            DGLog.e(TAG, "dump() error!", e);
        }
        return result.toString();
    }

    @Override
    public Bundle invoke(String method, Bundle args) {
        if (METHOD_DESTROY.equals(method)) {
            mDestroyed = true;
            DGLog.i(TAG, "%s destroyed", mName);
            return new Bundle();
        }
        return onInvoke(method, args);
    }

    /**
     * The module's state in a dump.
     */
    protected JSONObject onDump() throws JSONException {
        return new JSONObject().put("versionCode", versionCode());
    }

    /**
     * Answers one of the module's methods.
     */
    protected abstract Bundle onInvoke(String method, Bundle args);
}
