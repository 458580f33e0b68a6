/*
 * Robolectric test of the app's launch: the package's launcher intent must point at MainActivity,
 * and the started activity must show the intro screen with its Programmieren button, have an
 * action bar and be on layout 0.
 */
package com.alnetec.mikro;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensIntroScreen() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnetec.mikro");
        // The manifest's launcher component must be MainActivity.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        MainActivity ma = Bedienung.starte();
        assertEquals("Programmieren", ((Button) ma.findViewById(R.id.introButton1)).getText().toString());
        assertNotNull(ma.getActionBar());
        // layoutnr 0 stands for the intro layout in this check.
        assertEquals(0, ma.layoutnr);
    }
}
