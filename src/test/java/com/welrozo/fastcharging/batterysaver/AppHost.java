package com.welrozo.fastcharging.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrozo.fastcharging.batterysaver.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** The host's part, for the tests and the example: what Android does between the app's classes. */
public class AppHost {
    private static final List<ServiceController<?>> running = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with a camera, the overlay permission granted, and the app launched on it. */
    public static MainActivity launch() throws Exception {
        CameraManager camera = app().getSystemService(CameraManager.class);
        if (camera.getCameraIdList().length == 0) {
            shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Starts the service the app asked for next, as Android does. */
    public static Service startNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        running.add(service);
        return service.get();
    }

    /** Destroys the services still running, which clears the app's static state. */
    public static void stopAll() {
        running.forEach(ServiceController::destroy);
        running.clear();
    }

    /** The windows attached, the overlays and the activity's, in the order they were added. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The view with this id in the attached windows, or null when no window holds it. */
    public static <T extends View> T find(int id) {
        return windows().stream().map(window -> window.<T>findViewById(id)).filter(view -> view != null).findFirst().orElse(null);
    }

    /** Runs the main looper until the background RAM count has written into the view. */
    public static String awaitText(TextView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
