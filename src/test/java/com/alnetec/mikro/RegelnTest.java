/*
 * Robolectric tests of the train model's rules, using MaengelTest helpers to lay pieces and write
 * lines. They cover which exit the locomotive takes after a conditional jump, label calls with
 * return, and drag snapping, overlap and deletion. They also cover the speed limits of the swipe,
 * the PAP symbol chosen for each piece, the interrupt designer's lines, and level steps. Rides are
 * driven by hand: fahre presses start, stops the timer and ticks the locomotive itself. Level
 * tests open a level through the picker, then feed lines straight to the controller with zeilen
 * and read step state with erledigt.
 */
package com.alnetec.mikro;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alnetec.mikro.MaengelTest.bild;
import static com.alnetec.mikro.MaengelTest.lege;
import static com.alnetec.mikro.MaengelTest.schreibe;
import static com.alnetec.mikro.MaengelTest.zieh;
import static com.alnetec.mikro.Bedienung.knopf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules of Lok, Gleisstueck, the speed swipe, PAP and the level check. */
@RunWith(RobolectricTestRunner.class)
public class RegelnTest {

    /** Presses ">", then runs the 1 ms drive timer's ticks itself until the locomotive stops. */
    static void fahre(MainActivity ma) {
        // Press start first so the run is set up, then stop the timer so only the loop below moves
        // the locomotive.
        Bedienung.klick(ma, R.id.startstop);
        ma.stopTimer();
        fahreZuEnde(ma);
    }

    static void fahreZuEnde(MainActivity ma) {
        // Each tick moves half an element size; the cap of 200000 ticks ends the loop even if
        // lok.fertig is never set.
        for (int n = 0; n < 200000 && !ma.lok.fertig; n++) ma.lok.fahre2(ma.elementgroesse / 2);
        // Lets queued UI work finish before the test reads results.
        Bedienung.warte();
    }

    @Test
    public void lokTakesTheExitTheControllerChooses() {
        MainActivity ma = Bedienung.editor();
        lege(ma, 1, 12, 5);
        schreibe(ma, "jb pb0,x");
        Gleisstueck zu = lege(ma, 9, 12, 7);
        Gleisstueck gerade = lege(ma, 8, 12, 6);
        Gleisstueck bogen = lege(ma, 5, 13, 5);
        schreibe(ma, "b x");
        Gleisstueck unten = lege(ma, 8, 13, 6);
        fahre(ma);
        // dlz counts how often the locomotive passed a piece: with pb0 clear, jb does not jump and
        // only the straight piece is passed.
        assertEquals(1, gerade.dlz);
        assertEquals(0, zu.dlz);
        assertEquals(0, bogen.dlz);
        // The button shows ">" again once the ride has ended.
        assertEquals(">", ((Button) ma.findViewById(R.id.startstop)).getText().toString());
        // Setting pb0 makes jb jump, so the second ride takes the bend and then the lower piece
        // instead of the straight one.
        ma.mc.bitTabelle.get("pb0").performClick();
        fahre(ma);
        assertEquals(0, gerade.dlz);
        assertEquals(1, bogen.dlz);
        assertEquals(1, unten.dlz);
        assertTrue(ma.lok.fertig);
    }

    @Test
    public void lokCallsALabelPieceAndReturns() {
        MainActivity ma = Bedienung.editor();
        Gleisstueck zurueck = lege(ma, 8, 16, 5);
        schreibe(ma, "bx lr");
        Gleisstueck marke = lege(ma, 6, 16, 4);
        lege(ma, 8, 12, 5);
        // The label piece's text minus its colon gives the bl target; the ride passes the "bx lr"
        // piece once and then comes back to the piece after the call.
        schreibe(ma, "bl " + marke.getText().toString().replace(":", ""));
        Gleisstueck danach = lege(ma, 2, 12, 6);
        fahre(ma);
        assertEquals(1, zurueck.dlz);
        assertEquals(1, danach.dlz);
    }

