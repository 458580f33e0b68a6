/*
 * Walks every screen from the intro the way a user taps through it, using Bedienung to start the
 * launcher activity, click buttons by text or id and drain the main looper after each step. Each
 * test then reads views, resources or fields of MainActivity to check what the screen shows and
 * where the next button leads. The editor, the help chain, the ROM editor, the example menu, the
 * game screens and the video player each get their own test, so each starts from an activity newly
 * built by Robolectric.
 */
package com.alnetec.mikro;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.alnetec.mikro.Bedienung.knopf;
import static com.alnetec.mikro.Bedienung.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each screen reached as a user reaches it, from the intro, and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class BildschirmeTest {

    @Test
    public void programmierenZeigtEditorMitStartstueckUndRegistern() {
        // Programmieren leaves a single first piece in strecke, labelled with the start label and
        // placed directly in the absolute layout.
        MainActivity ma = Bedienung.editor();
        assertEquals("mainasm:", ma.strecke.get(0).getText().toString());
        assertSame(ma.findViewById(R.id.mainAbsolutLayout), ma.strecke.get(0).getParent());
        ViewGroup regs = ma.findViewById(R.id.regs), bits = ma.findViewById(R.id.checkboxen);
        // Only lower bounds are checked, so adding registers or bit boxes keeps the test passing;
        // both lists must sit in a ScrollView to be reachable.
        assertTrue(regs.getChildCount() > 40 && bits.getChildCount() > 90);
        assertTrue(regs.getParent() instanceof ScrollView && bits.getParent() instanceof ScrollView);
    }

    @Test
    public void hilfeFuehrtVonDenErklaerungenZurBefehlstabelleUndZurueck() {
        MainActivity ma = Bedienung.editor();
        Bedienung.menue(ma, R.id.mainMenuHilfe);
        // The first help page explains interrupts with sample code in lower case, and its third
        // text view must react to clicks.
        assertTrue(text(ma, R.id.interrupterklaerungTextView2).contains("setisr isr,ex13vector"));
        assertTrue(ma.findViewById(R.id.interrupterklaerungTextView3).hasOnClickListeners());
        knopf(ma, "Zurück");
        // Zurück from the first help page returns to the editor board.
        assertNotNull(ma.findViewById(R.id.tafel));
        Bedienung.menue(ma, R.id.mainMenuHilfe);
        // Weiter leads to the interrupt calculator; the fields choose source PC13, handler isr, a
        // rising edge and the global enable.
        knopf(ma, "Weiter");
        ((EditText) ma.findViewById(R.id.Interruptquelle)).setText("PC13");
        ((EditText) ma.findViewById(R.id.interruptEditText1ISR)).setText("isr");
        ((CheckBox) ma.findViewById(R.id.interruptCheckBoxSteigend)).setChecked(true);
        ((CheckBox) ma.findViewById(R.id.interruptCheckBoxEA)).setChecked(true);
        knopf(ma, "Ermitteln");
        assertEquals("setIsr isr,ex13Vector\r\nclr FTSR13\r\nsetb RTSR13\r\nsetb EX13\r\nsetb EA",
                text(ma, R.id.interruptTextView1));
        knopf(ma, "Zurück");
        // Zurück on the calculator goes back one page, to the interrupt explanation, not to the
        // editor.
        assertNotNull(ma.findViewById(R.id.interrupterklaerungTextView1));
        knopf(ma, "Weiter");
        knopf(ma, "Weiter");
        // Two Weiter presses from the explanation reach the timer page, which must mention ARR.
        assertTrue(text(ma, R.id.timerTextView1).contains("ARR"));
        knopf(ma, "Zurück");
        assertNotNull(ma.findViewById(R.id.Interruptquelle));
        knopf(ma, "Weiter");
        knopf(ma, "Weiter");
        // The block diagram page needs its image loaded and a text naming GPIOC.
        assertNotNull(((ImageView) ma.findViewById(R.id.blockdiagrammImageView1)).getDrawable());
        assertTrue(text(ma, R.id.blockdiagrammTextView1).contains("GPIOC"));
        knopf(ma, "Weiter");
        ViewGroup tabelle = ma.findViewById(R.id.hilfeTableLayout1);
        String[] hilfe = ma.getResources().getStringArray(R.array.hilfe);
        // The array holds pairs of command and explanation, so the table has one row per pair and
        // its last row shows the last two entries.
        assertEquals(hilfe.length / 2, tabelle.getChildCount());
        TableRow letzte = (TableRow) tabelle.getChildAt(tabelle.getChildCount() - 1);
        assertEquals(hilfe[hilfe.length - 2], ((TextView) letzte.getChildAt(0)).getText().toString());
        assertEquals(hilfe[hilfe.length - 1], ((TextView) letzte.getChildAt(1)).getText().toString());
        assertTrue(tabelle.getParent() instanceof ScrollView);
    }

    @Test
    public void romEditorZeigtUndUebernimmtDieTabelle() {
        MainActivity ma = Bedienung.editor();
        // Bedienung.rom fills the ROM editor and leaves with Zurück, which must return to the
        // board.
        Bedienung.rom(ma, "tab: byte 7,0x10,0b11\n");
        assertNotNull(ma.findViewById(R.id.tafel));
        // The row parses 7, 0x10 and 0b11, so index 1 holds 16.
        assertEquals(16, ma.rom.gibWert(1));
        Bedienung.menue(ma, R.id.mainMenuROM);
        // Reopening the ROM menu shows the table text unchanged, trailing newline included.
        assertEquals("tab: byte 7,0x10,0b11\n", text(ma, R.id.romEditText1));
    }

    @Test
    public void beispielmenueLaedtDasGewaehlteBeispiel() {
        MainActivity ma = Bedienung.starte();
        knopf(ma, "Beispiele");
        RadioGroup gruppe = ma.findViewById(R.id.beispielmenueRadioGroup1);
        // The group offers eight examples and its first button starts checked.
        assertEquals(8, gruppe.getChildCount());
        assertEquals(R.id.beispielmenueRadioButton0, gruppe.getCheckedRadioButtonId());
        // The button with id suffix 11 is labelled TIM6-Interrupt and selects example number 5, so
        // button ids do not match example numbers.
        RadioButton tim6 = ma.findViewById(R.id.beispielmenueRadioButton11);
        tim6.performClick();
        assertEquals("TIM6-Interrupt", tim6.getText().toString());
        knopf(ma, "Weiter");
        assertEquals(5, ma.beispielnr);
        boolean timerZeile = false;
        // At least one loaded line must mention the TIM6 update vector.
        for (Gleisstueck g : ma.strecke)
            timerZeile |= g.getText().toString().contains("uie6vector");
        assertTrue(timerZeile);
    }

    @Test
    public void spielenZeigtLevelAufgabenhilfeUndShop() {
        MainActivity ma = Bedienung.starte();
        knopf(ma, "Spielen");
        String titel = text(ma, R.id.titelTextView);
        assertFalse(titel.isEmpty() || text(ma, R.id.aufgabeTextView).isEmpty());
        assertTrue(((ViewGroup) ma.findViewById(R.id.levelauswahlLinearLayout1Microns)).getChildCount() > 0);
        // A first start shows a balance of 0 Microns.
        assertEquals("0", text(ma, R.id.levelauswahlTextView1Guthaben));
        knopf(ma, "Hilfe");
        // Hilfe shows the same title as the level screen and a non-empty help text.
        assertEquals(titel, text(ma, R.id.aufgabenhilfeTextView1Titel));
        assertFalse(text(ma, R.id.aufgabenhilfeTextView1Hilfetext).isEmpty());
        knopf(ma, "Zurück");
        // Zurück returns to the level screen, and Weiter from there opens the shop, whose balance
        // line repeats the 0.
        knopf(ma, "Weiter");
        assertEquals("Ihr Guthaben beträgt: 0 Microns", text(ma, R.id.shopTextView1Guthaben));
        knopf(ma, "Weiter");
        // Weiter from the shop reaches layout 1, the one holding the board.
        assertEquals(1, ma.layoutnr);
        assertNotNull(ma.findViewById(R.id.tafel));
    }

    @Test
    public void videoanleitungSpieltUndPausiert() {
        MainActivity ma = Bedienung.starte();
        // The host's part: the media engine knows the video's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.alnetec.mikro/" + R.raw.anleitung),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        knopf(ma, "Videoanleitung");
        // Videoanleitung only starts PlayerActivity by intent, so the test builds that activity
        // itself from the captured intent.
        Intent start = shadowOf(ma).getNextStartedActivity();
        PlayerActivity pa = Robolectric.buildActivity(PlayerActivity.class, start).setup().get();
        Bedienung.klick(pa, R.id.playvideoplayer);
        // A first click on play starts playback.
        assertTrue(pa.mediaPlayer.isPlaying());
        // From here on, as on a device, a call in the wrong state ends in the error state.
        shadowOf(pa.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // A second click on play while playing must leave the player playing, without any call
        // that would put it in the error state.
        Bedienung.klick(pa, R.id.playvideoplayer);
        assertTrue(pa.mediaPlayer.isPlaying());
        // Pause acts as a toggle: the first click pauses and the second resumes playback.
        Bedienung.klick(pa, R.id.pausevideoplayer);
        assertFalse(pa.mediaPlayer.isPlaying());
        Bedienung.klick(pa, R.id.pausevideoplayer);
        assertTrue(pa.mediaPlayer.isPlaying());
    }
}
