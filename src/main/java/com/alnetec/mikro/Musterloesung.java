/*
 * Rebuilds a level's track from its stored solution. ladenloesung looks up the level through
 * XmlLader, resolves its loesung name as a raw resource and deserializes a list of Speicher into
 * speicheral. On failure it shows a Meldung and leaves speicheral as it was, which is null if
 * nothing has loaded before. restoreStrecke empties sl and the layout ma.al and then recreates
 * pieces through streckeadd, which adds each piece to both.
 */
package com.alnetec.mikro;

import android.widget.Toast;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Random;

public class Musterloesung {

	MainActivity ma;
	ArrayList<Speicher>speicheral=null;
	Random Zufall;
	Instruktion inst;
	public Musterloesung (MainActivity m){
		ma=m;
		Zufall = new Random();
	}

	private ArrayList<Speicher> ladenloesung(int levelwahl) {
		Level lev=new XmlLader(ma,levelwahl).gibLevel();
		String pack=ma.getPackageName();
		// getIdentifier returns 0 for an unknown name, and openRawResource then throws, so a bad
		// name ends in the failure message.
		int resourc = ma.getResources().getIdentifier(lev.loesung.trim(), "raw", pack);
		try {
			InputStream ins = ma.getResources().openRawResource(resourc);
			ObjectInputStream ois = new ObjectInputStream(ins);
			speicheral = (ArrayList<Speicher>) ois.readObject();
			ois.close();
			ins.close();
			Toast.makeText(ma, "geladen", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			new Meldung(ma, "Laden fehlgeschlagen: "
					+ e.toString());
		}
		return speicheral;
	}
	
	/**
	 * A seed below 10000 builds piece 0 plus seed randomly chosen labelled pieces, then loads the
	 * program text of the last entry into ma.rom; otherwise all pieces but the last
	 * entry, which holds the ROM text, are built.
	 */
	public void restoreStrecke(ArrayList<Gleisstueck> sl, int seed) {
		Integer aktIndex = 0;
		ArrayList<Integer> ev = new ArrayList<Integer>();

		ladenloesung(ma.levelwahl);
		sl.clear();
		ma.al.removeAllViews();

		if(seed<10*1000)
		{
			streckeadd(sl, 0);
			ev.add(0);
			int i=0;
			// ev records each tried index so that no entry is built twice; entries with empty text
			// are skipped without counting. The loop only ends after seed labelled entries other
			// than index 0 are found, so seed must not exceed that number.
			while (i<seed)
			{
				aktIndex = Zufall.nextInt(speicheral.size());
				if (!ev.contains(aktIndex)){
					ev.add(aktIndex);
					if(!speicheral.get(aktIndex).opc.equals(""))
					{
						i++;
						streckeadd(sl, aktIndex);
					}
				}
			}
			Speicher startspeicher=speicheral.get(speicheral.size()-1);
			
			ma.rom.romstring=startspeicher.opc;
			ma.rom.stringToArrays();
		}
		else
		{
		
			for (int i =0;i<speicheral.size()-1;i++)
				streckeadd(sl,i);
		}
		// removeAllViews above also removed the loco, so it is added back last, on top of the
		// pieces.
		ma.al.addView(ma.lok);

	}

	private void streckeadd(ArrayList<Gleisstueck> sl, int aktIndex) {
		Gleisstueck st = new Gleisstueck(ma,0,null,0);
		Speicher sp = speicheral.get(aktIndex);
		st.setX(sp.x);
		st.setY(sp.y);
		st.setEinAus(sp.EinAus);
		st.setBck(sp.background);
		st.setText(sp.opc);
		st.setSteuerung (ma.dieSteuerung);
		sl.add(st);
		ma.al.addView(st);
	}

	public int gibAnzahlBeschriftete() {
		int a=0;
		// Reloads the file on every call and counts entries with non-empty text, the last entry
		// included; it returns 0 while nothing has loaded.
		ladenloesung(ma.levelwahl);
		if(speicheral!=null)
		for (int i=0;i<speicheral.size();i++){
			if(!speicheral.get(i).opc.equals(""))a++;
		}
		return a;
	}
	
	public ArrayList<Speicher> gibSpeicher(){
		return speicheral;
	}

}
