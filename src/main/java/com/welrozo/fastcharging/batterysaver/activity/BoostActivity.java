package com.welrozo.fastcharging.batterysaver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.R;
import com.welrozo.fastcharging.batterysaver.data.TotalRamTask;

/** Phone boost: stops the other apps' background processes, then shows how many and the RAM used. */
public class BoostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView result = new TextView(this);
        setContentView(result);
        int stopped = stopBackgroundApps(this);
        new TotalRamTask((used, total) -> result.setText(getString(R.string.boost_result,
                stopped, (int) ((float) used / total * 100))))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Stops the background processes of every installed app but this one, and counts them. */
    static int stopBackgroundApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int stopped = 0;
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(context.getPackageName())) {
                activityManager.killBackgroundProcesses(app.packageName);
                stopped++;
            }
        }
        return stopped;
    }
}
