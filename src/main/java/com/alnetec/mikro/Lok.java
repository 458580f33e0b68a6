/*
 * Moves a locomotive view across a grid of square track pieces, one fahre2 call per timer tick
 * after startfahre. In state 0, bewegeVonEinNachAus1 animates the loco across the current piece
 * from entry side Ein to exit side Aus and sets state 1 after 200 steps. In state 1, findeNachbar
 * picks the adjacent piece on the exit side, the opposite side becomes its entry, and findeAus2
 * has the mc run that piece's text and choose the next exit. Sides are numbered 0 top, 1 right, 2
 * bottom, 3 left. Call-type opcodes push a return point onto ww and jump to a labelled piece;
 * return opcodes pop it.
 */
package com.alnetec.mikro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

public class Lok extends TextView {
	mikrocontroller mc;
	/**
	 * Edge length of one track piece in pixels; it must be set before construction, because the
	 * view is sized to 70% by 100% of it.
	 */
	static int groesse;
	/**
	 * Cleared by startfahre and set again once fahre2 finds the loco halted or off the track.
	 */
	volatile boolean fertig = true;
	Stack<WieWeiter> ww;
	Random Zufall;
	BefehlsReturnTyp antwort;
	/**
	 * step runs from 0 to 199 within a piece; ialt is the last step drawn, so the pose changes
	 * only once per step however often the method is called.
	 */
	int Ein, Aus, step, ialt;
	double R1, alpha;
	float x0, y0;
	int aufrufzaehler;
	/**
	 * 0 moves within the current piece, 1 chooses the next piece, 2 does nothing.
	 */
	int fahrzustand;
	ArrayList<Gleisstueck> gs;
	Gleisstueck aktGleisstueck;
	volatile boolean halt;
	MainActivity ma;
	public Thread th;

	public Lok(MainActivity ma, ArrayList<Gleisstueck> gs) {
		super(ma);
		ww = new Stack<WieWeiter>();
		Zufall = new Random();
		antwort = new BefehlsReturnTyp();
		step = 0;
		ialt = 0;
		R1 = 0;
		x0 = 0;
		aufrufzaehler = 0;
		y0 = 0;
		fahrzustand = 0;
		halt = false;
		this.ma = ma;
		this.gs = gs;
		setBackgroundResource(R.drawable.lokomotive);
		Toolbar.LayoutParams tbl = new Toolbar.LayoutParams(70 * groesse / 100,
				groesse);
		setLayoutParams(new ViewGroup.LayoutParams(tbl));
		setKeepScreenOn(true);
		setY(100);
		setX(300 + groesse / 2);
		setVisibility(View.VISIBLE);
		bringToFront();
		fertig = true;
		if (th != null) {
			th.stop();
			th = null;
		}

	}

	/**
	 * Coordinates mean the view's centre: with groesse 100 the view is 70 by 100, and its left
	 * edge sits 35 left of x.
	 */
	public void setX(float x) {
		super.setX(x - 35 * groesse / 100);
	}

	public void setY(float y) {
		super.setY(y - 50 * groesse / 100);
	}

	public float getX() {
		return super.getX() + 35 * groesse / 100;
	}

	public float getY() {
		return super.getY() + 50 * groesse / 100;
	}

	public void setMC(mikrocontroller mc) {
		this.mc = mc;
	}

