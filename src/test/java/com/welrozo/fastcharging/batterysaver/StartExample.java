package com.welrozo.fastcharging.batterysaver;

import static com.welrozo.fastcharging.batterysaver.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's example, not a test (the normal test run leaves it out): it does the host's
 * part and no more. It launches MainActivity with the overlay permission granted, starts each
 * service the app asked Android to start, prints what the widget shows and saves a PNG of each
 * overlay window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        View main = launch().getWindow().getDecorView();
        while (shadowOf(app()).peekNextStartedService() != null) {
            startNextService();
        }
        System.out.println("The widget shows " + awaitText(find(R.id.tvRamUsed)) + "% of the RAM used.");
        List<View> overlays = new ArrayList<>(windows());
        overlays.remove(main);
        for (int i = 0; i < overlays.size(); i++) {
            save(overlays.get(i), "target/overlay-" + (i + 1) + ".png");
        }
        stopAll();
    }

    private static void save(View window, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
