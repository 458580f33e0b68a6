/*
 * A square TextView tile whose kind picks a background drawable and four side entries ("Ein",
 * "Aus", "EinAus" or empty), and which holds an Instruktion run with the tile's text. All tiles
 * share the static list strecke and the static size groesse and zoom skala. Touching a tile marks
 * it in MainActivity and copies its text into the command input. Dragging snaps it to a grid,
 * skips occupied cells and removes it when dropped outside the workspace. Releasing the finger
 * calls dieSteuerung.verknuepfe().
 */
package com.alnetec.mikro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import java.util.ArrayList;

public class Gleisstueck extends TextView {

	/**
	 * Set only by the four-argument constructor, which casts its Context to MainActivity.
	 */
	MainActivity GUI; //TODO sicherer wäre dieSteuerung zu übergeben
	public Steuerung dieSteuerung;
	Instruktion inst;
	/**
	 * groesse is the shared tile edge in pixels, used for layout, text size and centring; skala is
	 * the zoom factor that touch coordinates are divided by.
	 */
	static int groesse; public static double skala = 1, skalaAlt = 1;
	int x=0,y=0;
	/**
	 * One entry per side index 0 to 3, filled by the constructor according to the tile kind.
	 */
	String[] EinAus = new String[4];
	/**
	 * Turns the pixel position into a grid column, e.g. x 300 with width 100 gives 3.
	 */
	public int gibX() { return (int) (getX()/getWidth());}
	public int gibY() { return (int) (getY()/getHeight());}
	/**
	 * Shared by all tiles; dragging can remove any entry except the one at index 0.
	 */
	public static ArrayList<Gleisstueck> strecke;
	
	Gleisstueck[] nachbarn = new Gleisstueck[4];

	public String gibEinAus (int i) {
		return EinAus[i];
	}

	public void setNachbar(int i,Gleisstueck x) {
		nachbarn[i]=x;
	}
	
	public void setSteuerung (Steuerung s) {
		this.dieSteuerung=s;
	}
	 
	int bckID=0;
	public int getBackgroundID() {return bckID;}
	
	/**
	 * Integer half of groesse, e.g. groesse 101 adds 50.
	 */
	public float getXzentriert() { return getX()+groesse*50/100; }
	public float getYzentriert() { return getY()+groesse*50/100; }

	Bitmap bitmap;
	Canvas  canvas;

	/**
	 * label numbers the "labelN:" texts across all instances, so each entry tile gets its own
	 * label.
	 */
	static int label=0; public int dlz =0;

	/**
	 * Returns false as soon as another tile in strecke sits exactly at (x, y); the view itself is
	 * skipped.
	 */
	private boolean nichtDeckungsgleich(int x,int y,View thisone) {

		for (int i=0;i<strecke.size();i++) {  
			if (thisone != strecke.get(i)) {
				if ((strecke.get(i).getX() == x ) &&
					(strecke.get(i).getY() == y ) 	)
						return false;
			}
		}
		return true;
	}
	
	boolean EAistAus = false;
	// TODO EA evtl ein objekt ??
		View.OnTouchListener touchListener = new TouchListener();
		class TouchListener implements View.OnTouchListener {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int screenX=0,screenY=0,deltaX,deltaY;
				int action ;

				// The previously marked tile goes back to magenta with no overlay, then this tile
				// becomes the marked one; this needs GUI.markiertesGleisstueck to be non-null.
				view.requestFocus(); 
				GUI.markiertesGleisstueck.setTextColor(Color.MAGENTA);
				GUI.markiertesGleisstueck.setForeground(null);
			    GUI.markiertesGleisstueck=(Gleisstueck) view;
				GUI.markiertesGleisstueck.setTextColor(Color.BLUE);
				GUI.befehlseingabe.setText(GUI.markiertesGleisstueck.getText());

				// A translucent red overlay shows which tile is selected.
				ShapeDrawable oShapeDrawableForeground = new ShapeDrawable();
				oShapeDrawableForeground.setAlpha(50);
				oShapeDrawableForeground.setTint(Color.RED);
				GUI.markiertesGleisstueck.setForeground(oShapeDrawableForeground);

