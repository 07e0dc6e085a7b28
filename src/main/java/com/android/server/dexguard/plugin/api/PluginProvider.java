/*
 * Hosts one plugin module inside a content provider and hands it to callers through call() only;
 * query, insert, update, delete and getType do nothing. When the provider is created,
 * ensurePluginInfo reads the plugin name from the authority, builds a PluginConfig from the
 * provider's meta-data, and loads the plugin class. Later, "boot" or "makePlugin" calls go through
 * makePlugin, which creates and attaches at most one live instance under mPluginLifeCycleLock.
 * "makePlugin" returns that instance as a binder in a Bundle, along with the plugin's description.
 */
package com.android.server.dexguard.plugin.api;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.android.server.dexguard.DGLog;
import com.android.server.dexguard.IDexGuardClient;
import com.android.server.dexguard.utils.ProtocolVersions;

public class PluginProvider extends ContentProvider {
    private static final String TAG = "PluginProvider";
    private static final String PROVIDER_CLASS_SUFFIX = "$Provider";
    public static final String ACTION = "com.android.server.dexguard.action.PLUGIN_PROVIDER";
    public static final String METHOD_INTERNAL_BOOT = "boot";
    public static final String METHOD_INTERNAL_MAKE_PLUGIN = "makePlugin";
    private ProviderInfo mBaseInfo;
    private PluginConfig mPluginConfig;

    private String mPluginName;
    private String mPluginClassName;
    private Class<? extends PluginModule> mPluginClass;
    private long mPluginVersion;

    /**
     * Written only inside makePlugin under mPluginLifeCycleLock. It holds the last created module,
     * even one whose attach failed.
     */
    private PluginModule mPluginInstance;

    private Context mContext;
    private PackageInfo mPackageInfo;
    private final Object mPluginLifeCycleLock = new Object();

    public ProviderInfo getBaseInfo() {
        return mBaseInfo;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Stored before super.attachInfo because the framework's attachInfo calls onCreate, and
        // ensurePluginInfo reads this field through getBaseInfo. If it were set afterwards, that
        // path would see null.
        mBaseInfo = info;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        DGLog.i(logTag(), "onCreate()");
        mContext = getContext();
        // The result is ignored and the provider still reports success. On any failure
        // mPluginClass stays null, so makePlugin later returns null.
        ensurePluginInfo();
        return true;
    }

    private boolean ensurePluginInfo() {
        DGLog.i(logTag(), "ensurePluginInfo()");
        ProviderInfo info = getBaseInfo();
        if (info != null) {
            final String providerClassName = info.name;
            String authority = info.authority;
            String authorityPrefix = mContext.getPackageName() + ".plugin.";
            if (!TextUtils.isEmpty(authority) && authority.startsWith(authorityPrefix)) {
                // Example: with package p and authority p.plugin.camera, the prefix is p.plugin.
                // and the plugin name is camera. An authority equal to the prefix leaves an empty
                // name and takes the error branch.
                String pluginName = authority.substring(authorityPrefix.length());
                if (!TextUtils.isEmpty(pluginName)) {
                    // 配置信息
                    try {
                        mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        // Looked up again with GET_META_DATA so that PluginConfig receives the
                        // provider's meta-data.
                        ProviderInfo metaProviderInfo = mContext.getPackageManager()
                                .getProviderInfo(new ComponentName(info.packageName, providerClassName), PackageManager.GET_META_DATA);
                        mPluginConfig = new PluginConfig(metaProviderInfo, mPackageInfo);
                        mPluginName = pluginName;
                        // Example: provider class a.b.Camera$Provider gives the hint a.b.Camera,
                        // and a class name without the suffix gives a null hint. Either way
                        // PluginConfig decides the final class name.
                        final String hintPluginClassName = providerClassName.endsWith(PROVIDER_CLASS_SUFFIX)
                                ? providerClassName.substring(0, providerClassName.length() - PROVIDER_CLASS_SUFFIX.length())
                                : null;
                        mPluginClassName = mPluginConfig.getPluginClassName(hintPluginClassName);
                        mPluginVersion = mPluginConfig.version;

                        if (!TextUtils.isEmpty(mPluginClassName)) {
                            //init plugin info
                            try {
                                // The cast is unchecked, so a class that is not a PluginModule
                                // loads here without error. It fails only at newInstance in
                                // makePlugin, where the error is caught and logged.
                                mPluginClass = (Class<? extends PluginModule>)
                                        mContext.getClassLoader().loadClass(mPluginClassName);
                                return true;
                            } catch (Throwable e) {
                                DGLog.e(logTag(), "ensurePluginInfo() load class " + mPluginClassName + " error!", e);
                            }
                        } else {
                            DGLog.e(logTag(), "ensurePluginInfo()"
                                    + " the plugin provider %s class not found: %s", providerClassName, mPluginClassName);
                        }
                    } catch (Throwable e) {
                        DGLog.e(logTag(), "ensurePluginInfo() error load packageInfo!", e);
                    }
                } else {
                    DGLog.e(logTag(), "ensurePluginInfo()"
                            + " the plugin provider %s has invalid plugin name: %s", providerClassName, pluginName);
                }
            } else {
                DGLog.e(logTag(), "ensurePluginInfo()"
                        + " the authority of plugin provider %s: %s is not prefix with %s", providerClassName, authority, authorityPrefix);
            }
        } else {
            DGLog.e(logTag(), "ensurePluginInfo() error init plugin info!");
        }
        return false;
    }