    @Test
    public void draggingSnapsKeepsApartAndDeletes() {
        MainActivity ma = Bedienung.editor();
        // Drag coordinates are given in layout units times skala.
        float k = (float) Gleisstueck.skala;
        Gleisstueck erstes = ma.strecke.get(0);
        Gleisstueck g = lege(ma, 8, 0, 0);
        // Dropping at 87,61 lands the piece at 75,50.
        zieh(g, 0, 0, 87 * k, 61 * k);
        assertEquals(75, g.getX(), 0);
        assertEquals(50, g.getY(), 0);
        // A drop at 310,110, over the start piece at 300,100, is refused and x stays 75.
        zieh(g, 75 * k, 50 * k, 310 * k, 110 * k);
        assertEquals(75, g.getX(), 0);
        // Dragging the start piece off the left edge neither removes it from strecke nor from the
        // layout.
        zieh(erstes, 300 * k, 100 * k, -100 * k, 100 * k);
        assertSame(erstes, ma.strecke.get(0));
        assertSame(ma.al, erstes.getParent());
        // Dragging an ordinary piece to x -100 removes it from strecke and from its parent.
        zieh(g, 75 * k, 50 * k, -100 * k, 50 * k);
        assertFalse(ma.strecke.contains(g));
        assertNull(g.getParent());
    }

