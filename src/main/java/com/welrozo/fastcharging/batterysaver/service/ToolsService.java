/*
 * Shows a full-screen quick-tools panel over other apps; initView builds it anew on every start
 * command, and it closes when the user lifts a finger on its background or picks most tools.
 * Launcher tools start an activity and stop the service, whose onDestroy removes the panel and
 * unregisters from ObserverUtils; the flashlight and Wi-Fi tools toggle in place and recolor their
 * icons. Wi-Fi and mobile-data connection state is read once in onCreate to draw the first icons.
 * RAM use is fetched on a background task at each start and on every EvbOnResumeAct event.
 * initView must run before the state and memory methods, which write into the views it looks up.
 */
package com.welrozo.fastcharging.batterysaver.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.welrozo.fastcharging.batterysaver.R;
import com.welrozo.fastcharging.batterysaver.Utilsb.Constants;
import com.welrozo.fastcharging.batterysaver.Utilsb.SharePreferenceUtils;
import com.welrozo.fastcharging.batterysaver.activity.BoostActivity;
import com.welrozo.fastcharging.batterysaver.activity.CleanActivity;
import com.welrozo.fastcharging.batterysaver.activity.CoolActivity;
import com.welrozo.fastcharging.batterysaver.data.ObserverInterface;
import com.welrozo.fastcharging.batterysaver.data.ObserverUtils;
import com.welrozo.fastcharging.batterysaver.data.TotalRamTask;
import com.welrozo.fastcharging.batterysaver.data.eventModel.EvbOnResumeAct;
import com.welrozo.fastcharging.batterysaver.permissions.CheckPermissionActivity;
import com.welrozo.fastcharging.batterysaver.view.circularprogressindicator.CircularProgressIndicator;

public class ToolsService extends Service implements View.OnClickListener, ObserverInterface {

    /**
     * Icon views looked up anew in each initView and tinted to show state.
     */
    public ImageView wifiimage;
    public ImageView mobiledataimage;
    public ImageView brightnessimage;
    private WindowManager windowManager;
    private ConstraintLayout mLayout;
    private WindowManager.LayoutParams mParams;
    private ImageView flashlightimage;
    /**
     * First id in the camera list, set in onCreate on Android M and later; stays null below M or
     * if the list cannot be read.
     */
    private String cameraId = null;
    private CameraManager mCameraManager;
    /**
     * isFlashOn starts false whatever the torch's real state; isWifiOn is seeded from
     * wificonnected in onCreate.
     */
    private Boolean isFlashOn = false, isMobileDataOn = false, isWifiOn = false;
    /**
     * Connection snapshots taken once in onCreate; later starts of the same service still draw
     * from them.
     */
    boolean wificonnected = false, MobileDataconnected = false;
    private TextView tvMemoryUsed;
    private CircularProgressIndicator prgMemoryUsed;

    @Override
    public void onCreate() {
        super.onCreate();
        // CameraManager torch control needs Android M; below it mCameraManager stays null and the
        // flashlight tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // Takes the first listed camera as the torch target; a CameraAccessException
                // leaves cameraId null.
                cameraId = mCameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        // Read before the first start command, so the icons can be drawn as soon as initView has
        // built them.
        wificonnected = checkwificonnectivity();
        // The toggle starts from the state the icon shows.
        isWifiOn = wificonnected;
        MobileDataconnected = isMobileDataConnected(getApplicationContext());
        // Registered once per service instance; onDestroy removes it.
        ObserverUtils.getInstance().registerObserver(this);
    }