    /**
     * Creates and attaches the plugin instance, reusing a live one if present.
     */
    private PluginModule makePlugin() {
        synchronized (mPluginLifeCycleLock) {
            // A live instance is handed back again, so repeated calls yield the same module. A
            // destroyed one is dropped and replaced with a fresh instance.
            if (mPluginInstance != null && !mPluginInstance.isDestroyed()) {
                DGLog.w(logTag(), "makePlugin() plugin %s is already registered: %s", mPluginName, mPluginInstance);
                return mPluginInstance;
            }
            mPluginInstance = null;
            if (null != mPluginClass) {
                try {
                    PluginModule module = mPluginClass.newInstance();
                    // An SDK protocol older than the ROM's only logs a warning, and creation goes
                    // on.
                    final long remoteProtocolVersion = IDexGuardClient.getSdkProtocolVersion();
                    final long romProtocolVersion = IDexGuardClient.getProtocolVersion();
                    if (remoteProtocolVersion < romProtocolVersion) {
                        DGLog.w(TAG,
                                "The sdk api version %d of Your plugin %s is smaller than ROMapi version %d!"
                                        + " try update sdk if any compatible issue occurs",
                                remoteProtocolVersion, mPluginClass, romProtocolVersion);
                    }
                    try {
                        module.attach(mContext, mBaseInfo, mPluginConfig);
                    } catch (Throwable e) {
                        DGLog.e(logTag(), "makePlugin() plugin attach failed!", e);
                    } finally {
                        // This is in finally so the module is stored and returned even when attach
                        // threw. Callers receive it either way.
                        mPluginInstance = module;
                    }
                    return module;
                } catch (Throwable e) {
                    DGLog.e(logTag(), "makePlugin() new plugin instantiate failed!", e);
                }
            }
        }
        // Reached when no class was loaded or instantiation threw, so callers must handle null.
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        DGLog.i(logTag(), String.format("call() method = %s, arg = %s, extras = %s", method, arg, extras));
        if (METHOD_INTERNAL_BOOT.equals(method)) {
            // From protocol V4_0 on, boot is refused with a null result. Older protocols create
            // and register the plugin once.
            if (IDexGuardClient.getProtocolVersion() >= ProtocolVersions.V4_0) {
                //不再支持该方法的调用
                DGLog.w(TAG, "method %s is deprecated start from protocol version %d", method, ProtocolVersions.V4_0);
                return null;
            }
            // Only the first boot creates and registers the plugin. Later boots return an empty
            // Bundle without registering again.
            if (mPluginInstance == null) {
                PluginModule module = makePlugin();
                if (module != null) {
                    module.register();
                }
            } else {
                DGLog.d(TAG, "plugin already booted");
            }
            return new Bundle();
        } else if (METHOD_INTERNAL_MAKE_PLUGIN.equals(method)) {
            PluginModule module = makePlugin();
            Bundle bundle = new Bundle();
            // The binder entry is written even when module is null, and the descriptive keys
            // follow only for a non-null module. A missing name therefore signals that creation
            // failed.
            bundle.putBinder("service", module);
            if (module != null) {
                bundle.putString("name", module.getName());
                bundle.putLong("versionCode", module.versionCode());
                bundle.putLong("minProtocolVersion", module.minProtocolVersion());
                bundle.putString("pkg", mContext.getPackageName());
                bundle.putBoolean("isCritical", module.isCritical());
                bundle.putLong("criticalTimeout", module.getCriticalTimeout());
                bundle.putBoolean("isConfig", module.isConfig());
                bundle.putInt("uid", Process.myUid());
                bundle.putInt("pid", Process.myPid());
            }
            return bundle;
        } else {
            DGLog.e(logTag(), "call() unknown method %s", method);
        }
        // Unknown methods end here with a null result.
        return null;
    }

    /**
     * Example: once the plugin name camera is set, logs use PluginProvider#camera. Before that, or
     * after a failed setup, they use plain PluginProvider.
     */
    private String logTag() {
        if (!TextUtils.isEmpty(mPluginName)) {
            return TAG + "#" + mPluginName;
        }
        return TAG;
    }

    /**
     * The provider serves no rows and accepts no writes. Every data operation returns null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
