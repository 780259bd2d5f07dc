/*
 * Writes one string under a key into the private "PreferAppList" preferences file, using apply(),
 * which saves in the background.
 */
package com.welrozo.fastcharging.batterysaver.Utilsb;

import android.content.Context;

public class PreferAppList {
    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences("PreferAppList", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
