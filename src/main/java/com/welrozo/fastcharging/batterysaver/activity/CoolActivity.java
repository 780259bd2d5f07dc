package com.welrozo.fastcharging.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.R;

/** CPU cooler: stops background apps as the boost does, and shows the battery temperature. */
public class CoolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int stopped = BoostActivity.stopBackgroundApps(this);
        // The sticky broadcast; EXTRA_TEMPERATURE is in tenths of a degree.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int tenths = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        TextView result = new TextView(this);
        result.setText(getString(R.string.cool_result, stopped, tenths / 10f));
        setContentView(result);
    }
}
