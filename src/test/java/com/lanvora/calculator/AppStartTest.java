/*
 * Starts the app the way the launcher does and checks that the Application class, the launched
 * activity, the bound sound service and the equals key are all in place. It then draws the whole
 * window into a bitmap and writes it out as a PNG.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanvora.calculator.application.CApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric runs the manifest's Application, then the launcher activity
 * from the PackageManager's launch intent with SoundService bound, and saves the screen to
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsTheMainScreen() throws Exception {
        assertTrue(AppTestSupport.app() instanceof CApplication);
        MainActivity main = AppTestSupport.startMain();
        // Runs the main-thread work posted during startup before the asserts read the activity's
        // state.
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), main.getIntent().getComponent().getClassName());
        assertNotNull(main.soundService);
        View decor = main.getWindow().getDecorView();
        assertTrue(main.findViewById(R.id.equal).isShown());
        // setup() has already measured and laid out the window, so the decor sizes are not zero,
        // which createBitmap would reject.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screens/main.png");
        // Creates target/screens on the first run; FileOutputStream fails when the folder does not
        // exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
