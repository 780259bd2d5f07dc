/*
 * Runs as an AsyncTask: doInBackground parses /proc/meminfo on a worker thread and returns {used,
 * total} in bytes, and onPostExecute passes that pair to the listener given at construction.
 * BoostActivity turns the pair into a percentage.
 */
package com.welrozo.fastcharging.batterysaver.data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads MemTotal and MemAvailable from /proc/meminfo in the background and hands used and total
 * bytes to the listener on the main thread.
 */
public class TotalRamTask extends AsyncTask<Void, Void, long[]> {
    public interface OnRamListener {
        void onRam(long used, long total);
    }

    private final OnRamListener listener;

    public TotalRamTask(OnRamListener listener) {
        this.listener = listener;
    }

    @Override
    protected long[] doInBackground(Void... voids) {
        long total = 0, available = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits on runs of whitespace, so "MemTotal:   3900000 kB" gives "MemTotal:",
                // "3900000" and "kB".
                String[] fields = line.split("\\s+");
                // Values are in kB.
                if (fields[0].equals("MemTotal:")) {
                    total = Long.parseLong(fields[1]) * 1024;
                } else if (fields[0].equals("MemAvailable:")) {
                    available = Long.parseLong(fields[1]) * 1024;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A value that cannot be read stays 0, so an unreadable file reports 0 used of 0 total.
        return new long[]{total - available, total};
    }

    @Override
    protected void onPostExecute(long[] ram) {
        listener.onRam(ram[0], ram[1]);
    }
}
