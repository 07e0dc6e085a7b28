/*
 * Reads the plug-in provider's meta-data once, in the constructor, into final fields that
 * PluginModule's getters return. Each field is read through InvokerHelper with a default passed
 * alongside its key. The class name stays private so that getPluginClassName can substitute the
 * caller's hint.
 */
package com.android.server.dexguard.plugin.api;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.server.dexguard.utils.InvokerHelper;
import com.android.server.dexguard.utils.ProtocolVersions;

/**
 * What the plug-in provider's meta-data says about its plug-in.
 */
public class PluginConfig {
    /**
     * These are the meta-data keys under which the provider declares its plug-in settings.
     */
    public static final String META_CLASS = "dexguard.plugin.class";
    public static final String META_VERSION = "dexguard.plugin.version";
    public static final String META_MIN_PROTOCOL_VERSION = "dexguard.plugin.minProtocolVersion";
    public static final String META_CRITICAL = "dexguard.plugin.critical";
    public static final String META_CRITICAL_TIMEOUT = "dexguard.plugin.criticalTimeout";
    public static final String META_CONFIG = "dexguard.plugin.config";

    /**
     * The meta-data's version, else the package's version code.
     */
    public final long version;
    public final long minProtocolVersion;
    public final boolean critical;
    public final long criticalTimeout;
    public final boolean config;
    private final String mClassName;

    public PluginConfig(ProviderInfo providerInfo, PackageInfo packageInfo) {
        Bundle meta = providerInfo.metaData;
        version = InvokerHelper.getLong(meta, META_VERSION, packageInfo.getLongVersionCode());
        // ProtocolVersions.ALL is the default when the provider gives no minimum protocol version.
        minProtocolVersion = InvokerHelper.getLong(meta, META_MIN_PROTOCOL_VERSION, ProtocolVersions.ALL);
        // critical and config default to false and criticalTimeout to 0, so a provider that sets
        // none of these keys is read as non-critical.
        critical = InvokerHelper.getBoolean(meta, META_CRITICAL, false);
        criticalTimeout = InvokerHelper.getLong(meta, META_CRITICAL_TIMEOUT, 0L);
        config = InvokerHelper.getBoolean(meta, META_CONFIG, false);
        mClassName = InvokerHelper.getString(meta, META_CLASS);
    }

    /**
     * The class the meta-data names, else the hint.
     */
    public String getPluginClassName(String hint) {
        // Both a null and an empty name fall back to the hint, since TextUtils.isEmpty treats them
        // alike.
        return TextUtils.isEmpty(mClassName) ? hint : mClassName;
    }
}
