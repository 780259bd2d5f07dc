package com.welrozo.fastcharging.batterysaver;

import static com.welrozo.fastcharging.batterysaver.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welrozo.fastcharging.batterysaver.service.ToolsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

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
        touch(find(R.id.floatwindow), MotionEvent.ACTION_UP, 0, 0);
        return (ToolsService) startNextService();
    }

    private static void assertIcon(int id, int drawable, int color) {
        ImageView image = find(id);
        if (drawable != 0) {
            assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(new PorterDuffColorFilter(app().getColor(color), PorterDuff.Mode.MULTIPLY), image.getColorFilter());
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void panelShowsMemoryAndConnectivityPlaysTadaAndHidesOnRelease() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        launch();
        startNextService();
        touch(find(R.id.floatwindow), MotionEvent.ACTION_UP, 0, 0);
        // Started by hand, so that the card's frames are watched from the first one on.
        Intent intent = shadowOf(app()).getNextStartedService();
        ServiceController<ToolsService> tools = Robolectric.buildService(ToolsService.class, intent).create();
        tools.get().onStartCommand(intent, 0, 1);
        View card = find(R.id.credentials_card);
        float[] largest = {1};
        card.getViewTreeObserver().addOnPreDrawListener(() -> {
            largest[0] = Math.max(largest[0], card.getScaleX());
            return true;
        });
        assertIcon(R.id.wifiimg, R.drawable.ic_outline_wifi_24, R.color.blue);
        assertIcon(R.id.mobiledataimg, 0, R.color.flashclolor);
        int percentage = Integer.parseInt(awaitText(find(R.id.tv_memory_used)));
        assertTrue(percentage > 0 && percentage < 100);
        assertEquals(1.1f, largest[0], 0.01f);

        View panel = find(R.id.toollayout);
        touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(panel, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tools.destroy();
        assertNull(find(R.id.toollayout));
    }

    @Test
    public void wifiToggleSwitchesWifiAndItsIcon() throws Exception {
        WifiManager wifi = app().getSystemService(WifiManager.class);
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
        String[] started = {Settings.ACTION_SETTINGS, Intent.ACTION_VIEW + " image/*",
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, "com.android.calculator2.Calculator"};
        for (int i = 0; i < buttons.length; i++) {
            ToolsService panel = openPanel();
            find(buttons[i]).performClick();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            String shown = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getType() != null ? intent.getAction() + " " + intent.getType() : intent.getAction();
            assertEquals(started[i], shown);
            assertTrue(shadowOf(panel).isStoppedBySelf());
            stopAll();
        }
    }
}
