/*
 * Drives user paths where state must carry over between screens, activities and sessions: saving
 * and loading a track, bought shop items, entering the editor again, two-finger zoom on the board,
 * and lines that trip up a drive. Pieces are laid by changing the spinner and dragging the new
 * last entry of strecke onto a 25-unit grid with raw touch events, and two-finger gestures are
 * built by hand from pointer properties and coordinates. Several tests use RegelnTest's drive
 * helpers or a background thread, with time limits so a drive that never ends fails rather than
 * hangs.
 */
package com.alnetec.mikro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alnetec.mikro.Bedienung.knopf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults found in the app: each test fails while its fault is there. */
@RunWith(RobolectricTestRunner.class)
public class MaengelTest {

    /** Chooses another piece kind art in the spinner and drags the new piece onto grid cell (gx, gy). */
    static Gleisstueck lege(MainActivity ma, int art, int gx, int gy) {
        Spinner sp = (Spinner) ma.findViewById(R.id.spinner);
        // The spinner lays a piece only on a change of choice, so picking the current kind would
        // return the previous last piece.
        assertTrue("the spinner places a piece only when its choice changes", sp.getSelectedItemPosition() != art);
        sp.setSelection(art, false);
        Bedienung.warte();
        // The new piece is appended, so it is the last entry.
        Gleisstueck g = ma.strecke.get(ma.strecke.size() - 1);
        float k = (float) Gleisstueck.skala;
        // Touch coordinates are raw screen units, so positions are multiplied by skala; the +1
        // puts the finger just inside cell (gx, gy), e.g. cell (13, 4) is targeted at (326, 101)
        // times skala.
        zieh(g, g.getX() * k, g.getY() * k, (gx * 25 + 1) * k, (gy * 25 + 1) * k);
        return g;
    }

