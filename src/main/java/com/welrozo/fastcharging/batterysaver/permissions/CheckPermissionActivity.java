package com.welrozo.fastcharging.batterysaver.permissions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.welrozo.fastcharging.batterysaver.Utilsb.Constants;

/**
 * Carries out the tools panel's brightness and mobile-data requests, named by the intent's action,
 * and finishes without showing anything.
 */
public class CheckPermissionActivity extends Activity {
    private static final int[] BRIGHTNESS_LEVELS = {64, 128, 192, 255};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if (Constants.ACTION_BRIGHTNESS.equals(action)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                stepBrightness();
            } else {
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }
        } else if (Constants.ACTION_DATACONNECTION.equals(action)) {
            // An app cannot switch mobile data itself: the user does it in the system's settings.
            startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
        finish();
    }

    /** Switches to manual brightness at the next level above the current one, wrapping round. */
    private void stepBrightness() {
        ContentResolver resolver = getContentResolver();
        int current = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        int next = BRIGHTNESS_LEVELS[0];
        for (int level : BRIGHTNESS_LEVELS) {
            if (level > current) {
                next = level;
                break;
            }
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, next);
    }
}
