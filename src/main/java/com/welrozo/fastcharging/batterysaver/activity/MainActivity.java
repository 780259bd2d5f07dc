package com.welrozo.fastcharging.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.welrozo.fastcharging.batterysaver.data.ObserverUtils;
import com.welrozo.fastcharging.batterysaver.data.eventModel.EvbOnResumeAct;
import com.welrozo.fastcharging.batterysaver.service.FloatingViewService;

/**
 * The launcher screen. Asks for the overlay permission when it is missing, starts the floating
 * widget once it may draw, and on each resume tells both overlays to count RAM again.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!canDrawOverlays()) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on resume too, so the widget starts when the user comes back having granted it.
        if (canDrawOverlays() && FloatingViewService.getInstance() == null) {
            startService(new Intent(this, FloatingViewService.class));
        }
        ObserverUtils.getInstance().notifyObservers(new EvbOnResumeAct());
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }
}
