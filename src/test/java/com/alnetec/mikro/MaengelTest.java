package com.alnetec.mikro;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 5 and 7: each test fails without its mend. */
@RunWith(RobolectricTestRunner.class)
public class MaengelTest {

    /** Chooses piece kind art in the spinner and drags the new piece onto grid cell (gx, gy). */
    static Gleisstueck lege(MainActivity ma, int art, int gx, int gy) {
        ((Spinner) ma.findViewById(R.id.spinner)).setSelection(art, false);
        Bedienung.warte();
        Gleisstueck g = ma.strecke.get(ma.strecke.size() - 1);
        zieh(g, g.getX(), g.getY(), gx * 25, gy * 25);
        return g;
    }

    /** One finger down at (x0, y0), moved to (x1, y1) and lifted (raw screen coordinates). */
    static void zieh(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, x1, y1, 0));
        Bedienung.warte();
    }

    /** Types line into the command field and writes it onto the marked piece. */
    static void schreibe(MainActivity ma, String line) {
        ((TextView) ma.findViewById(R.id.befehlseingabe)).setText(line);
        Bedienung.klick(ma, R.id.uebertrage);
    }

    static int bild(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void exitAndPapBeforeTheEditorWork() {
        MainActivity ma = Bedienung.starte();
        Bedienung.menue(ma, R.id.mainMenuPAP);
        Bedienung.menue(ma, R.id.mainMenuExit);
        assertTrue(ma.isFinishing());
    }

    @Test
    public void cmnTakesAnImmediate() {
        MainActivity ma = Bedienung.editor();
        schreibe(ma, "cmn r0,#0");
        Bedienung.klick(ma, R.id.startstop);
        ma.stopTimer();
        assertTrue(ma.mc.Z.isChecked());
    }

    @Test
    public void secondEntryShowsWhatStreckeHolds() {
        MainActivity ma = Bedienung.editor();
        lege(ma, 8, 12, 5);
        ma.onBackPressed();
        Bedienung.klick(ma, R.id.introButton1);
        lege(ma, 8, 12, 5);
        for (Gleisstueck g : ma.strecke) assertSame(ma.al, g.getParent());
        assertEquals(ma.strecke.size() + 1, ma.al.getChildCount());
    }

    @Test
    public void papGivesTheLastLaidPieceItsSymbol() {
        MainActivity ma = Bedienung.editor();
        Gleisstueck g = lege(ma, 9, 12, 5);
        Bedienung.menue(ma, R.id.mainMenuPAP);
        assertEquals(R.drawable.paphorizontal, bild(g));
    }
}
