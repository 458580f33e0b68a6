/*
 * Saves and restores the Geschaftspeicher as one serialized object in the app-private file
 * "Level", and tells the user the outcome by Toast or Meldung.
 */
package com.alnetec.mikro;

import android.content.Context;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Levelverwaltung {

	MainActivity ma;
	
	public Levelverwaltung (MainActivity context) {
		ma = context;
	}

	/**
	 * Errors are shown in a Meldung and not thrown, so the caller gets no sign of failure.
	 */
	public void speichern(Geschaftspeicher p) {
	    try {
	        FileOutputStream fileOut = ma.openFileOutput("Level", Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fileOut);
	        os.writeObject(p);
	        os.close();
	        fileOut.close();
	        Toast.makeText(ma,"Level gesichert",Toast.LENGTH_SHORT).show();
	    } catch (Exception e) {
	    	new Meldung(ma, "Level sichern fehler "+e.toString());
	    }
	}
	
	/**
	 * Any read error, including a missing file, gives a new empty store; that store is saved at
	 * once so the next load finds a file.
	 */
	public Geschaftspeicher laden() {
		Geschaftspeicher geschaefte;
	    try (FileInputStream fileIn = ma.openFileInput("Level");
	         ObjectInputStream is = new ObjectInputStream(fileIn)) {
	        geschaefte= (Geschaftspeicher) is.readObject();
	    } catch (Exception e) { 
	    	new Meldung(ma,"Neu");
	    	geschaefte = new Geschaftspeicher();
	    	speichern(geschaefte);
	    }
 	    return geschaefte;
	}

}
