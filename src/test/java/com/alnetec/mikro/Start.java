package com.alnetec.mikro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test (surefire's default includes skip it): Robolectric, the app's host,
 * starts the launcher activity of the manifest as Android does, lets the main looper run and writes
 * the window to target/bildschirm.png. With -Dklick=NAME it first clicks the view with that id
 * (e.g. introButton1, Programmieren).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest, so this starts whatever activity it declares
        // as launcher.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnetec.mikro");
        MainActivity ma = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Runs the work posted during startup so the window is complete before drawing.
        shadowOf(ma.getMainLooper()).idle();
        // An empty value means no click.
        String klick = System.getProperty("klick", "");
        if (!klick.isEmpty()) {
            // getIdentifier returns 0 for a name with no id resource, and the run then fails
            // instead of drawing.
            ma.findViewById(ma.getResources().getIdentifier(klick, "id", ma.getPackageName())).performClick();
            shadowOf(ma.getMainLooper()).idle();
        }
        View fenster = ma.getWindow().getDecorView();
        // createBitmap throws if the decor view has a zero width or height.
        Bitmap bild = Bitmap.createBitmap(fenster.getWidth(), fenster.getHeight(), Bitmap.Config.ARGB_8888);
        fenster.draw(new Canvas(bild));
        // The path is resolved against the working directory; it is made absolute for the
        // printout.
        File datei = new File("target/bildschirm.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(datei)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bild.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Bildschirm geschrieben: " + datei);
    }
}
