package com.priterel.nowbook.config;

import com.priterel.nowbook.utils.AppPreferences;

/** Whether the floating play bubble may show; kept in AppPreferences (on until the user drops it on cancel). */
public class FloatWindowConfig {
    private static final String KEY_ENABLED = "key_float_window_enabled";
    private static final FloatWindowConfig INSTANCE = new FloatWindowConfig();

    public static FloatWindowConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return AppPreferences.getInstance().getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        AppPreferences.getInstance().putBoolean(KEY_ENABLED, enabled);
    }
}
