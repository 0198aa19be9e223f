/*
 * Robolectric test that launches ORPlayerMainActivity on a 960x540 dp landscape screen with native
 * graphics, draws its window into a bitmap, saves that bitmap as a PNG and prints the path.
 */
package com.nathnetwork.btv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (the README's start command): it starts the
 * launcher and writes a picture of its screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class LauncherScreen {

    @Test
    public void start() throws Exception {
        ORPlayerMainActivity activity = Robolectric.setupActivity(ORPlayerMainActivity.class);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which setupActivity has already measured and
        // laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw comes before the main looper runs its posted work; after idle the screen
        // is drawn again over the same bitmap, so the picture shows the settled layout.
        screen.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idle();
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
