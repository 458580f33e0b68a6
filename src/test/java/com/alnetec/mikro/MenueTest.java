/*
 * Robolectric tests that drive MainActivity through the Bedienung helpers and check four things:
 * picking a command in the command input shows its description, and tapped texts and executed
 * lines are spoken and shown as toasts. They also check that deleting keeps only the start piece
 * and resetting clears completed levels and balance, and that About names the app. Each test
 * stores its activity in one shared field so that the timer can be stopped after every test.
 */
package com.alnetec.mikro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.alnetec.mikro.Bedienung.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor's command input, its menu, and reading aloud. */
@RunWith(RobolectricTestRunner.class)
public class MenueTest {

    MainActivity ma;

    @After
    public void halteTimer() {
        // A run started with the start/stop button keeps its timer going, so it is stopped after
        // every test.
        if (ma != null) ma.stopTimer();
    }

    @Test
    public void choosingACommandShowsItsDescription() {
        ma = editor();
        // The same index is used in befehle and beschreibungen, so the test relies on the two
        // arrays being parallel.
        int i = Arrays.asList(ma.befehle).indexOf("bx lr");
        // Builds the row as the list would, then calls the click listener directly with that row,
        // position i and id i.
        View zeile = ma.befehlseingabe.getAdapter().getView(i, null, (ViewGroup) ma.befehlseingabe.getParent());
        ma.befehlseingabe.getOnItemClickListener().onItemClick(null, zeile, i, i);
        // Lets pending work run before the latest message is read.
        warte();
        assertEquals(ma.beschreibungen[i], letzteMeldung());
    }

    @Test
    public void tappedTextsAndExecutedLinesAreReadAloud() {
        ma = starte();
        knopf(ma, "Spielen");
        TextView aufgabe = (TextView) ma.findViewById(R.id.aufgabeTextView);
        // A tap on the task text must send exactly that text to speech.
        aufgabe.performClick();
        ShadowTextToSpeech tts = shadowOf(ma.tts);
        assertEquals(aufgabe.getText().toString(), tts.getLastSpokenText());
        // Back leaves the level screen; Programmieren then opens the editor.
        ma.onBackPressed();
        knopf(ma, "Programmieren");
        // Starting runs the start piece, whose line "mainasm:" is both spoken and toasted.
        klick(ma, R.id.startstop);
        assertEquals("mainasm:", tts.getLastSpokenText());
        assertEquals("mainasm:", ShadowToast.getTextOfLatestToast());
        ma.stopTimer();
        // Clearing the last spoken text means the null check below only sees speech from the next
        // start and stop.
        tts.clearLastSpokenText();
        ma.vs = 5;
        klick(ma, R.id.startstop);
        klick(ma, R.id.startstop);
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void loeschenKeepsTheStartPieceAndResetClearsLevelsAndBalance() {
        ma = editor();
        // Lays one piece of kind 8 so that deleting has something to remove.
        MaengelTest.lege(ma, 8, 12, 5);
        menue(ma, R.id.mainMenuLoeschen);
        assertEquals(1, ma.strecke.size());
        assertEquals("mainasm:", ma.strecke.get(0).getText().toString());
        // The locomotive must remain the layout's second child after deletion.
        assertSame(ma.lok, ma.al.getChildAt(1));
        // Saves a balance of 5 and level 0's title as completed, so the reset has something to
        // clear.
        Geschaftspeicher g = new Geschaftspeicher();
        g.guthaben = 5;
        g.geschafteLevels.add(new XmlLader(ma, 0).gibLevel().aufgabenstellung.title);
        new Levelverwaltung(ma).speichern(g);
        menue(ma, R.id.mainMenuErledigtRuecksetzen);
        menue(ma, R.id.mainMenuLevelauswahl);
        // After the reset, level selection must show balance 0 and no completed titles.
        assertEquals("0", text(ma, R.id.levelauswahlTextView1Guthaben));
        assertEquals("", text(ma, R.id.levelauswahlTextView1Geschafft));
    }

    @Test
    public void aboutNamesTheApp() {
        ma = editor();
        menue(ma, R.id.mainMenuAbout);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Mikrocontroller-Eisenbahn"));
    }
}