	/**
	 * The key packs entry and exit, so Ein 1 with Aus 0 gives 10. Curves turn alpha by 2π/800 per
	 * step, which makes a quarter circle of radius fort after 200 steps. Straights move fort/100
	 * per step, which is 2·fort over the piece. A key with no case, such as an exit of -1, draws
	 * nothing while the steps still count.
	 */
	public void bewegeVonEinNachAus1(int Ein, int Aus, Gleisstueck aktGleisstueck,
			float fort) {

		// Bewegung
		// *****************************************************************
		switch (Ein * 10 + Aus) {
		case 10:
			// At step 0 the loco is set on the midpoint of the entry edge, here the right edge,
			// and its start point and angle are stored.
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert() + 50 * groesse / 100);
				setY(aktGleisstueck.getYzentriert());
				R1 = fort;
				x0 = getX();
				alpha = Math.PI / 2 * 3;
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 - (float) (Math.cos(alpha) * R1));
				setY(y0 - (float) (Math.sin(alpha) * R1) - (float) (R1));
				setRotation((float) ((Math.PI + alpha) / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		case 30:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert() - 50 * groesse / 100);
				setY(aktGleisstueck.getYzentriert());
				R1 = fort;
				x0 = getX();
				alpha = -1 * Math.PI / 2;
				setRotation((float) (alpha / Math.PI * 180));
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 + (float) (Math.cos(alpha) * R1));
				setY(y0 - (float) (Math.sin(alpha) * R1) - (float) (R1));
				setRotation((float) ((-alpha + Math.PI) / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		case 12:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert() + 50 * groesse / 100);
				setY(aktGleisstueck.getYzentriert());
				R1 = fort;
				x0 = getX();
				alpha = Math.PI / 2 * 3;
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 - (float) (Math.cos(alpha) * R1));
				setY(y0 + (float) (Math.sin(alpha) * R1) + (float) (R1));
				setRotation((float) (-alpha / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		case 32:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert() - 50 * groesse / 100);
				setY(aktGleisstueck.getYzentriert());
				R1 = fort;
				x0 = getX();
				alpha = -1 * Math.PI / 2;
				setRotation((float) (alpha / Math.PI * 180));
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 + (float) (Math.cos(alpha) * R1));
				setY(y0 + (float) (Math.sin(alpha) * R1) + (float) (R1));
				setRotation((float) (alpha / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		// 01, 03 and 02 are octal literals equal to 1, 3 and 2, so these keys are the ones for
		// entry from the top.
		case 01:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert());
				setY(aktGleisstueck.getYzentriert() - 50 * groesse / 100);
				R1 = fort;
				x0 = getX();
				alpha = 0;
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 + (float) (-Math.cos(alpha) * R1) + (float) (R1));
				setY(y0 + (float) (Math.sin(alpha) * R1));
				setRotation((float) (-alpha / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		case 03:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert());
				setY(aktGleisstueck.getYzentriert() - 50 * groesse / 100);
				R1 = fort;
				x0 = getX();
				alpha = 0;
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 - ((float) (-Math.cos(alpha) * R1) + (float) (R1)));
				setY(y0 - (float) (Math.sin(alpha) * R1));
				setRotation((float) (-alpha / Math.PI * 180.0));
				// This arc turns the other way, so alpha decreases.
				alpha -= 2 * Math.PI / 800;
			}
			break;
		case 21:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert());
				setY(aktGleisstueck.getYzentriert() + 50 * groesse / 100);
				R1 = fort;
				x0 = getX();
				alpha = Math.PI;
				setRotation((float) (alpha / Math.PI * 180));
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 + (float) (Math.cos(alpha) * R1) + (float) (R1));
				setY(y0 + (float) (Math.sin(alpha) * R1));
				setRotation((float) (alpha / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		case 23:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert());
				setY(aktGleisstueck.getYzentriert() + 50 * groesse / 100);
				R1 = fort;
				x0 = getX();
				alpha = Math.PI;
				setRotation((float) (alpha / Math.PI * 180));
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 - (float) (Math.cos(alpha) * R1) - (float) (R1));
				setY(y0 + (float) (Math.sin(alpha) * R1));
				setRotation((float) (-alpha / Math.PI * 180.0));
				alpha += 2 * Math.PI / 800;
			}
			break;
		case 31:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert() - 50 * groesse / 100);
				setY(aktGleisstueck.getYzentriert());
				R1 = fort;
				x0 = getX();
				alpha = -1 * Math.PI / 2;
				setRotation((float) (alpha / Math.PI * 180));
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 + (float) R1 * step / 100);
			}
			break;
		case 02:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert());
				setY(aktGleisstueck.getYzentriert() - 50 * groesse / 100);
				R1 = fort;
				x0 = getX();
				alpha = 0;
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setY(y0 + (float) R1 / 100 * step);
				setRotation(0);
			}
			break;
		case 13:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert() + 50 * groesse / 100);
				setY(aktGleisstueck.getYzentriert());
				R1 = fort;
				x0 = getX();
				alpha = Math.PI / 2 * 3;
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setX(x0 - (float) (step * R1 / 100));
				setRotation(90);
			}
			break;
		case 20:
			if (step == 0) {
				setX(aktGleisstueck.getXzentriert());
				setY(aktGleisstueck.getYzentriert() + 50 * groesse / 100);
				R1 = fort;
				x0 = getX();
				alpha = Math.PI;
				setRotation((float) (alpha / Math.PI * 180));
				y0 = getY();
			}
			if (step != ialt) {
				ialt = step;
				setY(y0 - (float) (step * R1 / 100));
			}
			break;

		}
		;

		// Ende: Bewegung
		// ******************************************************************

		aufrufzaehler++;
		// With ma.vs at 5, step advances every 5 calls, which is about 1000 calls per piece;
		// pieces with empty text advance on every call.
		if (aufrufzaehler >= (int) ma.vs
				|| aktGleisstueck.getText().toString().equals(""))
		{
			step++;
			aufrufzaehler = 0;
		}

		// Moves step past 0 so the setup block runs only once, even while calls are still being
		// counted.
		if (step == 0)
			step = 1;

		if (step >= 200) {
			step = 0;
			fahrzustand = 1;
		}
	}

	/**
	 * Needs a non-empty gs and an mc set through setMC, because findeAus2 runs piece 0's text at
	 * once; the ride starts on piece 0, entered from the top.
	 */
	public void startfahre() {
		bringToFront();
		for (int i = 0; i < gs.size(); i++) {
			gs.get(i).dlz = 0;
		}

		fertig = false;
		halt = false;
		aktGleisstueck = gs.get(0);
		Ein = 0;
		Aus = findeAus2(aktGleisstueck, Ein);
		fahrzustand = 0;
		ma.startTimer();
	}

	public void fahre2(float fortschritt) {
		if (aktGleisstueck != null && !halt) {
			switch (fahrzustand) {
			case 0:
				bewegeVonEinNachAus1(Ein, Aus, aktGleisstueck, fortschritt);
				break;
			case 1:
				// Am Ende des Gleisstücks angekommen, nächsten bestimmen
				aktGleisstueck = findeNachbar(aktGleisstueck, Aus);
				if (aktGleisstueck != null) {
					// Leaving a piece right (1) enters the neighbour on its left (3).
					Ein = (Aus + 2) % 4;
					Aus = findeAus2(aktGleisstueck, Ein); // Nächste Richtung
															// durch mc
															// bestimmen
					String op0 = antwort.opc;
					if (op0.equals("lcall") || op0.equals("acall")
							|| op0.equals("call") || op0.equals("bl")) {

						WieWeiter ww1 = new WieWeiter();
						ww1.Aus = Aus;
						ww1.Ein = Ein;
						ww1.gs = aktGleisstueck;
						ww.push(ww1);
						String op1 = antwort.op1;
						// The target is the piece whose trimmed, lowercased text equals op1 plus a
						// colon, and op1 itself is not lowercased; the last match wins. The target
						// is entered at the top and left at the bottom. With no match, the loco
						// goes on from the call piece.
						for (Gleisstueck g : gs) {
							if (g.getText().toString().trim().toLowerCase()
									.equals(op1 + ":")) {
								aktGleisstueck = g;
								Ein = 0;
								Aus = 2;
							}
						}
					}
					if (op0.equals("ret") || op0.equals("reti")
							|| (op0.equals("bx") && (antwort.op1.equals("lr")))) {
						// A return with an empty stack is ignored; otherwise the loco passes
						// through the call piece again, using the sides saved for it.
						if (!ww.isEmpty()) {
							WieWeiter ww1 = ww.pop();
							aktGleisstueck = ww1.gs;
							Ein = ww1.Ein;
							Aus = ww1.Aus;
						}
					}
				}
				fahrzustand = 0;
				break;
			case 2:
				break;

			}
		} else {

			fertig = true;
			ma.fertigMelden();
		}
	}

	public void anhalten() {
		halt = true;
	}

	public boolean gibterminiert() {
		return fertig;
	}

	/**
	 * Returns the highest side marked Ein or EinAus, or 0 when no side is.
	 */
	private int findeEin(Gleisstueck g) {
		// Finde den Eingang von g

		int e = 0;

		for (int i = 0; i < 4; i++)
			if (g.gibEinAus(i).equals("Ein") || g.gibEinAus(i).equals("EinAus"))
				e = i;

		return e;
	}

	/**
	 * Position comes from the field aktGleisstueck, not from the parameter. A neighbour must lie
	 * exactly groesse away on side Aus and be enterable from the opposite side.
	 */
	public Gleisstueck findeNachbar(Gleisstueck aktGleisstueck, int Aus) {
		// Finde das Nachbarstück des aktuellen Gleisstücks in die Richtung Aus
		int x1 = (int) this.aktGleisstueck.getX();
		int y1 = (int) this.aktGleisstueck.getY();
		for (Gleisstueck g : gs)
			if (g.gibEinAus((Aus + 2) % 4).equals("Ein")
					|| g.gibEinAus((Aus + 2) % 4).equals("EinAus")) {

				switch (Aus) {
				case 0:
					if (g.getX() == x1 && g.getY() + groesse == y1)
						return g;
					break;
				case 1:
					if (g.getX() - groesse == x1 && g.getY() == y1)
						return g;
					break;
				case 2:
					if (g.getX() == x1 && g.getY() - groesse == y1)
						return g;
					break;
				case 3:
					if (g.getX() + groesse == x1 && g.getY() == y1)
						return g;
					break;

				}
			}
		return null;
	}

	/**
	 * Runs the current piece's text through mc first, so each call executes one instruction before
	 * an exit other than ein is chosen.
	 */
	public int findeAus2(Gleisstueck g, int ein) {
		// Finde die Ausgänge von g außer ein; bei zwei Ausgängen entscheidet
		// der Sprungbefehl des mc

		int[] a = { 0, 0 };
		int anzahlAus = 0;
		antwort = mc.ausfuehren2(aktGleisstueck.getText().toString(), aktGleisstueck);

		boolean sprungbefehl = antwort.springe;
		
		for (int i = 0; i < 4; i++) {
			try
			{
				if (g.gibEinAus(i).equals("Aus") || g.gibEinAus(i).equals("EinAus")) {
					if (i != ein) {
						a[anzahlAus] = i;
						anzahlAus++;
					}
				}
			} catch (Exception e)
			{
				anzahlAus=0;
			}
		}
		if (anzahlAus == 1)
			return a[0];
		else {
			if (anzahlAus == 2) {
				// With two exits and no jump, exits 0 and 3 give 0 and exits 1 and 2 give 2. With
				// a jump, side exit 1 or 3 wins and the later one is preferred; exits 0 and 2 give
				// -1.
				if (!sprungbefehl)
					return (a[0] != 0 && a[1] != 0 ? 2 : 0);
				else {
					if (a[1] == 1 || a[1] == 3)
						return a[1];
					else if (a[0] == 1 || a[0] == 3)
						return a[0];
					else
						return -1;
				}
			}
			if (anzahlAus == 0)
				return -1;

		}
		return -1; // theoretisch weder 0, 1 oder 2 Ausgänge oder bug

	}

	public boolean gibFertig() {
		return fertig;
	}

}