    /** One finger down at (x0, y0), moved to (x1, y1) and lifted (raw screen coordinates). */
    static void zieh(View v, float x0, float y0, float x1, float y1) {
        // Event times 0, 1 and 2 keep down, move and up in order for the view's drag handling.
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

    static void pruefeStrecke(MainActivity ma, Gleisstueck g) {
        // After a reload the ROM text, the two pieces, the laid piece's place and text, the
        // horizontal drawable and the parent al must all match.
        assertEquals("tab: byte 7", ma.rom.romstring);
        assertEquals(2, ma.strecke.size());
        Gleisstueck h = ma.strecke.get(1);
        assertEquals(g.getX(), h.getX(), 0);
        assertEquals(g.getY(), h.getY(), 0);
        assertEquals(g.getText().toString(), h.getText().toString());
        assertEquals(R.drawable.horizontal, h.bckID);
        assertSame(ma.al, h.getParent());
    }

    @Test
    public void savedTrackComesBack() {
        MainActivity ma = Bedienung.editor();
        Bedienung.rom(ma, "tab: byte 7");
        Gleisstueck g = lege(ma, 9, 13, 4);
        schreibe(ma, "mov r0,#1");
        // Sichern keeps the track so Laden in a second activity can bring it back.
        Bedienung.menue(ma, R.id.mainMenuSichern);
        MainActivity neu = Bedienung.editor();
        Bedienung.menue(neu, R.id.mainMenuLaden);
        pruefeStrecke(neu, g);
        // Speichern and Datei laden through the document picker
        Uri datei = Uri.parse("content://dokumente/Strecke.obj");
        Intent antwort = new Intent().setData(datei);
        ByteArrayOutputStream inhalt = new ByteArrayOutputStream();
        // The content resolver writes the saved file into a byte buffer, which the second activity
        // is then given as the same document.
        shadowOf(ma.getContentResolver()).registerOutputStream(datei, inhalt);
        Bedienung.menue(ma, R.id.mainMenuSpeichern);
        shadowOf(ma).receiveResult(shadowOf(ma).getNextStartedActivity(), Activity.RESULT_OK, antwort);
        shadowOf(neu.getContentResolver()).registerInputStream(datei, new ByteArrayInputStream(inhalt.toByteArray()));
        // Löschen empties the track first, so only Datei laden can bring the piece back.
        Bedienung.menue(neu, R.id.mainMenuLoeschen);
        Bedienung.menue(neu, R.id.DateiLaden);
        shadowOf(neu).receiveResult(shadowOf(neu).getNextStartedActivity(), Activity.RESULT_OK, antwort);
        Bedienung.warte();
        pruefeStrecke(neu, g);
        // a cancelled picker that still answers with an intent
        Bedienung.menue(neu, R.id.DateiLaden);
        // A cancelled answer must leave the loaded track as it was.
        shadowOf(neu).receiveResult(shadowOf(neu).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        pruefeStrecke(neu, g);
    }

    /** A balance left from an earlier session, then Spielen, Weiter: the shop of the first level. */
    static MainActivity laden(int guthaben) {
        MainActivity ma = Bedienung.starte();
        Geschaftspeicher geld = new Geschaftspeicher();
        // Stored before Spielen, so the level screens read a balance of guthaben microns.
        geld.guthaben = guthaben;
        new Levelverwaltung(ma).speichern(geld);
        knopf(ma, "Spielen");
        knopf(ma, "Weiter");
        return ma;
    }

    @Test
    public void boughtPiecesComeOnceWithTheLocomotive() {
        MainActivity ma = laden(5);
        ((NumberPicker) ma.findViewById(R.id.shopNumberPickerTeile)).setValue(2);
        // Two bought pieces give three pieces, and the locomotive sits on the board.
        knopf(ma, "Teile kaufen");
        assertEquals(3, ma.strecke.size());
        assertSame(ma.al, ma.lok.getParent());
        ma.onBackPressed();
        knopf(ma, "Beispiele");
        ((RadioButton) ma.findViewById(R.id.beispielmenueRadioButton3)).setChecked(true);
        // The example replaces the bought pieces entirely: eight pieces.
        knopf(ma, "Weiter");
        assertEquals(8, ma.strecke.size());
        ma.onBackPressed();
        knopf(ma, "Programmieren");
        // Programmieren starts again with only the start piece.
        assertEquals(1, ma.strecke.size());
    }

    @Test
    public void boughtTimeShowsTheSolutionWithoutItsRomEntry() throws InterruptedException {
        MainActivity ma = laden(5);
        ((NumberPicker) ma.findViewById(R.id.shopNumberPickerZeit)).setValue(1);
        // One unit of time shows the solution, five pieces.
        knopf(ma, "Zeit kaufen");
        assertEquals(5, ma.strecke.size());
        RegelnTest.fahre(ma);
        assertEquals(">", ((TextView) ma.findViewById(R.id.startstop)).getText().toString());
        // the bought 3 seconds end with the reload of the saved track
        for (int n = 0; n < 1000 && ma.layoutnr != 1; n++) {
            Thread.sleep(10);
            Bedienung.warte();
        }
        assertEquals(1, ma.layoutnr);
    }

    @Test
    public void exitAndPapBeforeTheEditorWork() {
        MainActivity ma = Bedienung.starte();
        // PAP and Exit are used from the intro, before any editor was built; Exit must finish the
        // activity.
        Bedienung.menue(ma, R.id.mainMenuPAP);
        Bedienung.menue(ma, R.id.mainMenuExit);
        assertTrue(ma.isFinishing());
    }

    @Test
    public void cmnTakesAnImmediate() {
        MainActivity ma = Bedienung.editor();
        // cmn r0,#0 adds 0 to the 0 in r0, so the step must set Z.
        schreibe(ma, "cmn r0,#0");
        Bedienung.klick(ma, R.id.startstop);
        // The drive is stopped right after the start, so only the step the start click runs is
        // checked.
        ma.stopTimer();
        assertTrue(ma.mc.Z.isChecked());
    }

    @Test
    public void secondEntryShowsWhatStreckeHolds() {
        MainActivity ma = Bedienung.editor();
        lege(ma, 8, 12, 5);
        ma.onBackPressed();
        // A piece is laid, then the test goes back to the intro and into the editor again.
        Bedienung.klick(ma, R.id.introButton1);
        lege(ma, 8, 12, 5);
        for (Gleisstueck g : ma.strecke) assertSame(ma.al, g.getParent());
        // Every piece sits on al, and the layout holds exactly one child beyond the pieces.
        assertEquals(ma.strecke.size() + 1, ma.al.getChildCount());
    }

    @Test
    public void papGivesEveryPieceItsSymbol() {
        MainActivity ma = Bedienung.editor();
        // Kinds 9 and 8 are laid one cell apart vertically, and the second piece gets ret.
        Gleisstueck h = lege(ma, 9, 12, 5);
        Gleisstueck r = lege(ma, 8, 12, 6);
        schreibe(ma, "ret");
        Bedienung.menue(ma, R.id.mainMenuPAP);
        // The PAP view gives the kind-9 piece the horizontal symbol and the ret piece the end
        // symbol.
        assertEquals(R.drawable.paphorizontal, bild(h));
        assertEquals(R.drawable.papende, bild(r));
    }

    @Test
    public void openingTheAppKeepsTheSavedTrack() {
        MainActivity ma = Bedienung.editor();
        lege(ma, 9, 13, 4);
        Bedienung.menue(ma, R.id.mainMenuSichern);
        MainActivity neu = Bedienung.starte();
        Bedienung.menue(neu, R.id.mainMenuLevelauswahl);
        neu.onBackPressed();
        knopf(neu, "Programmieren");
        Bedienung.menue(neu, R.id.mainMenuLaden);
        assertEquals(2, neu.strecke.size());
    }

    static MotionEvent zwei(int aktion, float y0, float y1) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1; both fingers share x = 700 and
        // differ only in height.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = pc[1].x = 700;
        pc[0].y = y0;
        pc[1].y = y1;
        // Two pointers, precision 1, and zero for meta state, buttons, device, edge flags, source
        // and flags; only the action and heights vary.
        return MotionEvent.obtain(0, 0, aktion, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Puts two fingers on the board at heights y0 and y1. */
    static View zweiFinger(MainActivity ma, float y0, float y1) {
        View tafel = ma.findViewById(R.id.tafel);
        tafel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, y0, 0));
        // The second finger's down carries pointer index 1 in the action's index bits.
        tafel.dispatchTouchEvent(zwei(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y0, y1));
        return tafel;
    }

    @Test
    public void aNewBoardDragsAtItsOwnScale() {
        MainActivity ma = Bedienung.editor();
        // Fingers 100 apart, then moved to 200 apart, scale the board by 2.
        View tafel = zweiFinger(ma, 200, 300);
        tafel.dispatchTouchEvent(zwei(MotionEvent.ACTION_MOVE, 150, 350));
        assertEquals(2, ma.al.getScaleX(), 0.01);
        ma.onBackPressed();
        knopf(ma, "Programmieren");
        ((Spinner) ma.findViewById(R.id.spinner)).setSelection(8, false);
        Bedienung.warte();
        Gleisstueck g = ma.strecke.get(1);
        // The new editor's board must start at its own scale: a drag from 0,0 to 101,51 lands the
        // new piece on 100,50, with no factor of 2 carried over.
        zieh(g, 0, 0, 101, 51);
        assertEquals(100, g.getX(), 0);
        assertEquals(50, g.getY(), 0);
    }

    @Test
    public void twoFingersOnOneHeightKeepTheBoard() {
        MainActivity ma = Bedienung.editor();
        View tafel = zweiFinger(ma, 200, 200);
        // Both fingers start at one height, a distance of 0; the moves spread them 100, 0, 100 and
        // 200 apart, and the board is expected at scale 2.
        float[][] zuege = {{150, 250}, {200, 200}, {150, 250}, {100, 300}};
        for (float[] z : zuege) tafel.dispatchTouchEvent(zwei(MotionEvent.ACTION_MOVE, z[0], z[1]));
        assertEquals(2, ma.al.getScaleX(), 0.01);
    }

    @Test
    public void aWordOverTwentyCharactersIsReportedAndTheDriveGoesOn() {
        MainActivity ma = Bedienung.editor();
        lege(ma, 8, 12, 5);
        // The label is 21 characters long including its colon.
        schreibe(ma, "zaehlschleife_aussen:");
        RegelnTest.fahre(ma);
        // The drive reports an ArrayIndexOutOfBoundsException message, the line's dlz reads 1 and
        // the drive still finishes.
        assertTrue(Bedienung.letzteMeldung(), Bedienung.letzteMeldung().startsWith("java.lang.ArrayIndexOutOfBoundsException"));
        assertEquals(1, ma.strecke.get(1).dlz);
        assertTrue(ma.lok.fertig);
    }

    @Test
    public void aNameOnlyInARomRowLoadsZero() throws InterruptedException {
        MainActivity ma = Bedienung.editor();
        Bedienung.rom(ma, "tab: byte 5,6,7");
        Gleisstueck zeile = lege(ma, 8, 12, 5);
        // byte appears only as the keyword of the ROM row, not as a label; r0 is set to 9 so a
        // load of 0 can be seen.
        schreibe(ma, "ldr r0,=byte");
        ma.mc.Ra[0].setWert(9);
        // Start, then stop the timer, so the background thread alone moves the locomotive up to
        // that line.
        Bedienung.klick(ma, R.id.startstop);
        ma.stopTimer();
        // The ROM line runs beside the test: a lookup that never returns fails it after 30 s.
        Thread bisZurZeile = new Thread(() -> {
            // Prepares a looper on the side thread so fahre2 can run there.
            Looper.prepare();
            while (zeile.dlz == 0) ma.lok.fahre2(ma.elementgroesse / 2);
        });
        // A daemon thread, so one stuck in the lookup does not keep the test JVM alive.
        bisZurZeile.setDaemon(true);
        bisZurZeile.start();
        bisZurZeile.join(30000);
        // A thread still alive after 30 s means the lookup never returned.
        assertFalse(bisZurZeile.isAlive());
        RegelnTest.fahreZuEnde(ma);
        assertTrue(ma.lok.fertig);
        assertEquals(0, ma.mc.Ra[0].gibWert());
    }
}
