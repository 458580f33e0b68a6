package com.alnetec.mikro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: starts the launcher activity of the manifest, clicks views and
 * menu items, and lets the main looper run after each step.
 */
final class Bedienung {

    private Bedienung() {}

    /**
     * The launch intent comes from the manifest, so the activity starts as a launcher would start
     * it; setup() runs it through create, start and resume.
     */
    static MainActivity starte() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnetec.mikro");
        MainActivity ma = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Runs the work the activity posted while starting, so the first screen is complete before
        // the caller looks at it.
        warte();
        return ma;
    }

    /** Starts the app and opens the editor with Programmieren. */
    static MainActivity editor() {
        MainActivity ma = starte();
        klick(ma, R.id.introButton1);
        return ma;
    }

    static void klick(Activity a, int id) {
        a.findViewById(id).performClick();
        warte();
    }

    /** Clicks the button with this text (the layouts' buttons carry no ids). */
    static void knopf(Activity a, String text) {
        ArrayList<View> gefunden = new ArrayList<>();
        // findViewsWithText matches any text containing the string, ignoring case. The loop below
        // therefore clicks only a Button whose whole text is exactly this one.
        a.getWindow().getDecorView().findViewsWithText(gefunden, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : gefunden)
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                v.performClick();
                warte();
                return;
            }
        // Reached only when no button carries exactly this text.
        fail("kein Knopf " + text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void menue(Activity a, int id) {
        // The item goes through the activity's own menu handling, as a tap on the menu would.
        shadowOf(a).clickMenuItem(id);
        warte();
    }

    /** Menu ROM: writes the table and goes back with Zurück. */
    static void rom(Activity a, String tabelle) {
        menue(a, R.id.mainMenuROM);
        ((TextView) a.findViewById(R.id.romEditText1)).setText(tabelle);
        knopf(a, "Zurück");
    }

    static void warte() {
        // Every helper calls this after acting. It runs all tasks queued on the main looper, so
        // the next assertion sees the UI updates they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest dialog the app showed (Meldung), or "" when none. */
    static String letzteMeldung() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog has been shown yet since the test began.
        if (d == null) return "";
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