    private void initView() {
        // Uses the application context's window manager, the same one onDestroy uses to remove the
        // panel.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A later start replaces the panel, so the earlier one is removed first.
        if (mLayout != null) windowManager.removeView(mLayout);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh panel on each start; the earlier panel's views are dropped, and the icon fields
        // below are repointed to the new ones.
        mLayout = (ConstraintLayout) inflater.inflate(R.layout.toolslayout, null);
        // Plays a 700 ms Tada animation on credentials_card each time the panel is built.
        YoYo.with(Techniques.Tada)
                .duration(700)
                .playOn(mLayout.findViewById(R.id.credentials_card));
        mLayout.findViewById(R.id.wifi).setOnClickListener(this);
        mLayout.findViewById(R.id.data).setOnClickListener(this);
        mLayout.findViewById(R.id.brightness).setOnClickListener(this);
        mLayout.findViewById(R.id.flashlight).setOnClickListener(this);
        mLayout.findViewById(R.id.settings).setOnClickListener(this);
        mLayout.findViewById(R.id.gallery).setOnClickListener(this);
        mLayout.findViewById(R.id.camera).setOnClickListener(this);
        mLayout.findViewById(R.id.trashCleaner).setOnClickListener(this);
        mLayout.findViewById(R.id.cpucooler).setOnClickListener(this);
        mLayout.findViewById(R.id.calculator).setOnClickListener(this);

        flashlightimage = mLayout.findViewById(R.id.flashlightimg);
        mobiledataimage = mLayout.findViewById(R.id.mobiledataimg);
        wifiimage = mLayout.findViewById(R.id.wifiimg);
        brightnessimage = mLayout.findViewById(R.id.brightnessimg);
        tvMemoryUsed = mLayout.findViewById(R.id.tv_memory_used);
        prgMemoryUsed = mLayout.findViewById(R.id.prg_memory_used);
        // The memory indicator is clickable too and opens the boost screen.
        prgMemoryUsed.setOnClickListener(this);

        // Full-screen overlay, TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before; not
        // focusable, so key input stays with the app below.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ,
                PixelFormat.TRANSLUCENT);

