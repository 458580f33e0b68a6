/*
 * Shows one bit of an armregister as a checkbox, writes its state into that register and mirrors
 * it onto an optional linked checkbox.
 */
package com.alnetec.mikro;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class diebits extends CheckBox{
	/**
	 * Counts every constructed instance; the one-argument constructor uses it as the bit number.
	 */
	public static int anz =0;
	public String Basisadresse;
	public String Offsetadresse;
	public int bitnr;
	public boolean wert =false;
	public int nr=0;
	public boolean out=false;
	public boolean aendern=false; // wenn ein Bit durch das textchangelisteneer
	                              // geändert wird, muss der Listener folgenlos
	                              // abfragen, ob es reagieren darf
	public diebits verknuepft=null;
	CompoundButton.OnCheckedChangeListener occl =
	new CompoundButton.OnCheckedChangeListener()
	{
	  @Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
		  
		  if (aendern ==false)
		  {
		    int wert = isChecked()?1:0;
		    ar.updateBit(nr, wert);
                  }
		  // The linked checkbox is updated even while aendern is set.
		  if (verknuepft != null)
	             verknuepft.setChecked(isChecked());
	}

	}; // anonyme Klasse!
  	  
    MainActivity ma;
    public armregister ar;
  public void setNr(int i){nr = i; };
  public diebits(MainActivity ma, armregister a){super(ma);this.ma=ma;
   ar = a;
     anz++;
     setOnCheckedChangeListener(occl);
   }
  /**
   * This constructor attaches no listener and no register, so its state changes reach neither.
   */
  public diebits(MainActivity ma){super(ma);this.ma=ma;nr= anz;anz++;}; 
} // diebits
