package com.welrozo.fastcharging.batterysaver.Utilsb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Each instance reads the context's own preferences file, which Android keeps
 * cached, so nothing outlives the application it belongs to.
 */
public class SharePreferenceUtils {
    private final SharedPreferences preferences;

    private SharePreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        return new SharePreferenceUtils(context);
    }

    /** True, the widget shown, while nothing is stored. */
    public boolean isShowHideFloatingWindow() {
        return preferences.getBoolean("show_floating_window", true);
    }

    public void setFlagAds(boolean flag) {
        preferences.edit().putBoolean("flag_ads", flag).apply();
    }
}