        // The window is added before the touch listener is set; the listener's ACTION_UP runs on
        // any release, including the end of a drag.
        windowManager.addView(mLayout, mParams);
        // A release anywhere on toollayout hides it with INVISIBLE and stops the service, whose
        // onDestroy removes the window.
        mLayout.findViewById(R.id.toollayout).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = mParams.x;
                        initialY = mParams.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Hiding first clears the panel from view before onDestroy removes the
                        // window.
                        mLayout.findViewById(R.id.toollayout).setVisibility(View.INVISIBLE);
                        stopSelf();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        mParams.x = initialX + ((int) (event.getRawX() - initialTouchX));
                        // Offsets come from the down point plus the finger's travel; with a
                        // MATCH_PARENT window they shift the whole panel.
                        mParams.y = initialY + ((int) (event.getRawY() - initialTouchY));
                        //Update the layout with new X & Y coordinate
                        windowManager.updateViewLayout(mLayout, mParams);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through start calls.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initView must come first: the three calls after it write into views it looks up, and
        // those views are null on a first start.
        initView();
        InitialWifiState();
        getDataRamMemory();
        InitialMobileDataState();
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // another start call arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onClick(View view) {
        // Every tool except flashlight and Wi-Fi calls stopSelf after launching, which removes the
        // panel; those two leave it open to show the new icon.
        switch (view.getId()) {
            case R.id.brightness:
                openBrightness();
                break;
            case R.id.calculator:
                openCalculator();
                break;
            case R.id.camera:
                openCamera();
                break;
            case R.id.cpucooler:
                openCpuCooler();
                break;
            case R.id.data:
                openDataConnection();
                break;
            case R.id.flashlight:
                openflashlight();
                break;
            case R.id.gallery:
                openGallery();
                break;
            case R.id.settings:
                opensettings();
                break;
            case R.id.trashCleaner:
                openTrashCleaner();
                break;
            case R.id.wifi:
                openWifi();
                break;
            case R.id.prg_memory_used:
                openPhoneBoost();
                break;
        }
    }

    private void openCalculator() {
        Intent intent = new Intent();
        intent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, which
        // has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This calculator's package is not on every device.
            e.printStackTrace();
        }
        // Runs whether or not the launch succeeded.
        stopSelf();
    }

    private void openPhoneBoost() {
        // The ads flag is written to preferences before the activity starts; the cleaner and
        // cooler tools do the same.
        SharePreferenceUtils.getInstance(this).setFlagAds(true);
        Intent intent = new Intent(this, BoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void openCpuCooler() {
        SharePreferenceUtils.getInstance(this).setFlagAds(true);
        Intent intent = new Intent(this, CoolActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void openTrashCleaner() {
        SharePreferenceUtils.getInstance(this).setFlagAds(true);
        Intent intent = new Intent(this, CleanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void openCamera() {
        // Opens whatever app handles the still-image camera action.
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void openGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_VIEW);
        galleryIntent.setType("image/*");
        // setFlags replaces any flags on the intent, here none, with only NEW_TASK.
        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(galleryIntent);
        stopSelf();
    }

    private void opensettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void openflashlight() {
        // The flag and icon change only after setTorchMode returns; on CameraAccessException both
        // stay as they were. Below Android M neither branch acts.
        if (isFlashOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mCameraManager.setTorchMode(cameraId, false);
                    isFlashOn = false;
                    flashButtonImage();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mCameraManager.setTorchMode(cameraId, true);
                    isFlashOn = true;
                    flashButtonImage();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openBrightness() {
        // Routed through CheckPermissionActivity with ACTION_BRIGHTNESS as the action; the
        // data-connection tool does the same with its own action.
        Intent intent = new Intent(this, CheckPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Constants.ACTION_BRIGHTNESS);
        startActivity(intent);
        stopSelf();
    }

    private void openDataConnection() {
        Intent intent = new Intent(this, CheckPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Constants.ACTION_DATACONNECTION);
        startActivity(intent);
        stopSelf();
    }

    /**
     * isWifiOn starts from wificonnected, so the first tap turns Wi-Fi off when it is connected.
     * The flag flips without checking the setWifiEnabled result.
     */
    private void openWifi() {
        if (isWifiOn) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
            isWifiOn = false;
            wifiButtonUi();
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            isWifiOn = true;
            wifiButtonUi();
        }
    }

    private void flashButtonImage() {
        // Blue tint marks on and the flashclolor tint marks off; the Wi-Fi and mobile-data icons
        // use the same pair.
        if (isFlashOn) {
            flashlightimage.setImageResource(R.drawable.ic_outline_flashlight_on_24);
            flashlightimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);
        } else {
            flashlightimage.setImageResource(R.drawable.ic_outline_flashlight_off_24);
            flashlightimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.flashclolor), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void wifiButtonUi() {
        // Same drawing as InitialWifiState, but driven by isWifiOn, which taps change, rather than
        // by the onCreate snapshot.
        if (isWifiOn) {
            wifiimage.setImageResource(R.drawable.ic_outline_wifi_24);
            wifiimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);
        } else {
            wifiimage.setImageResource(R.drawable.ic_outline_wifi_off_24);
            wifiimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.flashclolor), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void MobileDataButtonUi() {
        // Only the tint changes; the drawable is whatever the layout supplies.
        if (isMobileDataOn) {
            mobiledataimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);
        } else {
            mobiledataimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.flashclolor), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void InitialWifiState() {
        // Draws from wificonnected, read once in onCreate, so a later start of a still-running
        // service shows the connection as it was at creation.
        if (wificonnected) {
            wifiimage.setImageResource(R.drawable.ic_outline_wifi_24);
            wifiimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);

        } else {
            wifiimage.setImageResource(R.drawable.ic_outline_wifi_off_24);
            wifiimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.flashclolor), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * True only in the CONNECTED state; CONNECTING, any other state or no Wi-Fi counts as off.
     */
    private boolean checkwificonnectivity() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED;
    }

    private void InitialMobileDataState() {
        // Tints only, from the MobileDataconnected snapshot taken in onCreate.
        if (MobileDataconnected) {
            mobiledataimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);
        } else {
            mobiledataimage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.flashclolor), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Static, so other code can call it with any context; like the Wi-Fi check, only the CONNECTED
     * state counts, and a missing mobile network gives false.
     */
    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public void getDataRamMemory() {
        TotalRamTask ramTask = new TotalRamTask((used, total) -> {
            // The indicator is reset to 0 before the new value is set.
            prgMemoryUsed.setCurrentProgress(0);
            float allmemory = total;
            float usedmemory = used;
            // total and used are widened to float so the division keeps its fraction.
            float ratio = usedmemory / allmemory;
            if (tvMemoryUsed != null && prgMemoryUsed != null) {
                // Used 3 and total 8 give a ratio of 0.375, so the text and the indicator show 37;
                // the cast truncates rather than rounds.
                int percentage = (int) (ratio * 100);
                tvMemoryUsed.setText(String.valueOf(percentage));
                prgMemoryUsed.setCurrentProgress(percentage);
            }
        });
        // Uses AsyncTask's shared thread pool, not the default serial executor.
        ramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void notifyAction(Object action) {
        // Refreshes memory use on EvbOnResumeAct; other events are ignored.
        if (action instanceof EvbOnResumeAct){
            getDataRamMemory();
        }
    }

    @Override
    public void onDestroy() {
        // Both are null if no start command ever ran, in which case there is no panel to remove.
        if ((windowManager != null) && (mLayout != null)) windowManager.removeView(mLayout);
        super.onDestroy();
        // Undoes the registration made in onCreate.
        ObserverUtils.getInstance().removeObserver(this);
    }
}
