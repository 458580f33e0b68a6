/*
 * Loads the app's bundled data through its own screens: the level picker, the example menu, the
 * document picker answered with raw resources, and the shop. fahre starts a drive and polls real
 * time while draining the main looper, because the drive advances on a timer; the static gefahren
 * records the driven activity so the @After method can stop that timer even when a test fails.
 * Messages are counted over all alert dialogs shown so far, so repeated passes can be told apart.
 */
package com.alnetec.mikro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.alnetec.mikro.Bedienung.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The data files (levels.xml, level solutions, examples) as the app's own screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DatenTest {

    static MainActivity gefahren;

    /** The drive timer runs until the activity stops; a later test must not get its ticks. */
    @After
    public void halteTimer() {
        // Stops only a timer some test started; clearing the field keeps a later test from
        // stopping an activity it never drove.
        if (gefahren != null) gefahren.stopTimer();
        gefahren = null;
    }

    /** Turns the level picker to level k as a user's swipe does. */
    static void waehle(Activity a, int k) {
        NumberPicker np = (NumberPicker) a.findViewById(R.id.levelauswahlNumberPicker1);
        int alt = np.getValue();
        // setValue does not fire the change listener, so the test calls it with the old and new
        // values as a swipe would.
        np.setValue(k);
        shadowOf(np).getOnValueChangeListener().onValueChange(np, alt, k);
        warte();
    }

    /** Menu Datei laden; the document picker answers with the raw file. */
    static void oeffne(MainActivity ma, String raw) {
        menue(ma, R.id.DateiLaden);
        Intent bitte = shadowOf(ma).getNextStartedActivity();
        // The menu must ask to open a document; the answer carries an android.resource URI for the
        // raw file.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, bitte.getAction());
        shadowOf(ma).receiveResult(bitte, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://com.alnetec.mikro/raw/" + raw)));
        warte();
    }

    /** Start at full speed, then let real time pass until the locomotive reports the end. */
    static void fahre(MainActivity ma) throws InterruptedException {
        ma.vs = 1;
        gefahren = ma;
        klick(ma, R.id.startstop);
        // The drive advances on the main looper, so the loop idles it every 2 ms and gives up
        // after 60 s of real time instead of hanging.
        long ende = System.currentTimeMillis() + 60000;
        while (!ma.lok.fertig && System.currentTimeMillis() < ende) {
            Thread.sleep(2);
            warte();
        }
        assertTrue(ma.lok.fertig);
        // A finished drive sets the start button label back to >.
        assertEquals(">", text(ma, R.id.startstop));
    }

    static int meldungen(String s) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage().toString().startsWith(s)) n++;
        return n;
    }

    @Test
    public void levelPickerShowsEachLevel() {
        MainActivity ma = starte();
        knopf(ma, "Spielen");
        // A maximum of 2 means three levels, indexed 0 to 2.
        assertEquals(2, ((NumberPicker) ma.findViewById(R.id.levelauswahlNumberPicker1)).getMaxValue());
        String[] titel = {"Register und LED", "Zählschleife", "Taster mit Interrupt"};
        int[] microns = {3, 4, 6};
        for (int k = 2; k >= 0; k--) {
            waehle(ma, k);
            assertEquals(titel[k], text(ma, R.id.titelTextView));
            assertTrue(text(ma, R.id.aufgabeTextView).length() > 20);
            // Each level shows its title, a task text over 20 characters and 3, 4 or 6 children in
            // the microns layout.
            assertEquals(microns[k], ((LinearLayout) ma.findViewById(R.id.levelauswahlLinearLayout1Microns)).getChildCount());
        }
    }

    @Test
    public void exampleLoadsAndDrivesToItsEnd() throws InterruptedException {
        MainActivity ma = starte();
        knopf(ma, "Beispiele");
        ((RadioButton) ma.findViewById(R.id.beispielmenueRadioButton3)).setChecked(true);
        knopf(ma, "Weiter");
        // Example 3 lays eight pieces starting with the main label, with no load failure message.
        assertEquals(8, ma.strecke.size());
        assertEquals("mainasm:", ma.strecke.get(0).getText().toString());
        assertEquals(0, meldungen("Laden fehlgeschlagen"));
        // example 3 calls a subroutine doubling r0 twice, comes back each time and sets PC0 at the end
        fahre(ma);
        // r0 ends as hex c, that is 12, and pin PC0 is set.
        assertEquals("c", ma.mc.Ra[0].getText().toString());
        assertTrue(ma.mc.bitTabelle.get("pc0").isChecked());
    }

    @Test
    public void levelSolutionPassesAndPaysOnce() throws InterruptedException {
        MainActivity ma = starte();
        knopf(ma, "Spielen");
        waehle(ma, 2);
        knopf(ma, "Hilfe");
        assertEquals("Taster mit Interrupt", text(ma, R.id.aufgabenhilfeTextView1Titel));
        knopf(ma, "Weiter");
        // Answers the picker with the raw solution l19, which lays 12 pieces.
        oeffne(ma, "l19");
        assertEquals(12, ma.strecke.size());
        fahre(ma);
        // Each passing drive shows one more Level geschafft message; r5 ends as 1.
        assertEquals(1, meldungen("Level geschafft"));
        assertEquals("1", ma.mc.Ra[5].getText().toString());
        fahre(ma);
        assertEquals(2, meldungen("Level geschafft"));
        // Back to the intro and into Spielen again: level 2 shows as done and the balance is 6,
        // its micron count, although it was passed twice.
        ma.onBackPressed();
        knopf(ma, "Spielen");
        assertEquals("Taster mit Interrupt", text(ma, R.id.titelTextView));
        assertEquals("bereits erledigt", text(ma, R.id.levelauswahlTextView1Geschafft));
        assertEquals("6", text(ma, R.id.levelauswahlTextView1Guthaben));
    }

    @Test
    public void shopSellsPiecesOfTheSolution() throws InterruptedException {
        MainActivity ma = starte();
        knopf(ma, "Spielen");
        knopf(ma, "Hilfe");
        knopf(ma, "Weiter");
        // Passing level 0 with l5 earns its 3 microns, seen on the level screen.
        oeffne(ma, "l5");
        fahre(ma);
        menue(ma, R.id.mainMenuLevelauswahl);
        assertEquals("3", text(ma, R.id.levelauswahlTextView1Guthaben));
        waehle(ma, 2);
        knopf(ma, "Weiter");
        assertEquals("Ihr Guthaben beträgt: 3 Microns", text(ma, R.id.shopTextView1Guthaben));
        NumberPicker np = (NumberPicker) ma.findViewById(R.id.shopNumberPickerTeile);
        assertEquals(3, np.getMaxValue());
        np.setValue(2);
        knopf(ma, "Teile kaufen");
        // Buying 2 pieces lays the main label plus two solution lines, each non-empty and placed
        // on the board layout al.
        assertEquals(3, ma.strecke.size());
        assertEquals("mainasm:", ma.strecke.get(0).getText().toString());
        for (Gleisstueck g : ma.strecke) {
            assertFalse(g.getText().toString().isEmpty());
            assertSame(ma.al, g.getParent());
        }
        menue(ma, R.id.mainMenuLevelauswahl);
        // The balance drops from 3 to 1, one micron per piece bought.
        assertEquals("1", text(ma, R.id.levelauswahlTextView1Guthaben));
    }
}
