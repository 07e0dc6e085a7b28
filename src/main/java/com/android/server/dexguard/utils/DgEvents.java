/*
 * Holds internal event name constants and builds the name of the config-changed event for each
 * module.
 */
package com.android.server.dexguard.utils;

import android.text.TextUtils;

public class DgEvents {
    public static final String INTERNAL_EVENT_PREFIX = "dg.";
    public static final String INTERNAL_EVENT_TOP_APP_CHANGED = "dg.am.top_changed";
    public static final String INTERNAL_EVENT_LOG_LEVEL_CHANGED = "dg.log_level_changed";
    public static final String INTERNAL_EVENT_AUTH_CHANGED = "dg.auth.changed";

    /**
     * Example: module camera gives module_camera_config_changed, while null or empty gives
     * module_config_changed.
     */
    public static String getModuleChangedEvent(String module) {
        return TextUtils.isEmpty(module) ? "module_config_changed" : String.format("module_%s_config_changed", module);
    }
}
