/*
 * Robolectric tests of the tools panel that ToolsService shows once the widget is tapped: its
 * memory and connectivity readouts, the Wi-Fi and torch toggles, the system shortcuts, and the
 * brightness, data, boost, cooler and cleaner buttons. Helpers open a fresh panel, tap a button,
 * then build and run the activity it asked for, as Android would. tearDown destroys the services
 * started in each test.
 */
package com.welrozo.fastcharging.batterysaver;

import static com.welrozo.fastcharging.batterysaver.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.service.ToolsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @After
    public void tearDown() {
        stopAll();
    }

    /** Launches the app and releases its widget, which opens the panel. */
    private static ToolsService openPanel() throws Exception {
        launch();
        startNextService();
        // An UP with no DOWN before it counts as a tap and requests ToolsService.
        touch(find(R.id.floatwindow), MotionEvent.ACTION_UP, 0, 0);
        return (ToolsService) startNextService();
    }

    /**
     * Checks the drawable's resource id only when drawable is non-zero, and always checks a
     * MULTIPLY tint in the given colour.
     */
    private static void assertIcon(int id, int drawable, int color) {
        ImageView image = find(id);
        if (drawable != 0) {
            assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // PorterDuffColorFilter equality compares colour and mode, so any filter built from the
        // same pair matches.
        assertEquals(new PorterDuffColorFilter(app().getColor(color), PorterDuff.Mode.MULTIPLY), image.getColorFilter());
    }

    @Test
    public void panelShowsMemoryAndConnectivityPlaysTadaAndHidesOnRelease() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Wi-Fi reported as connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A phone without a mobile radio.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        launch();
        startNextService();
        touch(find(R.id.floatwindow), MotionEvent.ACTION_UP, 0, 0);
        // Started by hand, so that the card's frames are watched from the first one on.
        Intent intent = shadowOf(app()).getNextStartedService();
        // Only created here; onStartCommand is called after the listener is in place.
        ServiceController<ToolsService> tools = Robolectric.buildService(ToolsService.class, intent).create();
        tools.get().onStartCommand(intent, 0, 1);
        View card = find(R.id.credentials_card);
        // Starts at the resting scale of 1, so only growth raises it.
        float[] largest = {1};
        // Each frame records the card's X scale, keeping the largest seen.
        card.getViewTreeObserver().addOnPreDrawListener(() -> {
            largest[0] = Math.max(largest[0], card.getScaleX());
            return true;
        });
        // Connected Wi-Fi gives the blue Wi-Fi icon; the missing mobile network gives the
        // flash-coloured tint, whatever its drawable.
        assertIcon(R.id.wifiimg, R.drawable.ic_outline_wifi_24, R.color.blue);
        assertIcon(R.id.mobiledataimg, 0, R.color.flashclolor);
        // awaitText also runs the looper, so the card's animation has played by the scale check
        // below.
        int percentage = Integer.parseInt(awaitText(find(R.id.tv_memory_used)));
        assertTrue(percentage > 0 && percentage < 100);
        // The card must have grown to 1.1 at its peak.
        assertEquals(1.1f, largest[0], 0.01f);
        int attached = windows().size();
        // A repeated start command must reuse the panel's window.
        tools.get().onStartCommand(intent, 0, 2);
        assertEquals(attached, windows().size());

        View panel = find(R.id.toollayout);
        // A press leaves the panel shown; the release hides it and the service must stop itself.
        touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(panel, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(shadowOf(tools.get()).isStoppedBySelf());
        // Destroying the service must remove the panel window.
        tools.destroy();
        assertNull(find(R.id.toollayout));
    }

    @Test
    public void wifiToggleSwitchesWifiAndItsIcon() throws Exception {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        // A device that reports no Wi-Fi network.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The first click must turn Wi-Fi on and the second off, with the icon and tint following
        // each time.
        openPanel();
        find(R.id.wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertIcon(R.id.wifiimg, R.drawable.ic_outline_wifi_24, R.color.blue);
        find(R.id.wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertIcon(R.id.wifiimg, R.drawable.ic_outline_wifi_off_24, R.color.flashclolor);
    }

    @Test
    public void flashlightToggleSwitchesTheTorchAndItsIcon() throws Exception {
        CameraManager camera = app().getSystemService(CameraManager.class);
        // Camera "0" is the one launch() adds when the device has none; each click must flip its
        // torch.
        openPanel();
        find(R.id.flashlight).performClick();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertIcon(R.id.flashlightimg, R.drawable.ic_outline_flashlight_on_24, R.color.blue);
        find(R.id.flashlight).performClick();
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertIcon(R.id.flashlightimg, R.drawable.ic_outline_flashlight_off_24, R.color.flashclolor);
    }

    @Test
    public void systemShortcutsStartTheirScreenAndCloseThePanel() throws Exception {
        int[] buttons = {R.id.settings, R.id.gallery, R.id.camera, R.id.calculator};
        Intent[] started = {new Intent(Settings.ACTION_SETTINGS), new Intent(Intent.ACTION_VIEW).setType("image/*"),
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
                new Intent().setClassName("com.android.calculator2", "com.android.calculator2.Calculator")};
        // Each round opens a new panel, taps one shortcut and expects an intent equal to
        // started[i] by filterEquals, which compares action, data, type, component and categories
        // but not extras.
        for (int i = 0; i < buttons.length; i++) {
            ToolsService panel = openPanel();
            find(buttons[i]).performClick();
            assertTrue(started[i].filterEquals(shadowOf(app()).getNextStartedActivity()));
            assertTrue(shadowOf(panel).isStoppedBySelf());
            // Destroys this round's widget and panel, so the next openPanel starts fresh ones.
            stopAll();
        }
        // Where the calculator's package is missing, the panel closes and nothing fails.
        shadowOf(app()).checkActivities(true);
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves.
        ToolsService panel = openPanel();
        find(R.id.calculator).performClick();
        assertTrue(shadowOf(panel).isStoppedBySelf());
    }

    /** Taps the button in a new panel and launches the screen that it asked for. */
    private static Activity openFromPanel(int button) throws Exception {
        // Clears any panel left by an earlier call in the same test, so the helper can run several
        // times.
        stopAll();
        openPanel();
        find(button).performClick();
        // The request names a component; that activity is built with the same intent and taken
        // through create, start and resume.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Boost, cooler and cleaner set a bare TextView as their content, so it is the content frame's
     * first child.
     */
    private static TextView shown(Activity activity) {
        return (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Throws SettingNotFoundException when the setting was never written.
     */
    private static int brightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    @Test
    public void brightnessStepsWithThePermissionAndAsksForItWithout() throws Exception {
        // From 200 the next level up is 255; from 255 none is higher, so the second step wraps to
        // 64.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        assertTrue(openFromPanel(R.id.brightness).isFinishing());
        assertEquals(255, brightness());
        // Stepping also switches brightness to manual mode.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        openFromPanel(R.id.brightness);
        assertEquals(64, brightness());

        // The errored WRITE_SETTINGS op makes canWrite report false, so the activity asks for the
        // permission with the app's package URI and brightness stays at 64.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        openFromPanel(R.id.brightness);
        Intent asked = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app().getPackageName(), asked.getDataString());
        assertEquals(64, brightness());
    }

    @Test
    public void dataOpensTheMobileDataSettings() throws Exception {
        // The activity finishes after requesting the data roaming settings screen.
        assertTrue(openFromPanel(R.id.data).isFinishing());
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    /**
     * Adds one installed package besides this app, so boost and cooler count exactly one app to
     * stop.
     */
    private static void installOtherApp() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app().getPackageManager()).installPackage(other);
    }

    @Test
    public void boostStopsTheOtherAppsAndShowsTheRamUsed() throws Exception {
        installOtherApp();
        // The memory ring opens the boost; flag_ads must be true afterwards.
        Activity boost = openFromPanel(R.id.prg_memory_used);
        assertTrue(app().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("flag_ads", false));
        // getBackgroundPackage holds the package last passed to killBackgroundProcesses.
        assertEquals("com.example.other", shadowOf(app().getSystemService(ActivityManager.class)).getBackgroundPackage());
        // One app stopped and a RAM share of 1 to 99 percent.
        assertTrue(awaitText(shown(boost)).matches("Stopped 1 apps\\. RAM used: [1-9][0-9]?%"));
    }

    @Test
    public void coolerStopsTheOtherAppsAndShowsTheBatteryTemperature() throws Exception {
        installOtherApp();
        // The sticky broadcast's 315 tenths of a degree reach CoolActivity's
        // registerReceiver(null, ...) and must show as 31.5 °C.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        Activity cooler = openFromPanel(R.id.cpucooler);
        assertEquals("com.example.other", shadowOf(app().getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertEquals("Stopped 1 apps. Battery: 31.5 °C", shown(cooler).getText().toString());
    }

    @Test
    public void cleanerEmptiesTheCachesAndShowsTheBytesFreed() throws Exception {
        // 10 bytes in a subfolder of the internal cache plus 5 in the external cache give 15 bytes
        // freed.
        File thumbs = new File(app().getCacheDir(), "thumbs");
        assertTrue(thumbs.mkdirs());
        Files.write(new File(thumbs, "a").toPath(), new byte[10]);
        Files.write(new File(app().getExternalCacheDir(), "b").toPath(), new byte[5]);
        Activity cleaner = openFromPanel(R.id.trashCleaner);
        assertEquals("Freed 15 bytes", shown(cleaner).getText().toString());
        // Both folders must still exist but be empty, the subfolder deleted too.
        assertArrayEquals(new String[0], app().getCacheDir().list());
        assertArrayEquals(new String[0], app().getExternalCacheDir().list());
    }
}