    static void wische(View v, int n, int dy) {
        // One down, n moves of dy pixels each, then up, all at x 700 starting from y 200; negative
        // dy swipes upward.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 200, 0));
        for (int i = 1; i <= n; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 700, 200 + i * dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, n + 1, MotionEvent.ACTION_UP, 700, 200 + n * dy, 0));
    }

    @Test
    public void swipeSetsTheSpeedWithinItsLimits() {
        MainActivity ma = Bedienung.editor();
        View tafel = ma.findViewById(R.id.tafel);
        // A one-pixel upward swipe gives a speed of 11.
        wische(tafel, 1, -1);
        assertEquals(11, ma.vs, 0.001);
        // Sixty more pixels upward stop between 50 and 55, the upper limit.
        wische(tafel, 60, -1);
        assertTrue(ma.vs >= 50 && ma.vs < 55);
        // A hundred pixels downward bottom out at exactly 1.
        wische(tafel, 100, 1);
        assertEquals(1, ma.vs, 0);
    }

    @Test
    public void papSymbolFollowsPieceAndLine() {
        MainActivity ma = Bedienung.editor();
        // Parallel arrays: piece kind, optional line, and the expected PAP drawable; piece i is
        // laid at column 2+i, row 2.
        int[] art = {2, 0, 8, 0, 8, 7, 8, 1, 8, 9, 8};
        String[] zeile = {null, null, null, "jb pb0,x", "x:", null, "bl x1", "jnb pb0,x", "bx lr", null, "mov r0,#1"};
        int[] pap = {R.drawable.papbogennordost, R.drawable.papnordsuedwest, R.drawable.papgerade,
                R.drawable.paprautewest, R.drawable.papanfang, R.drawable.papnordostsued, R.drawable.papup,
                R.drawable.paprauteost, R.drawable.papende, R.drawable.paphorizontal, R.drawable.papanweisung};
        Gleisstueck[] g = new Gleisstueck[art.length];
        for (int i = 0; i < art.length; i++) {
            g[i] = lege(ma, art[i], 2 + i, 2);
            if (zeile[i] != null) schreibe(ma, zeile[i]);
        }
        Bedienung.menue(ma, R.id.mainMenuPAP);
        // The message names the piece index that failed.
        for (int i = 0; i < art.length; i++) assertEquals("piece " + i, pap[i], bild(g[i]));
    }

    @Test
    public void designerLinesSetUpTheInterrupt() {
        MainActivity ma = Bedienung.editor();
        // Help then Weiter opens the interrupt designer.
        Bedienung.menue(ma, R.id.mainMenuHilfe);
        knopf(ma, "Weiter");
        ((TextView) ma.findViewById(R.id.interruptEditText1ISR)).setText("isr");
        ((CheckBox) ma.findViewById(R.id.interruptCheckBoxSteigend)).setChecked(true);
        ((CheckBox) ma.findViewById(R.id.interruptCheckBoxEA)).setChecked(true);
        knopf(ma, "Ermitteln");
        // Ermitteln joins the generated lines with CRLF.
        String[] zeilen = ((TextView) ma.findViewById(R.id.interruptTextView1)).getText().toString().split("\r\n");
        assertArrayEquals(new String[] {"setIsr isr,ex0Vector", "clr FTSR0", "setb RTSR0", "setb EX0", "setb EA"}, zeilen);
        knopf(ma, "Zurück");
        knopf(ma, "Zurück");
        for (int i = 0; i < zeilen.length; i++) {
            // The five lines go into column 12 from row 5 down, alternating piece kinds 8 and 0.
            lege(ma, i % 2 == 0 ? 8 : 0, 12, 5 + i);
            schreibe(ma, zeilen[i]);
        }
        fahre(ma);
        // After the ride, vector 0x58 holds the ISR name and the bits the lines set are checked
        // while ftsr0 stays clear.
        assertEquals("isr", ma.mc.vektortabelle.get(0x58));
        for (String bit : new String[] {"rtsr0", "ex0", "ea"}) assertTrue(bit, ma.mc.bitTabelle.get(bit).isChecked());
        assertFalse(ma.mc.bitTabelle.get("ftsr0").isChecked());
    }

    /** Spielen, level k in the picker, Hilfe, Weiter: the editor checks level k. */
    static MainActivity level(int k) {
        MainActivity ma = Bedienung.starte();
        knopf(ma, "Spielen");
        NumberPicker np = (NumberPicker) ma.findViewById(R.id.levelauswahlNumberPicker1);
        // Only levels 0 to 2 exist in the picker.
        assertEquals(2, np.getMaxValue());
        np.setValue(k);
        knopf(ma, "Hilfe");
        knopf(ma, "Weiter");
        return ma;
    }

    /** The controller runs each line on the start piece, as the locomotive does, and checks the level. */
    static void zeilen(MainActivity ma, String... z) {
        // Every line runs against the start piece.
        for (String zeile : z) ma.mc.ausfuehren2(zeile, ma.strecke.get(0));
    }

    static boolean erledigt(MainActivity ma, int step) {
        return ma.mc.level.steps.get(step).erledigt;
    }

    @Test
    public void stepsPassInOrderAndPayOncePerTitle() {
        MainActivity ma = level(0);
        // R0 = 5 and ODR = ff01 meet step 0 on the first line; step 1 is not yet met.
        ma.mc.Ra[0].setText("5");
        ma.mc.GPIOC_ODR.setText("ff01");
        zeilen(ma, "");
        assertTrue(erledigt(ma, 0));
        assertFalse(erledigt(ma, 1));
        zeilen(ma, "");
        // The second line pays out, leaving a saved balance of 3.
        assertEquals(3, new Levelverwaltung(ma).laden().guthaben);
        Bedienung.klick(ma, R.id.startstop);
        ma.stopTimer();
        // After a restart, step 1 passes but the balance stays 3, so a title pays only once.
        zeilen(ma, "", "");
        assertTrue(erledigt(ma, 1));
        assertEquals(3, new Levelverwaltung(ma).laden().guthaben);
    }

    @Test
    public void stepsCountPassesAndMaskRegisters() {
        MainActivity ma = level(1);
        ma.mc.Ra[1].setText("5");
        // Four lines with R1 = 5 are not enough; the fifth completes step 0.
        zeilen(ma, "", "", "", "");
        assertFalse(erledigt(ma, 0));
        zeilen(ma, "");
        assertTrue(erledigt(ma, 0));
        // ODR 806c fails step 1 and f86d passes, so only the masked bits count.
        ma.mc.GPIOC_ODR.setText("806c");
        zeilen(ma, "");
        assertFalse(erledigt(ma, 1));
        ma.mc.GPIOC_ODR.setText("f86d");
        zeilen(ma, "");
        assertTrue(erledigt(ma, 1));
    }

    @Test
    public void stepsWaitForStackAndTimeAndActUnderTheirMask() {
        // The same run is tried with 3 and then 4 filler lines before the return.
        for (int fueller = 3; fueller <= 4; fueller++) {
            MainActivity ma = level(2);
            ma.mc.GPIOB_IDR.setText("10");
            zeilen(ma, "setisr taster,ex0vector", "setb ex0", "setb rtsr0", "clr ftsr0", "setb ea");
            // After the interrupt setup, the input register reads 11 instead of 10.
            assertEquals("11", ma.mc.GPIOB_IDR.getText().toString());
            zeilen(ma, "setb pc0", "setb pr0", "add r5,r5,#1");
            assertTrue(erledigt(ma, 1));
            // Three lines complete step 1 and leave zeit at 2.
            assertEquals(2, ma.mc.zeit);
            for (int i = 0; i < fueller; i++) zeilen(ma, "mov r0,#1");
            assertFalse(erledigt(ma, 2));
            zeilen(ma, "bx lr");
            // Only with 3 fillers does "bx lr" complete step 2 and bring the input back to 10;
            // with 4 it stays 11.
            assertEquals(fueller == 3, erledigt(ma, 2));
            assertEquals(fueller == 3 ? "10" : "11", ma.mc.GPIOB_IDR.getText().toString());
        }
    }
}
