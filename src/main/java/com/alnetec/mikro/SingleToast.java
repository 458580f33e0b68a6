/*
 * Shows a message in the command input field and as a toast, cancelling the earlier toast so only
 * one from this class is visible at a time.
 */
package com.alnetec.mikro;

import android.widget.TextView;
import android.widget.Toast;

public class SingleToast {   //führt Display Meldungen aus (auch vorlesen)

        private static Toast mToast;

        public static void show(MainActivity _ma, String message, int duration) {


            TextView t = (TextView) _ma.findViewById(R.id.befehlseingabe);
            t.setText(message);
            if (_ma.vs>= 10) _ma.oclspeech.onClick(t);

            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(_ma, message, duration);

            mToast.show();


        }

    public static boolean isShown(){
        // Reports true while no toast has been created yet.
        return (mToast!=null)? mToast.getView().isShown():true;
    }


}
