package com.welrozo.fastcharging.batterysaver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.R;

import java.io.File;

/** Trash cleaner: deletes what the app's cache folders hold and shows the bytes freed. */
public class CleanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long freed = clean(getCacheDir()) + clean(getExternalCacheDir());
        TextView result = new TextView(this);
        result.setText(getString(R.string.clean_result, freed));
        setContentView(result);
    }

    /** Deletes everything under the folder, which may be null, and keeps the folder itself. */
    private static long clean(File folder) {
        long freed = 0;
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                freed += clean(file);
                file.delete();
            } else {
                long size = file.length();
                if (file.delete()) {
                    freed += size;
                }
            }
        }
        return freed;
    }
}
