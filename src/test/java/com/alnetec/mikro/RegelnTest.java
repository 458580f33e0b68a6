package com.alnetec.mikro;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alnetec.mikro.MaengelTest.bild;
import static com.alnetec.mikro.MaengelTest.lege;
import static com.alnetec.mikro.MaengelTest.schreibe;
import static com.alnetec.mikro.MaengelTest.zieh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 6: the rules of Lok, Gleisstueck, the speed swipe, PAP and the level check. */
@RunWith(RobolectricTestRunner.class)
public class RegelnTest {

    /** Presses ">" and runs the drive timer's ticks until the locomotive stops. */
    static void fahre(MainActivity ma) {
        Bedienung.klick(ma, R.id.startstop);
        ma.stopTimer();
        for (int n = 0; n < 200000 && !ma.lok.fertig; n++) ma.lok.fahre2(ma.elementgroesse / 2);
        Bedienung.warte();
    }

    @Test
    public void lokTakesTheExitTheControllerChooses() {
        MainActivity ma = Bedienung.editor();
        lege(ma, 1, 12, 5);
        schreibe(ma, "jb pb0,x");
        Gleisstueck zu = lege(ma, 9, 12, 7);
        Gleisstueck gerade = lege(ma, 8, 12, 6);
        Gleisstueck rechts = lege(ma, 9, 13, 5);
        fahre(ma);
        assertEquals(1, gerade.dlz);
        assertEquals(0, zu.dlz);
        assertEquals(0, rechts.dlz);
        assertEquals(">", ((Button) ma.findViewById(R.id.startstop)).getText().toString());
        ma.mc.bitTabelle.get("pb0").performClick();
        fahre(ma);
        assertEquals(0, gerade.dlz);
        assertEquals(1, rechts.dlz);
        assertTrue(ma.lok.fertig);
    }

    @Test
    public void lokCallsALabelPieceAndReturns() {
        MainActivity ma = Bedienung.editor();
        Gleisstueck zurueck = lege(ma, 8, 16, 5);
        schreibe(ma, "bx lr");
        Gleisstueck marke = lege(ma, 6, 16, 4);
        lege(ma, 8, 12, 5);
        schreibe(ma, "bl " + marke.getText().toString().replace(":", ""));
        Gleisstueck danach = lege(ma, 2, 12, 6);
        fahre(ma);
        assertEquals(1, zurueck.dlz);
        assertEquals(1, danach.dlz);
    }

    @Test
    public void draggingSnapsKeepsApartAndDeletes() {
        MainActivity ma = Bedienung.editor();
        float k = (float) Gleisstueck.skala;
        Gleisstueck erstes = ma.strecke.get(0);
        Gleisstueck g = lege(ma, 8, 0, 0);
        zieh(g, 0, 0, 87 * k, 61 * k);
        assertEquals(75, g.getX(), 0);
        assertEquals(50, g.getY(), 0);
        zieh(g, 75 * k, 50 * k, 310 * k, 110 * k);
        assertEquals(75, g.getX(), 0);
        zieh(erstes, 300 * k, 100 * k, -100 * k, 100 * k);
        assertSame(erstes, ma.strecke.get(0));
        assertSame(ma.al, erstes.getParent());
        zieh(g, 75 * k, 50 * k, -100 * k, 50 * k);
        assertFalse(ma.strecke.contains(g));
        assertNull(g.getParent());
    }

    static void wische(View v, int n, int dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 200, 0));
        for (int i = 1; i <= n; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 700, 200 + i * dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, n + 1, MotionEvent.ACTION_UP, 700, 200 + n * dy, 0));
    }

    @Test
    public void swipeSetsTheSpeedWithinItsLimits() {
        MainActivity ma = Bedienung.editor();
        View tafel = ma.findViewById(R.id.tafel);
        wische(tafel, 1, -1);
        assertEquals(11, ma.vs, 0.001);
        wische(tafel, 60, -1);
        assertTrue(ma.vs >= 50 && ma.vs < 55);
        wische(tafel, 100, 1);
        assertEquals(1, ma.vs, 0);
    }

    @Test
    public void papSymbolFollowsPieceAndLine() {
        MainActivity ma = Bedienung.editor();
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
        for (int i = 0; i < art.length; i++) assertEquals("piece " + i, pap[i], bild(g[i]));
    }
}
