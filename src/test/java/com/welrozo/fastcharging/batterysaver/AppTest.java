/*
 * Robolectric tests of the launch flow, the floating widget's RAM readout, drag and tap, its
 * stored visibility setting, the refresh of both overlays on resume, and the stored purchase. Each
 * test drives the app through AppHost, which starts each requested service the way Android would.
 */
package com.welrozo.fastcharging.batterysaver;

import static com.welrozo.fastcharging.batterysaver.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.activity.MainActivity;
import com.welrozo.fastcharging.batterysaver.model.PurchasedModel;
import com.welrozo.fastcharging.batterysaver.service.FloatingViewService;
import com.welrozo.fastcharging.batterysaver.service.ToolsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Destroys the services started in the test, so the next test begins without a widget
     * instance.
     */
    @After
    public void tearDown() {
        stopAll();
    }

    @Test
    public void startAsksForOverlayPermissionThenStartsTheWidgetOnce() throws Exception {
        // Built before launch() grants the overlay permission, so onCreate must ask for it and no
        // service may be started yet.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());

        launch();
        // The started service must be the one FloatingViewService reports as its instance.
        assertSame(startNextService(), FloatingViewService.getInstance());
        // The second resume finds that instance set, so no second start may be requested.
        main.pause().resume();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void widgetShowsUsedRamMovesOnDragAndOpensThePanelOnTap() throws Exception {
        launch();
        startNextService();
        View floatWindow = find(R.id.floatwindow);
        assertEquals(View.VISIBLE, floatWindow.getVisibility());

        // The widget shows a bare integer percentage, compared with used = MemTotal − MemAvailable
        // from the same file, within 3 points because memory shifts between the two reads.
        int shown = Integer.parseInt(awaitText(find(R.id.tvRamUsed)));
        String meminfo = new String(Files.readAllBytes(Paths.get("/proc/meminfo")));
        double total = kilobytes(meminfo, "MemTotal:"), used = total - kilobytes(meminfo, "MemAvailable:");
        assertEquals(100 * used / total, shown, 3);

        // Moving the touch point by (−30, +40) must move the window by the same amount; the
        // expected values assume the window starts at x 0, y 56.
        touch(floatWindow, MotionEvent.ACTION_DOWN, 100, 100);
        touch(floatWindow, MotionEvent.ACTION_MOVE, 70, 140);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatWindow.getRootView().getLayoutParams();
        assertEquals(-30, params.x);
        assertEquals(56 + 40, params.y);
        touch(floatWindow, MotionEvent.ACTION_UP, 70, 140);
        // A release that ends a drag must not open the panel.
        assertNull(shadowOf(app()).getNextStartedService());
        // A release at the press point counts as a tap and must start ToolsService.
        touch(floatWindow, MotionEvent.ACTION_DOWN, 70, 140);
        touch(floatWindow, MotionEvent.ACTION_UP, 70, 140);
        assertEquals(ToolsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Takes the first number after the key, e.g. "MemTotal:  3900000 kB" gives 3900000.
     */
    private static long kilobytes(String meminfo, String key) {
        return Long.parseLong(meminfo.split(key)[1].trim().split("\\s+")[0]);
    }

    @Test
    public void widgetFollowsTheStoredSettingAndTheSetter() throws Exception {
        // commit() writes at once, so the hidden setting is stored before the service starts.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("show_floating_window", false).commit();
        launch();
        FloatingViewService service = (FloatingViewService) startNextService();
        int attached = windows().size();
        // A second start command must not attach another window.
        service.onStartCommand(new Intent(app(), FloatingViewService.class), 0, 2);
        assertEquals(attached, windows().size());
        View floatWindow = find(R.id.floatwindow);
        // With false stored, the widget is attached but INVISIBLE until the setter shows it.
        assertEquals(View.INVISIBLE, floatWindow.getVisibility());
        service.setVisbilityofFloatWindow(true);
        assertEquals(View.VISIBLE, floatWindow.getVisibility());
    }

    @Test
    public void resumeRefreshesBothOverlaysUntilTheyAreDestroyed() throws Exception {
        // Built but not created, so its first resume comes at setup(), after both overlays exist.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        launch();
        startNextService();
        // An UP with no DOWN before it is taken as a tap, which requests the panel.
        touch(find(R.id.floatwindow), MotionEvent.ACTION_UP, 0, 0);
        startNextService();
        TextView widgetText = find(R.id.tvRamUsed);
        TextView panelText = find(R.id.tv_memory_used);
        awaitText(widgetText);
        awaitText(panelText);

        // Clearing both texts and resuming must refill them, which shows that both overlays acted
        // on the EvbOnResumeAct notification.
        widgetText.setText("");
        panelText.setText("");
        main.setup();
        assertFalse(awaitText(widgetText).isEmpty());
        assertFalse(awaitText(panelText).isEmpty());

        // After destruction both windows are gone, and a further resume must write nothing into
        // either view.
        stopAll();
        assertNull(find(R.id.floatwindow));
        assertNull(find(R.id.toollayout));
        widgetText.setText("");
        panelText.setText("");
        main.pause().resume();
        assertEquals("", awaitText(widgetText) + awaitText(panelText));
    }

    @Test
    public void purchaseIsStoredAndNullKeepsIt() {
        // A later null must leave "gold" stored under "puchasedKey".
        PurchasedModel.setPuchased(app(), "gold");
        PurchasedModel.setPuchased(app(), null);
        assertEquals("gold", app().getSharedPreferences("PreferAppList", Context.MODE_PRIVATE).getString("puchasedKey", null));
    }
}