				// Multi-touch events skip the switch but still return true, so they are consumed.
				if (motionEvent.getPointerCount() == 1) { // keine multitouch 
				 	action = motionEvent.getActionMasked();
					switch (action){
						// Stores the gap between the scaled tile position and the finger so the
						// grab point stays under the finger while moving.
						case MotionEvent.ACTION_DOWN:    // positions merken um move auswerten zu können
							xCoOrdinate = view.getX()*(float)skala - motionEvent.getRawX() ;
							yCoOrdinate = view.getY()*(float)skala - motionEvent.getRawY();
							x = 0 ;
							break;
						case MotionEvent.ACTION_MOVE:    // snap in x- y- grid
							deltaX = view.getWidth();
							deltaY = view.getHeight();
							// Example: rawX 450, offset -50, skala 2 gives 200; width 60 gives
							// (int)3.33 = 3, so x = 180. The cast truncates toward zero, so small
							// negative values land on 0.
							screenX = (int)((motionEvent.getRawX() + xCoOrdinate)/(float)skala/deltaX)*deltaX;
							screenY = (int)((motionEvent.getRawY() + yCoOrdinate)/(float)skala/deltaY)*deltaY;
							
							// If the target cell is taken, the tile stays where it is.
							if (nichtDeckungsgleich(screenX,screenY,view)) {
								int alb = GUI.gibALBreite();
								int alh = GUI.gibALHoehe();
								// Bounds are inclusive; outside them the tile is removed from
								// strecke and the screen, unless it is the first tile.
								if ((screenX >= 0 ) && (screenY >= 0) &&
										(screenX <= alb) && (screenY <= alh)  ) {
									view.setX(screenX);
									view.setY(screenY);
								} else { if (view != strecke.get(0)) {
										strecke.remove(view);
										GUI.entferne((Gleisstueck)view);
									}
								}
							} 
							break;
						case MotionEvent.ACTION_UP:
							dieSteuerung.verknuepfe();
							break;
						default:
							// Other actions return false, so they are not consumed.
							return false; 
					}
				}  // end if only one finger
			return true;
		}} // end class TouchListener
	 
	//******************************************************************************
    float xCoOrdinate,yCoOrdinate;

	/**
	 * Only clears the neighbours; GUI, inst, the EinAus entries and the touch listener stay unset.
	 */
	public Gleisstueck (Context context,String prog)
	{  	super(context);
		for (int i=0;i<4;i++) nachbarn[i]=null;};

		public Gleisstueck (Context context, int art,Instruktion i,int g)
		 {
		   super(context);
		   // Defaults for the straight piece, used unless the kind below replaces them.
		   EinAus[0]="Ein";EinAus[1]="";EinAus[2]="Aus";EinAus[3]="";
		   String prog="";
		   bckID=R.drawable.gerade;
		   // Kinds 6 and 7 also get the text "labelN:", e.g. "label0:" for the first; unknown
		   // kinds get the text "nop" and the straight background.
		   switch (art)  {
			   	case 0: this.setBackgroundResource(R.drawable.ausfahrtlinks);bckID=R.drawable.ausfahrtlinks;
		   							EinAus[0]="EinAus";EinAus[1]="";EinAus[2]="EinAus";EinAus[3]="EinAus";
		   							break;
		 		case 1: this.setBackgroundResource(R.drawable.ausfahrtrechts);bckID=R.drawable.ausfahrtrechts;
				 			EinAus[0]="EinAus";EinAus[1]="EinAus";EinAus[2]="EinAus";EinAus[3]="";
		   							break;
   				case 2: this.setBackgroundResource(R.drawable.bogennordost);bckID=R.drawable.bogennordost;
   								EinAus[0]="EinAus";EinAus[1]="EinAus";EinAus[2]="";EinAus[3]="";
		   							break;
		   		case 3: this.setBackgroundResource(R.drawable.bogennordwest);bckID=R.drawable.bogennordwest;
		   								EinAus[0]="EinAus";EinAus[1]="";EinAus[2]="";EinAus[3]="EinAus";
		   							break;
		   		case 4: this.setBackgroundResource(R.drawable.bogenostsued);bckID=R.drawable.bogenostsued;
   								EinAus[0]="";EinAus[1]="EinAus";EinAus[2]="EinAus";EinAus[3]="";
		   							break;
		   		case 5: this.setBackgroundResource(R.drawable.bogenwestsued);bckID=R.drawable.bogenwestsued;
		   								EinAus[0]="";EinAus[1]="";EinAus[2]="EinAus";EinAus[3]="EinAus";
		   							break;
		   
		   		case 6: prog="label"+Integer.toString(label++)+":";
		   				this.setBackgroundResource(R.drawable.einfahrtlinks);bckID=R.drawable.einfahrtlinks; // 6 = einfahrt links
		   				EinAus[0]="Ein";EinAus[1]="";EinAus[2]="Aus";EinAus[3]="Ein";
		   							break;
		   		case 7: prog="label"+Integer.toString(label++)+":";
		   				this.setBackgroundResource(R.drawable.einfahrtrechts);bckID=R.drawable.einfahrtrechts; // 7 = einfahrt rechts
		   				EinAus[0]="Ein";EinAus[1]="Ein";EinAus[2]="Aus";EinAus[3]="";
		   							break;
		   		case 8: this.setBackgroundResource(R.drawable.gerade); EinAus[0]="EinAus";EinAus[1]="";EinAus[2]="EinAus";EinAus[3]="";
		   							break;
		   		case 9: this.setBackgroundResource(R.drawable.horizontal);bckID=R.drawable.horizontal;
		   				EinAus[0]="";EinAus[1]="EinAus";EinAus[2]="";EinAus[3]="EinAus";
									break;
		   		default: prog="nop";this.setBackgroundResource(R.drawable.gerade);	break;
		   		}

			inst = i;
			GUI = (MainActivity) context;
			this.setText(prog);
			this.setTextColor(Color.MAGENTA);
			this.setTypeface(null, Typeface.BOLD);
			// 12 percent of groesse in integer arithmetic, e.g. 200 gives 24.
			this.setTextSize(groesse*12/100);

            this.setPadding(0, 0, 0, 0);
            this.setSingleLine(false);
            this.setMinLines(3);
            this.setMaxLines(3);
            
            // Square layout of groesse by groesse with no margins.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Gleisstueck.groesse, Gleisstueck.groesse);
            params.setMargins(0,0,0,0);
            this.setLayoutParams(params);
 			this.setY(0);
			this.setVisibility(VISIBLE);
			this.setOnTouchListener(touchListener);
        for (int k=0;k<4;k++) nachbarn[k]=null;
		}

	/**
	 * Clears all four neighbour links and the flag.
	 */
	public void ruecksetzen() {
		for (int i=0;i<4;i++) nachbarn[i]=null;
		EAistAus=false;
	}
		
	public boolean gibEAistAus() {		return EAistAus;		}

	public void setEAistAus(boolean b) {		EAistAus=b;	}

	/**
	 * Runs the instruction with the current text; any exception, including a missing inst, gives
	 * false.
	 */
	public boolean ausfuehren() {
		boolean b=false;
		String text = getText().toString();
		try { b=  inst.ausfuehren(text); } // TODO Exception is ???
			catch (Exception e) { };
		return b;
	}

	public Instruktion gibInstruktion() {
		return inst;
	}
	
	/**
	 * Returns the array itself, so changes by the caller change this tile.
	 */
	public String[] getEinAus() {
		return EinAus;
	}
	
	public void setEinAus(String[] ea) {
		EinAus =ea;
	}
	
	/**
	 * Keeps bckID in step with the background so getBackgroundID reports it.
	 */
	public void setBck(int s) {
		setBackgroundResource(s);
		bckID=s;
	}
	
}
