/*
 * Shows a small draggable overlay bubble with the percentage of RAM in use, and starts
 * ToolsService when the bubble is tapped without dragging. Each start command rebuilds the overlay
 * in initView, registers with ObserverUtils so an EvbOnResumeAct event refreshes the percentage,
 * and fetches memory figures on a background task. Whether the bubble shows comes from a
 * preference read in onCreate, and other code can change it through the static instance while the
 * service runs.
 */
package com.welrozo.fastcharging.batterysaver.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.R;
import com.welrozo.fastcharging.batterysaver.Utilsb.SharePreferenceUtils;
import com.welrozo.fastcharging.batterysaver.data.ObserverInterface;
import com.welrozo.fastcharging.batterysaver.data.ObserverUtils;
import com.welrozo.fastcharging.batterysaver.data.TotalRamTask;
import com.welrozo.fastcharging.batterysaver.data.eventModel.EvbOnResumeAct;

public class FloatingViewService extends Service implements View.OnClickListener, ObserverInterface {
    /**
     * Set on the first start and cleared in onDestroy, so other code can reach the running
     * service, for example to toggle the bubble's visibility.
     */
    private static FloatingViewService instance;
    private WindowManager mWindowManager;
    private View mFloatingView;
    private View collapsedView;
    private View expandedView;
    private RelativeLayout floatWindow;
    private TextView tvRamUsed;
    /**
     * Loaded from preferences in onCreate and applied to each newly built window in
     * onStartCommand.
     */
    boolean isFloatwindowVisible = false;

    public FloatingViewService() {
    }

    public static FloatingViewService getInstance() {
        return instance;
    }

    private static void setInstance(FloatingViewService instance) {
        FloatingViewService.instance = instance;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initView must run before the visibility call because floatWindow is null until then. On
        // later starts, initView replaces the window, and the stored visibility is applied to the
        // new one.
        if (getInstance()==null){
            // Both branches do the same work; only the first start stores this object as the
            // static instance.
            setInstance(this);
            initView();
            setVisbilityofFloatWindow(isFloatwindowVisible);
        }else {
            initView();
            setVisbilityofFloatWindow(isFloatwindowVisible);
        }

        return START_NOT_STICKY;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // A later start replaces the window, so the earlier one is removed first.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        // Content-sized window drawn over other apps, TYPE_APPLICATION_OVERLAY from Android O and
        // TYPE_PHONE before; not focusable, so key input stays with the app below.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // With vertical-center gravity, y is an offset from the screen's middle, so the bubble
        // starts 56 pixels below center.
        params.y = 56;
        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // mWindowManager is fetched just above; the removeView at the top of this method runs only
        // on a later start, when it is already set.
        mWindowManager.addView(mFloatingView, params);
        // Registration lets notifyAction refresh the percentage; onDestroy removes it.
        ObserverUtils.getInstance().registerObserver(this);
        tvRamUsed = mFloatingView.findViewById(R.id.tvRamUsed);
        // tvRamUsed must be looked up before this call because the callback writes into it.
        getDataRamMemory();
        //Initialize the collapsed view and the float window
        collapsedView =  mFloatingView.findViewById(R.id.layoutCollapsed);
        floatWindow =  mFloatingView.findViewById(R.id.floatwindow);
        // The listener consumes down, move and up. An ACTION_UP opens the tools panel unless the
        // finger moved past the touch slop, which makes it the end of a drag.
        mFloatingView.findViewById(R.id.floatwindow).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch point captured on ACTION_DOWN; each move adds the
            // finger's travel to them.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        collapsedView.setVisibility(View.VISIBLE);
                        // Touch slop is the platform's tap tolerance in pixels; with a slop of 8,
                        // lifting 3 pixels right and 2 down opens the tools, while lifting 20
                        // pixels away does not.
                        int slop = ViewConfiguration.get(FloatingViewService.this).getScaledTouchSlop();
                        if (Math.abs(event.getRawX() - initialTouchX) < slop && Math.abs(event.getRawY() - initialTouchY) < slop) {
                            openTools();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + ((int) (event.getRawX() - initialTouchX));
                        // Deltas are measured from the down point, not the previous move, so
                        // truncation never builds up over a drag.
                        params.y = initialY + ((int) (event.getRawY() - initialTouchY));

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });

    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Read before any start command, so the first initView already knows whether the bubble
        // should show.
        isFloatwindowVisible = SharePreferenceUtils.getInstance(this).isShowHideFloatingWindow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collapsed_iv:
                openTools();
                break;
        }
    }

    private void openTools() {
        Intent intent= new Intent(FloatingViewService.this,ToolsService.class);
        startService(intent);
    }

    public void setVisbilityofFloatWindow(boolean v) {
        // INVISIBLE hides the bubble but keeps its window in place; floatWindow is null until
        // initView has run.
        if (!v){
            floatWindow.setVisibility(View.INVISIBLE);
        }else {
            floatWindow.setVisibility(View.VISIBLE);
        }
    }

    public void getDataRamMemory() {
        TotalRamTask ramTask = new TotalRamTask((used, total) -> {
            float allmemory = total;
            float usedmemory = used;
            // Widening to float avoids integer division: used 3 and total 4 give 0.75, shown as
            // "75"; the cast truncates, so 0.999 shows 99.
            int percentage = (int) (usedmemory / allmemory * 100);
            tvRamUsed.setText(String.valueOf(percentage));
        });
        // Uses AsyncTask's shared thread pool, not the default serial executor.
        ramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void notifyAction(Object action) {
        if (action instanceof EvbOnResumeAct){
            getDataRamMemory();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mFloatingView is null if no start command ever ran, and the window manager is set only
        // once one has.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
        ObserverUtils.getInstance().removeObserver(this);
        // Clearing the instance makes the next start take the first branch of onStartCommand
        // again.
        setInstance(null);
    }
}
