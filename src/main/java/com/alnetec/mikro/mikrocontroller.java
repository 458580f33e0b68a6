/*
 * Simulates a small ARM-style microcontroller on Android, one assembler line at a time. The
 * constructor builds the register views (R0 to R15, PSR, GPIO and EXTI registers, FLTMSK) and
 * their bit checkboxes inside the views of ma, and fills the tables that map names and addresses
 * to those views. ausfuehren2 hands each line to stringToCode, which leaves the opcode, the
 * operand strings op1 to op3 and their numeric values op1l to op3l in shared fields. The matching
 * handler then reads and writes register views, the sparse RAM table or rom, and sets the N, Z and
 * Cy bits of PSR. Afterwards ausfuehren2 checks level progress through pruefe and polls Exti and
 * the timers, returning jump or interrupt-call details in the reused antwort object.
 */
package com.alnetec.mikro;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.Stack;

public class mikrocontroller {
	/**
	 * Step counter: ausfuehren2 adds one for each non-empty line and initlevels1 resets it to 0.
	 * pruefe compares it with a step's Zeitstring and can overwrite it from a step's setzeit.
	 */
	long 				zeit;
	/**
	 * Return-marker stack: ausfuehren2 pushes 0 for each bl or call, and bx lr or reti pops one
	 * entry when there is one; only a popped value above zero counts as leaving an interrupt
	 * routine and triggers exti.reti().
	 */
	Stack<Long >    uplevel = new Stack<Long >();
	MainActivity 		ma;
	/**
	 * The sixteen general registers, created in the constructor and reachable through regTabelle
	 * under the lower-case keys r0 to r15.
	 */
	armregister [] 	Ra = new armregister[16];
    long 			running=0;
	/**
	 * Numeric operand values, set at the end of stringToCode through opToLong. and1, add1, sub1,
	 * mov1, ldr1, str1 and setisr compute with these instead of parsing the strings again, so they
	 * are valid only for the line parsed last.
	 */
	long 			op1l=0, op2l=0, op3l=0;
	/**
	 * Opcode and operand strings of the line parsed last, already lower case and without spaces.
	 * asr, cmp and cmn shorten op2 or op3 in place while parsing an immediate, so after those
	 * handlers the strings can differ from what stringToCode produced.
	 */
	String 			opcode;
	String 			op1;
	String 			op2;
	String 			op3;
	romklasse  		rom;
	/**
	 * Bit name to checkbox, each name stored in two case forms such as PC3 and pc3; setb, clr,
	 * cpl, jb and jnb look bits up here by op1.
	 */
	Hashtable<String, diebits> 	bitTabelle   	= new Hashtable<String, diebits>();
	/**
	 * Register name to view. R0 to R15 and psr exist only in lower case; the GPIO, EXTI and FLTMSK
	 * registers have a lower-case and an upper-case key pointing at one view.
	 */
	Hashtable<String, armregister> 	regTabelle   	= new Hashtable<String, armregister>();
	/**
	 * Absolute address to peripheral register view. ldr1 and str1 check this table before RAM and
	 * rom, so an access to one of these addresses reads or writes the view.
	 */
	Hashtable<Integer, armregister> 	int2RegTabelle 	= new Hashtable<Integer,armregister>();
	/**
	 * Symbol to number: register offsets, vector addresses, peripheral base addresses and full
	 * register addresses. opToLong resolves '=' and '#' operands and bare names through it.
	 */
	Hashtable<String, Integer> 	string2Adress 	= new Hashtable<String,Integer>();
	/**
	 * Sparse data memory keyed by address. str1 splits values into bytes, one per address, least
	 * significant first, and ldr1 reads four consecutive addresses, with an absent key counting as
	 * 0.
	 */
	Hashtable<Long, Integer> 		RAM 	= new Hashtable<Long,Integer>();
	Hashtable<Integer, Drawable> 		siebenseg 	= new Hashtable<Integer,Drawable>();
	/**
	 * Filled by setisr, mapping the number given as the second operand to the label given as the
	 * first.
	 */
	Hashtable<Integer, String>  vektortabelle=new Hashtable<Integer,String>();

	armregister   	PSR;
	armregister 	GPIOC_ODR;
	armregister 	GPIOC_IDR;
	armregister 	GPIOB_ODR;
	armregister 	GPIOB_IDR;
	armregister 	GPIOA_ODR;
	armregister 	GPIOA_IDR;
	armregister 	EXTI_IMR;
	armregister 	EXTI_RTSR;
	armregister 	EXTI_FTSR;
	armregister 	EXTI_PR;
	armregister 	FLTMSK;

	/**
	 * Cleared by resetUplevel; pruefe compares its size with a step's stackpointer value.
	 */
	Stack<Long>	regstack=new Stack<Long>();
	diebits 		tempB;
	/**
	 * N, Z and Cy alias PSR bits 31, 30 and 29, as set up in the constructor. The flag-setting
	 * handlers write them and the branch handlers read them.
	 */
	diebits 		N;
	diebits 		Z;
	diebits 		Cy;
	
	
	XmlLader        xmllader=null;;
	/**
	 * Loaded by the constructor or initlevels1 only when ma.levelwahl is above -1; otherwise it
	 * stays null.
	 */
	Level           level=null;
	Geschaftspeicher gs;
	Exti exti=null;		
	/**
	 * The polling loop in ausfuehren2 stops at the first null slot. Filled slots must therefore
	 * start at index 0 without gaps, and at least one slot has to stay null; otherwise the loop
	 * runs past index 5.
	 */
	Armtimer[] timers = new Armtimer[6];
	Armtimer TIM6;
	/**
	 * One reused result object: ausfuehren2 resets and refills it for every line and returns the
	 * same instance, so a caller that keeps the reference sees it change on the next line.
	 */
	BefehlsReturnTyp antwort = new BefehlsReturnTyp();
	
	/**
	 * Copy of the Gleisstueck counter after ausfuehren2 increments it, read by pruefe when a step
	 * sets wdh.
	 */
	public int dlz=0;
		
	/**
	 * Empties both stacks and sets running to 0, so a following bx lr or reti finds no marker and
	 * does not call exti.reti().
	 */
	public void resetUplevel() {
		uplevel.clear();
		regstack.clear();
		 running=0;
		}
	
    /**
     * Builds the whole register panel in a fixed order: each register view is added to ma.register
     * after its label TextView, bits go to ma.checkboxen, and the tables are filled as the views
     * appear. Exti and TIM6 are created only at the end, once every register, bit and table entry
     * exists.
     */
    public mikrocontroller(MainActivity ma) {
    		try {
    			this.ma=ma;

    			rom=ma.rom;
    			// levelwahl above -1 selects a level. ausfuehren2 calls pruefe under the same
    			// condition, which relies on level having been loaded here or in initlevels1.
    			if (ma.levelwahl>-1) {
    				xmllader=new XmlLader(ma, ma.levelwahl);   
    				level=xmllader.gibLevel();
    			}
 
    			PSR =new armregister(ma);
    			GPIOC_ODR  =new armregister(ma) ;GPIOC_ODR.name="GPIOC";
    			GPIOC_IDR  =new armregister(ma);
    			GPIOB_ODR  =new armregister(ma);
    			GPIOB_IDR  =new armregister(ma);
    			GPIOA_ODR  =new armregister(ma);
    			GPIOA_IDR  =new armregister(ma);
    			EXTI_IMR=new armregister(ma);
    			EXTI_RTSR=new armregister(ma);	
    			EXTI_FTSR=new armregister(ma);
    			EXTI_PR=new armregister(ma);
    			FLTMSK=new armregister(ma);
    			
    		} catch (Exception e) {
    				new Meldung(ma, e.toString());
    		}
    		
       		TextView t4 = new TextView(ma);
    		t4.setTextSize(14);
    		t4.setText("PSR");
			ma.register.addView(t4);
			// PSR is registered only under psr; its flag bits are reached through the N, Z and Cy
			// aliases set further down.
			regTabelle.put("psr" , PSR);
			PSR.setText("0");
			PSR.setTextSize(14);
			ma.register.addView(PSR);
			
			// Each pass adds a label R0 to R15 followed by the register view, so the panel
			// alternates label and value.
			for(int i=0; i < 16; i++) {
				 Ra[i] =new armregister(ma) ;
				 TextView texta = new TextView(ma);
					texta.setTextSize(14);
					texta.setText("R" + Integer.toString(i));
					ma.register.addView(texta);
					regTabelle.put("r" +Integer.toString(i), Ra[i]);
					Ra[i].setText("0");
					Ra[i].setTextSize(14);
					ma.register.addView(Ra[i]);
				}
			// jetzt die GPIOC Register
      
			try {
				// Register offsets are stored in both cases because opToLong looks names up in
				// several forms. Added to a base they give the full address: base GPIOC 0x40020800
				// plus odr 0x14 is 0x40020814, the key of GPIOC_ODR in int2RegTabelle. This is how
				// an operand such as [gpioc, odr] reaches the view.
				string2Adress.put("IDR", 0x10); string2Adress.put("idr", 0x10);
				string2Adress.put("ODR", 0x14); string2Adress.put("odr", 0x14);
				string2Adress.put("imr", 0x00); string2Adress.put("IMR", 0x00);
				string2Adress.put("RTSR", 0x08);string2Adress.put("rtsr", 0x08);
				string2Adress.put("ftsr", 0x0C);string2Adress.put("FTSR", 0x0C);
				string2Adress.put("PR", 0x14);  string2Adress.put("pr", 0x14);
				// Exteptionvektoren
				string2Adress.put("ex0vector",  0x058);string2Adress.put("ex1vector",  0x05C);string2Adress.put("ex2vector",  0x060);
				// ex5vector to ex9vector share one address, and ex10vector to ex15vector share
				// another.
				string2Adress.put("ex3vector",  0x064);string2Adress.put("ex4vector",  0x068);string2Adress.put("ex5vector",  0x09C);
				string2Adress.put("ex6vector",  0x09C);string2Adress.put("ex7vector",  0x09C);string2Adress.put("ex8vector",  0x09C);
				string2Adress.put("ex9vector",  0x09C);string2Adress.put("ex10vector", 0x0E0);string2Adress.put("ex11vector", 0x0E0);
				string2Adress.put("ex12vector", 0x0E0);string2Adress.put("ex13vector", 0x0E0);string2Adress.put("ex14vector", 0x0E0);
				string2Adress.put("ex15vector", 0x0E0);
				
				// die Basisadressen
				string2Adress.put("GPIOC", 0x40020800); 
				string2Adress.put("GPIOB", 0x40020400); 
				string2Adress.put("GPIOA", 0x40020000);
				string2Adress.put("EXTI" , 0x40010400);
				string2Adress.put("EXTI_IMR", 0x40010400);	
				string2Adress.put("EXTI_RTSR", 0x40010408);	
				string2Adress.put("EXTI_FTSR", 0x4001040C);	
				string2Adress.put("EXTI_PR", 0x40010414);	
				// die Adressen
				string2Adress.put("GPIOC_IDR", 0x40020810); 
				string2Adress.put("GPIOB_IDR", 0x40020410); 
				string2Adress.put("GPIOA_IDR", 0x40020010);
				string2Adress.put("GPIOC_ODR", 0x40020814); 
				string2Adress.put("GPIOB_ODR", 0x40020414); 
				string2Adress.put("GPIOA_ODR", 0x40020014);

				// Each key equals the full address stored for the same register in string2Adress,
				// so an address computed from a symbol, or from a base plus an offset, finds the
				// view.
				int2RegTabelle.put(0x40020810, GPIOC_IDR);
				int2RegTabelle.put(0x40020814, GPIOC_ODR);
				int2RegTabelle.put(0x40020410, GPIOB_IDR);
				int2RegTabelle.put(0x40020414, GPIOB_ODR);
				int2RegTabelle.put(0x40020010, GPIOA_IDR);
				int2RegTabelle.put(0x40020014, GPIOA_ODR);
				int2RegTabelle.put(0x40010400, EXTI_IMR);
				int2RegTabelle.put(0x40010408, EXTI_RTSR);
				int2RegTabelle.put(0x4001040C, EXTI_FTSR);
				int2RegTabelle.put(0x40010414, EXTI_PR);
			} catch (Exception e) {
	    		new Meldung(ma, e.toString()+"1");
			}
	
			TextView texta2 = new TextView(ma);
			texta2.setTextSize(14);
			texta2.setText("GPIOC");
			ma.register.addView(texta2);
			TextView texta3 = new TextView(ma);
			texta3.setTextSize(14);
			texta3.setText("ODR");
			ma.register.addView(texta3);
			  GPIOC_IDR.setText("0");
			  GPIOC_IDR.setTextSize(14);
			  GPIOC_ODR.setText("0");
			  GPIOC_ODR.setTextSize(14);
			ma.register.addView(GPIOC_ODR);
			TextView texta4 = new TextView(ma);
			texta4.setTextSize(14);
			texta4.setText("IDR");
			ma.register.addView(texta4);
			ma.register.addView(GPIOC_IDR);
			// Both key cases point at the same view, so setWertReg, which tries the lower-case and
			// then the upper-case key, writes such a register twice with the same value.
			regTabelle.put("gpioc_idr" , GPIOC_IDR);regTabelle.put("gpioc_odr" , GPIOC_ODR);
			regTabelle.put("GPIOC_IDR" , GPIOC_IDR);regTabelle.put("GPIOC_ODR" , GPIOC_ODR);

			// jetzt die GPIOB Register
			
			TextView texta5 = new TextView(ma);
			texta5.setTextSize(14);
			texta5.setText("GPIOB");
			ma.register.addView(texta5);
			TextView texta6 = new TextView(ma);
			texta6.setTextSize(14);
			texta6.setText("ODR");
			ma.register.addView(texta6);
		    GPIOB_IDR.setText("0");GPIOB_ODR.setText("0");
			ma.register.addView(GPIOB_ODR);
			TextView texta7 = new TextView(ma);
			texta7.setTextSize(14);
			texta7.setText("IDR");
			ma.register.addView(texta7);
			ma.register.addView(GPIOB_IDR);
			regTabelle.put("gpiob_idr" , GPIOB_IDR);regTabelle.put("gpiob_odr" , GPIOB_ODR);
			regTabelle.put("GPIOB_IDR" , GPIOB_IDR);regTabelle.put("GPIOB_ODR" , GPIOB_ODR);

			// jetzt die GPIOA Register
			
			TextView texta8 = new TextView(ma);
			texta8.setTextSize(14);
			texta8.setText("GPIOA");
			ma.register.addView(texta8);
			TextView texta9 = new TextView(ma);
			texta9.setTextSize(14);
			texta9.setText("ODR");
			ma.register.addView(texta9);
		    GPIOA_IDR.setText("0");GPIOA_ODR.setText("0");
			ma.register.addView(GPIOA_ODR);
			TextView texta10 = new TextView(ma);
			texta10.setTextSize(14);
			texta10.setText("IDR");
			ma.register.addView(texta10);
			ma.register.addView(GPIOA_IDR);
			regTabelle.put("gpioa_idr" , GPIOA_IDR);regTabelle.put("gpioa_odr" , GPIOA_ODR);
			regTabelle.put("GPIOA_IDR" , GPIOA_IDR);regTabelle.put("GPIOA_ODR" , GPIOA_ODR);

			//  die EXTI Register
			TextView tex11 = new TextView(ma);
			tex11.setTextSize(14);
			tex11.setText("EXTI");
			ma.register.addView(tex11);
			TextView tex12 = new TextView(ma);
			tex12.setTextSize(14);
			tex12.setText("IMR");
			ma.register.addView(tex12);
		    EXTI_IMR.setText("0");
			ma.register.addView(EXTI_IMR);
			TextView tex13 = new TextView(ma);
			tex13.setTextSize(14);
			tex13.setText("RTSR");
			ma.register.addView(tex13);
			EXTI_RTSR.setText("0");
			ma.register.addView(EXTI_RTSR);
			TextView tex14 = new TextView(ma);
			tex14.setTextSize(14);
			tex14.setText("FTSR");
			ma.register.addView(tex14);
			// FTSR starts with its low sixteen bits set, while the other EXTI views start at 0.
			EXTI_FTSR.setText("FFFF");
			ma.register.addView(EXTI_FTSR);
			TextView tex15 = new TextView(ma);
			tex15.setTextSize(14);
			tex15.setText("PR");
			ma.register.addView(tex15);
			EXTI_PR.setText("0");
			EXTI_PR.name="EXTI_PR";
			ma.register.addView(EXTI_PR);
			TextView tex16 = new TextView(ma);
			tex16.setTextSize(14);
			tex16.setText("FLTMSK");
			ma.register.addView(tex16);
			FLTMSK.setText("0");
			ma.register.addView(FLTMSK);
			regTabelle.put("gpioa_idr" , GPIOA_IDR);regTabelle.put("gpioa_odr" , GPIOA_ODR);
			regTabelle.put("GPIOA_IDR" , GPIOA_IDR);regTabelle.put("GPIOA_ODR" , GPIOA_ODR);
			regTabelle.put("EXTI_IMR"  , EXTI_IMR);
			regTabelle.put("EXTI_RTSR" , EXTI_RTSR);
			regTabelle.put("EXTI_FTSR" , EXTI_FTSR);
			regTabelle.put("EXTI_PR"   , EXTI_PR);
			regTabelle.put("exti_imr"  , EXTI_IMR);
			regTabelle.put("exti_rtsr" , EXTI_RTSR);
			regTabelle.put("exti_ftsr" , EXTI_FTSR);
			regTabelle.put("exti_pr"   , EXTI_PR); 
			regTabelle.put("FLTMSK" , FLTMSK);
			regTabelle.put("fltmsk" , FLTMSK);

			// Jetzt die Bits
			tempB =PSR.b[31];
			N     =tempB;
			tempB.Offsetadresse="";
			bitTabelle.put("N", tempB);bitTabelle.put("n", tempB);tempB.setText("N");tempB.Basisadresse="";tempB.out=false;
			tempB.bitnr=31;
			ma.checkboxen.addView(tempB);
			tempB =PSR.b[30];
			Z     =tempB;
			tempB.Offsetadresse="";
			bitTabelle.put("Z", tempB);bitTabelle.put("z", tempB);tempB.setText("Z");tempB.Basisadresse="";tempB.out=false;
			tempB.bitnr=30;
			ma.checkboxen.addView(tempB);
			tempB =PSR.b[29];
			Cy    =tempB;
			tempB.Offsetadresse="";
			bitTabelle.put("Cy", tempB);bitTabelle.put("cy", tempB);tempB.setText("Cy");tempB.Basisadresse="";tempB.out=false;
			tempB.bitnr=29;
			ma.checkboxen.addView(tempB);

			// Pins 0 to 7, 14 and 15 of port C are outputs: their bit comes from GPIOC_ODR and is
			// linked through verknuepft to the IDR bit of the same number. Pins 8 to 13 come from
			// GPIOC_IDR as inputs. So PC3 names GPIOC_ODR.b[3] and PC10 names GPIOC_IDR.b[10].
			for (int i=0;i<16;i++) {
				if (i<8 || i==14 || i==15) {tempB=GPIOC_ODR.b[i];tempB.verknuepft=GPIOC_IDR.b[i];tempB.Offsetadresse="ODR";}
				else {tempB=GPIOC_IDR.b[i];tempB.Offsetadresse="IDR";}
				bitTabelle.put("PC"+Integer.toString(i,10), tempB);
				bitTabelle.put("pc"+Integer.toString(i,10), tempB);
				if (i<8 || i==14 || i==15 ) tempB.out=true;
				tempB.setText("PC"+Integer.toString(i,10));
				tempB.Basisadresse="GPIOC";
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
			}
			
			LinearLayout ls = new LinearLayout(ma) ;
			// The two images are stored in GPIOC_ODR as ss and ss2 and start with the siebensegaus
			// drawable.
			ImageView ss   = new ImageView(ma);GPIOC_ODR.ss  =ss ; ;ss.setBackgroundResource(R.drawable.siebensegaus);
			ImageView ss2  = new ImageView(ma);GPIOC_ODR.ss2  =ss2 ;ss2.setBackgroundResource(R.drawable.siebensegaus);
			try {
				ma.checkboxen.addView(ls);
				ls.addView(ss);
				ls.addView(ss2);
				// Size is set only after addView, because a view has no layout params until a
				// parent gives it default ones; before that, getLayoutParams returns null.
				ss.getLayoutParams().height=100;
				ss.getLayoutParams().width=60;
				ss2.getLayoutParams().height=100;
				ss2.getLayoutParams().width=60;
				
			} catch (Exception e) {
				new Meldung(ma, e.toString());
			}
			// Every port B and port A pin is an input bit of the IDR view; unlike port C, none is
			// linked to an ODR bit.
			for (int i=0;i<16;i++) {
				tempB=GPIOB_IDR.b[i];tempB.Offsetadresse="IDR";
				bitTabelle.put("PB"+Integer.toString(i,10), tempB);
				bitTabelle.put("pb"+Integer.toString(i,10), tempB);
				tempB.setText("PB"+Integer.toString(i,10));
				tempB.Basisadresse="GPIOB";
				tempB.out=false;
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
				GPIOC_ODR.fertig=true;
			}
			for (int i=0;i<16;i++) {
				tempB=GPIOA_IDR.b[i];tempB.Offsetadresse="IDR";
				bitTabelle.put("PA"+Integer.toString(i,10), tempB);
				bitTabelle.put("pa"+Integer.toString(i,10), tempB);
				tempB.setText("PA"+Integer.toString(i,10));
				tempB.Basisadresse="GPIOA";
				tempB.out=false;
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
				GPIOA_ODR.fertig=true;
			}
			// EXTI bits follow one pattern per register: a name prefix plus the pin number, in
			// both cases. For example, EX0 or ex0 is IMR bit 0, RTSR5 is RTSR bit 5, and pr2 is PR
			// bit 2.
			for (int i=0;i<16;i++) {
				tempB=EXTI_IMR.b[i];tempB.Offsetadresse="IMR";
				bitTabelle.put("EX"+Integer.toString(i,10), tempB);
				bitTabelle.put("ex"+Integer.toString(i,10), tempB);
				tempB.setText("EX"+Integer.toString(i,10));
				tempB.Basisadresse="EXTI";
				tempB.out=false;
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
				EXTI_IMR.fertig=true;
			}
			for (int i=0;i<16;i++) {
				tempB=EXTI_RTSR.b[i];tempB.Offsetadresse="RTSR";
				bitTabelle.put("RTSR"+Integer.toString(i,10), tempB);
				bitTabelle.put("rtsr"+Integer.toString(i,10), tempB);
				tempB.setText("RTSR"+Integer.toString(i,10));
				tempB.Basisadresse="EXTI";
				tempB.out=false;
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
				EXTI_RTSR.fertig=true;
			}
			for (int i=0;i<16;i++) {
				tempB=EXTI_FTSR.b[i];tempB.Offsetadresse="FTSR";
				bitTabelle.put("FTSR"+Integer.toString(i,10), tempB);
				bitTabelle.put("ftsr"+Integer.toString(i,10), tempB);
				tempB.setText("FTSR"+Integer.toString(i,10));
				tempB.Basisadresse="EXTI";
				tempB.out=false;
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
				EXTI_FTSR.fertig=true;
			}
			for (int i=0;i<16;i++) {
				tempB=EXTI_PR.b[i];tempB.Offsetadresse="PR";
				bitTabelle.put("PR"+Integer.toString(i,10), tempB);
				bitTabelle.put("pr"+Integer.toString(i,10), tempB);
				tempB.setText("PR"+Integer.toString(i,10));
				tempB.Basisadresse="EXTI";
				tempB.out=false;
				tempB.bitnr=i;
				ma.checkboxen.addView(tempB);
				EXTI_PR.fertig=true;
			}
			// Bit 0 is the only FLTMSK bit given a name, EA or ea.
			tempB=FLTMSK.b[0];tempB.Offsetadresse="0";
			bitTabelle.put("EA", tempB);
			bitTabelle.put("ea", tempB);
			tempB.setText("ea");
			tempB.Basisadresse="";
			tempB.out=false;
			tempB.bitnr=0;
			ma.checkboxen.addView(tempB);
			EXTI_PR.fertig=true;
			exti=new Exti(this);
			// Only slot 0 is filled; the remaining null slots end the timer loop in ausfuehren2.
			for(int i=0; i<6;i++) 
				timers[i]=null;
			TIM6 =new Armtimer (ma, this, 6) ;  
			timers[0]=TIM6;  }

	// führt eine Assemblerzeile aus und liefert Sprung- bzw. Interruptinformationen zurück
	public BefehlsReturnTyp ausfuehren2(String befehl, Gleisstueck gleisstueck) {
		// fertig stays false while the line runs and is set true just before interrupt polling.
		antwort.fertig=false;
		// The count is kept per Gleisstueck; dlz mirrors the current one so pruefe can compare it
		// with a step's wdh.
		gleisstueck.dlz++;
		dlz=gleisstueck.dlz;
		boolean ausInterruptZurueck=false;
		// An empty line is still parsed, but it neither ticks TIM6, advances zeit nor shows a
		// toast; the dlz count, pruefe and interrupt polling still run for it.
		if (!befehl.equals("")) {
			TIM6.timertick();
			zeit=zeit+1;
			SingleToast.show(ma, befehl, Toast.LENGTH_SHORT);
		}
		// springe is cleared first, so only a branch handler that finds its condition true turns
		// it on; every other line reports no jump.
		antwort.springe=false;
		// A line that the parser cannot read leaves no jump of the line before.
		antwort.opc=antwort.op1=antwort.Sprungmarke="";
		// For a one-operand branch such as bne loop, the label ends up in op1. jb and jnb use op1
		// for the bit, so their label is op2, returned as Sprungmarke. The boolean results of the
		// handlers are not used here.
		try {
			stringToCode(befehl);
			antwort.opc=opcode;
			antwort.op1=op1;
			antwort.Sprungmarke=op2;
			String befehlsname=opcode.toLowerCase();
			if (befehlsname.equals("mov")||befehlsname.equals("movw")||befehlsname.equals("movs")||befehlsname.equals("mvn")||befehlsname.equals("mvns")) {
				mov1();
			} else if (befehlsname.equals("ldr")||befehlsname.equals("ldrb")||befehlsname.equals("ldrh")) {
				ldr1();
			} else if (befehlsname.equals("str")||befehlsname.equals("strb")||befehlsname.equals("strh")) {
				str1();
			} else if (befehlsname.equals("setb")) {
				setb();
			} else if (befehlsname.equals("clr")) {
				clr();
			} else if (befehlsname.equals("b")) {
				// A plain b always jumps; its target is returned in antwort.op1.
				antwort.springe=true;
			} else if (befehlsname.equals("jb")) {
				jb();
			} else if (befehlsname.equals("jnb")) {
				jnb();
			} else if (befehlsname.equals("cpl")) {
				cpl();
			} else if (befehlsname.equals("add")||befehlsname.equals("adds")||befehlsname.equals("adc")||befehlsname.equals("adcs")) {
				add1();
			} else if (befehlsname.equals("sub")||befehlsname.equals("subs")||befehlsname.equals("sbc")||befehlsname.equals("sbcs")) {
				sub1();
			} else if (befehlsname.equals("bne")) {
				bne();
			} else if (befehlsname.equals("beq")) {
				beq();
			} else if (befehlsname.equals("bcs")||befehlsname.equals("bhs")) {
				bcs();
			} else if (befehlsname.equals("bcc")) {
				bcc();
			} else if (befehlsname.equals("bpl")) {
				bpl();
			} else if (befehlsname.equals("bmi")) {
				bmi();
			} else if (befehlsname.equals("bhi")) {
				bhi();
			} else if (befehlsname.equals("cmp")||befehlsname.equals("cmps")) {
				cmp();
			} else if (befehlsname.equals("cmn")||befehlsname.equals("cmns")) {
				cmn();
			} else if (befehlsname.equals("bls")) {
				bls();
			} else if (befehlsname.equals("mul")||befehlsname.equals("muls")||befehlsname.equals("udiv")||befehlsname.equals("mod")) {
				mul();
			} else if (befehlsname.equals("and")||befehlsname.equals("ands")||befehlsname.equals("orr")||befehlsname.equals("orrs")
					||befehlsname.equals("eor")||befehlsname.equals("eors")) {
				and1();
			} else if (befehlsname.equals("asr")||befehlsname.equals("lsr")||befehlsname.equals("lsl")||befehlsname.equals("ror")||befehlsname.equals("rrx")
					||befehlsname.equals("asrs")||befehlsname.equals("lsrs")||befehlsname.equals("lsls")||befehlsname.equals("rors")
					||befehlsname.equals("rrxs")) {
				asr();
			} else if (befehlsname.equals("setisr")) {
				setisr();
			} else if (befehlsname.equals("bl")||befehlsname.equals("call")) {
				// A 0 marks an ordinary call, so the matching bx lr pops it without calling
				// exti.reti(). springe stays false here, and opc reports bl or call.
				uplevel.push(0L);
			} else if (befehlsname.equals("bx")) {
				// nur ein Rücksprung aus einer Interruptroutine hat einen Eintrag > 0
				if (op1.equals("lr")&&(uplevel.size()>0)&&(uplevel.pop()>0)) {
					exti.reti();
					ausInterruptZurueck=true;
				}
			} else if (befehlsname.equals("reti")&&(uplevel.size()>0)&&(uplevel.pop()>0)) {
				exti.reti();
				ausInterruptZurueck=true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			new Meldung(ma, e.toString());
		}
		if (ma.levelwahl>-1) pruefe();
		antwort.fertig=true;
		// Polling runs after every line, including one whose parsing failed above. exti.pending()
		// runs first, then exti.pruefeInterrupt learns whether this line returned from an
		// interrupt routine. Each timer, in slot order, receives the label found so far, and its
		// return value replaces it.
		exti.pending();
		String isrMarke=exti.pruefeInterrupt(ausInterruptZurueck);
		for (int i=0; timers[i]!=null; i++) {
			isrMarke=timers[i].pruefeInterrupt(ausInterruptZurueck, isrMarke);
		}
		// A non-null label turns the answer into a call of that label, overwriting opc and op1
		// from the parsed line; springe and Sprungmarke keep what the line set.
		if (isrMarke!=null) {
			antwort.opc="call";
			antwort.op1=isrMarke;
		}
		return antwort;
	}
    
	/**
	 * Jumps when Cy is set and Z clear. After cmp r0, r1 with r0=5 and r1=3, the difference is 2,
	 * so Z is clear, Cy is set (5 >= 2) and bhi jumps. With r0=3 and r1=5, the masked difference
	 * is 0xFFFFFFFE, Cy is clear and bls jumps instead.
	 */
	private boolean bhi() {
		antwort.springe=Cy.isChecked()&(!Z.isChecked());
		return false;}

	/**
	 * Records op1 under the key op2l: setisr handler, 6 maps 6 to handler. The result is always
	 * true.
	 */
	private boolean setisr() {
		try {
			vektortabelle.put((int) op2l, op1);
		} catch (Exception e) {
			 new Meldung (ma,"vektortabelle.put "+e.toString());
		}
		return true;
	}

	/**
	 * Jumps when Cy is clear or Z set, the complement of bhi. Like each branch handler here, it
	 * only sets antwort.springe, and its return value is not used.
	 */
	private boolean bls() {
		antwort.springe=(!Cy.isChecked()||Z.isChecked());
		return false;
	}

	private boolean bmi() {
		antwort.springe=N.isChecked();
		return false;}

	private boolean bpl() {
		antwort.springe=!N.isChecked();
		return false;}

	private boolean bcs() {
		antwort.springe=Cy.isChecked();
		return false;}

	private boolean bcc() {
		antwort.springe=!Cy.isChecked();
		return false;}

	private boolean beq() {
		antwort.springe=Z.isChecked();
		return false;}

	private boolean bne() {
		antwort.springe=!Z.isChecked();
		return false;}

	/**
	 * Shift and rotate for the asr, lsr, lsl, ror and rrx families. The value comes from op2 and
	 * the count from register op3 or an immediate op3, both read from the views' hex text. The
	 * result, masked to 32 bits, goes to op1, and only the forms ending in s update Z, N and Cy.
	 */
	private boolean asr() {
		long wert=0,wert2=0,ergebnis=0 ;
		boolean erfolgreich=false;
		long t;
		int cy=0;

		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()>0)) {
			if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.toCharArray() [0] =='r'))  {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) && regTabelle.containsKey(op3)) {
					// wert is the shift count and wert2 the value to shift.
					wert=Long.valueOf(regTabelle.get(op3).getText().toString() ,16);
					wert2=Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

					if (opcode.equals("asr")||opcode.equals("asrs") ) {
						// The arithmetic shift is a logical shift followed by filling the top wert
						// bits with ones when bit 31 is set; for a 32-bit value, wert2/2147483648L
						// is then 1, else 0. For 0x80000000 shifted by 4, 0x08000000 plus 15<<28
						// gives 0xF8000000, and cy is bit 3 of the input, 0.
						ergebnis=(wert2>>((int) wert));
						t= (long)Math.pow(2 , (wert))-1;
						ergebnis = ergebnis+((t)<<((int) (32-wert)))*(wert2/2147483648L);
						cy=(int) (wert2>>(int) (wert-1))&1;
					} else 
					if (opcode.equals("lsr")||opcode.equals("lsrs") ) {
						ergebnis=(wert2>>(int) wert);
						cy=(int) (wert2>>(int) (wert-1))&1;
					} else 
					if (opcode.equals("lsl")||opcode.equals("lsls") ) {
						ergebnis=(wert2<<(int) wert);
						// cy&1 later picks bit 31 of the value shifted by one less than the count,
						// which is the last bit moved out. For 0xC0000000 shifted by 1, the
						// quotient is 1 and the result before masking is 0x180000000.
						cy=(int) ((wert2<<(int) (wert-1))/2147483648L);
					} else 
					if (opcode.equals("ror")||opcode.equals("rors") ) {
						// Rotate right by wert: the bits pushed above bit 31 by the left shift of
						// 32-wert are brought back down by >>32 and ORed in, and the later mask
						// drops the copies above bit 31. For 0x3 rotated by 1, 0x180000000 | 1
						// becomes 0x80000001 after masking, and Cy gets bit 31, 1.
						ergebnis=((wert2<<(32-wert))>>32)|(wert2<<(32-wert));
						cy=(int) (ergebnis/2147483648L);
					}	else 
					if (opcode.equals("rrx")||opcode.equals("rrxs") ) {
						// rrx shifts right by one, moves the old Cy into bit 31 and keeps the old
						// bit 0 for Cy.
						ergebnis=(wert2>>1)|(Cy.isChecked()?2147483648L:0);
						cy=(int)(wert2&1);
					} 

					if (opcode.equals("asrs")||opcode.equals("lsrs")||opcode.equals("lsls")||opcode.equals("rors")||opcode.equals("rrxs")  ) { 
						Z.setChecked(( ((ergebnis&4294967295L))==0));
						// N is tested before the 32-bit mask, so it is set only when the unmasked
						// result lies between 2^31 and 2^32-1.
						N.setChecked(( ergebnis > 2147483647 )&(ergebnis<4294967296L));
						Cy.setChecked(((cy&1)==1)); 
					}
					ergebnis=ergebnis&4294967295L;
					// The (int) cast makes toHexString print the low 32 bits as unsigned hex; for
					// example, 0xF8000000 is printed as f8000000.
					regTabelle.get(op1).setText(Integer.toHexString((int)ergebnis));
					erfolgreich=true;  //sonst war der Operand falsch
				}
			} else {
				if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.toCharArray() [0] =='#'))  {
					if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
						// Immediate operand: after the '#', the second character picks the radix.
						// So #0x1F becomes 31, #0b101 becomes 5 and #0o17 becomes 15; anything
						// else is read as decimal. This form handles asr, lsr, lsl and ror.
						op3=op3.substring(1);
						if (op3.length()>1) {
							switch (op3.toLowerCase().toCharArray()[1] )  {
							case 'd':	op3=op3.substring(2)  ;wert=Long.valueOf(op3 ,10);break;
							case 'b':	op3=op3.substring(2)  ;wert=Long.valueOf(op3 ,2);break;
							case 'x':	op3=op3.substring(2)  ;wert=Long.valueOf(op3 ,16);break;
							case 'o':	op3=op3.substring(2)  ;wert=Long.valueOf(op3 ,8);break;						
							default:      wert=Long.valueOf(op3);
							}
						} else wert=Long.valueOf(op3);

						wert2=Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

						if (opcode.equals("asr")||opcode.equals("asrs") ) {
							ergebnis=(wert2>>((int) wert));
							t= (long)Math.pow(2 , (wert))-1;
							ergebnis = ergebnis+((t)<<((int) (32-wert)))*(wert2/2147483648L);
							cy=(int) (wert2>>(int) (wert-1))&1;
						} else 
						if (opcode.equals("lsr")||opcode.equals("lsrs") ) {
							ergebnis=(wert2>>(int) wert);
							cy=(int) (wert2>>(int) (wert-1))&1;
						} else 
						if (opcode.equals("lsl")||opcode.equals("lsls") ) {
							ergebnis=(wert2<<(int) wert);
							cy=(int) ((wert2<<(int) (wert-1))/2147483648L);
						} else 
						if (opcode.equals("ror")||opcode.equals("rors") ) {
							ergebnis=((wert2<<(32-wert))>>32)|(wert2<<(32-wert));
							cy=(int) (ergebnis/2147483648L);
						}

						if (opcode.equals("asrs")||opcode.equals("lsrs")||opcode.equals("lsls")||opcode.equals("rors")||opcode.equals("rrxs")  ) { 
							Z.setChecked(( ((ergebnis&4294967295L))==0));
							N.setChecked(( ergebnis > 2147483647 )&(ergebnis<4294967296L));
							Cy.setChecked(((cy&1)==1)); 
						}
						ergebnis=ergebnis&4294967295L;
						regTabelle.get(op1).setText(Integer.toHexString((int)ergebnis));
		
						erfolgreich=true;  
					}
				} 
			}
		}

		// The two-operand form applies only to rrx and shifts op2 into op1.
		if ((op1.length()>0)&&(op2.length()>0)&&(op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.equals(""))) {
			if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
				wert2=Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

				//  rrx 
				if (opcode.equals("rrx")||opcode.equals("rrxs"))  { 
					ergebnis=(wert2>>1)|(Cy.isChecked()?2147483648L:0);
					cy=(int)(wert2&1);
				}
				if (opcode.equals("rrxs") ) {
					Z.setChecked(( ((ergebnis&4294967295L))==0));
					N.setChecked(( ergebnis > 2147483647 )&(ergebnis<4294967296L));
					Cy.setChecked(((cy&1)==1));
				}
				ergebnis=ergebnis&4294967295L;
				regTabelle.get(op1).setText(Integer.toHexString((int)ergebnis));
				erfolgreich=true;
			}
		}
		return erfolgreich;
	}

	/**
	 * Bitwise and, orr and eor over the registers' hex text. With three registers it combines op2
	 * and op3 into op1; the s forms set Z and N and leave Cy unchanged.
	 */
	private boolean and() { 
		// bitweises and, or, eor
		long wert=0,wert2=0,ergebnis=0 ;
		boolean erfolgreich=false;

		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()>0)) {
			if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.toCharArray() [0] =='r'))  {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2)&& regTabelle.containsKey(op3) ) {
					wert=Long.valueOf(regTabelle.get(op3).getText().toString() ,16);
					wert2=Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

					if (opcode.equals("ands")||opcode.equals("and") ) {
						ergebnis=wert2&wert;   
					} else if (opcode.equals("orrs")||opcode.equals("orr") ) {
						ergebnis=wert2|wert;   
					} else 	if (opcode.equals("eors")||opcode.equals("eor") ) {
						ergebnis=wert2^wert;   
					}

					if (opcode.equals("ands")||opcode.equals("orrs")||opcode.equals("eors") ) {
						Z.setChecked(  ((ergebnis&4294967295L))==0);
						N.setChecked ((ergebnis > 2147483647 )&(ergebnis<4294967296L));

					}

					regTabelle.get(op1).setText(Integer.toHexString((int)ergebnis));
					erfolgreich=true;
				}
			} else {
				if ((op1.length()>0)&&(op2.length()>0)&&(op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.equals(""))) {
					if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
						wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);
						wert2=Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

						if (opcode.equals("ands")||opcode.equals("and") ) {
							ergebnis=wert&wert2;   
						} else if (opcode.equals("orrs")||opcode.equals("orr") ) {
							ergebnis=wert|wert2;   
						} else 	if (opcode.equals("eors")||opcode.equals("eor") ) {
							ergebnis=wert^wert2;   
						}

						if (opcode.equals("ands")||opcode.equals("orrs")||opcode.equals("eors") ) {
							Z.setChecked(  ((ergebnis&4294967295L))==0);
							N.setChecked ((ergebnis > 2147483647 )&(ergebnis<4294967296L));
						}

						ergebnis=ergebnis&4294967295L;
						regTabelle.get(op1).setText(Integer.toHexString((int)ergebnis));
						erfolgreich=true;
					}}}}
		return erfolgreich;
	}
	
	/**
	 * Multiply, unsigned divide and modulo over gibWert values. A divide by zero shows a message
	 * and stores 0. With two operands, mod always stores 0.
	 */
	private boolean mul() { 
		// mul, muls, udiv und mod
		long wert=0,wert2=0,ergebnis=0 ;
		boolean erfolgreich=false;

		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()>0)) {
			if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.toCharArray() [0] =='r'))  {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2)&& regTabelle.containsKey(op3) ) {
					// Values come from gibWert rather than from the hex text, and the result is
					// stored with setWert.
					wert=regTabelle.get(op3).gibWert() ;
					wert2=regTabelle.get(op2).gibWert() ;

					// Example: with r1=7 and r2=3, udiv r0, r1, r2 stores 2, mod stores 1 and mul
					// stores 21.
					try {
					if (opcode.equals("udiv")) 
					  ergebnis=wert2/wert;   	
					else if (opcode.equals("mod")) 
					  ergebnis=wert2%wert;   
					else
						ergebnis=wert2*wert;   
					} catch (Exception e) {
			    		new Meldung(ma, "mul/div: "+e.toString());
					}
					
					// Only muls sets flags: Z from the low 32 bits and N from the unmasked
					// product. Cy is left unchanged.
					if (opcode.equals("muls")) {
						Z.setChecked(  ((ergebnis&4294967295L))==0);
						N.setChecked ((ergebnis > 2147483647 )&(ergebnis<4294967296L));
					}

					regTabelle.get(op1).setWert(ergebnis);
					erfolgreich=true;
				}
			} 
		}
		// The two-operand form uses op1 as the first operand, so udiv r0, r1 stores r0 / r1. A '#'
		// immediate matches neither form, and nothing is stored.
		if ((op1.length()>0)&&(op2.length()>0)&&(op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.equals(""))) {
			if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
				wert=regTabelle.get(op1).gibWert() ;
				wert2=regTabelle.get(op2).gibWert() ;

				try {
				if (opcode.equals("udiv")) 
					ergebnis=wert/wert2;   	
				else if (opcode.equals("mod")) 
				  ergebnis=0;   
				else
					ergebnis=wert*wert2;   
				} catch (Exception e) {
		    		new Meldung(ma, "mul/div: "+e.toString());
				}
				
				if (opcode.equals("muls")) {
					Z.setChecked(  ((ergebnis&4294967295L))==0);
					N.setChecked ((ergebnis > 2147483647 )&(ergebnis<4294967296L));
				}
                
				regTabelle.get(op1).setWert(ergebnis);
				erfolgreich=true;
			}}
		return erfolgreich;}
	
	/**
	 * Sets flags from op1 + op2 without storing the result.
	 */
	private boolean cmn() { 
		long wert,wert2;
		boolean erfolgreich=false;

		// das Statusregister wird gesetzt, das Ergebnis aber nicht gesichert
		if ((op1.length()>0)&&(op2.length()>0)) {
			if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.equals(""))) {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
					wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);					
					// wert2 is the 64-bit sum of the two hex values.
					wert2= wert + Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

					Z.setChecked(  ((wert2&4294967295L))==0);
					// A carry out of bit 31 leaves the 32-bit sum below wert.
					Cy.setChecked(wert> ((wert2)&4294967295L));
					// Example: r0=0xFFFFFFFF and r1=1 give 0x100000000, so Z and Cy are set, and N
					// is clear because the sum is not below 2^32.
					N.setChecked( (wert2 > 2147483647 )&(wert2<4294967296L));
					wert2=wert2&4294967295L;
					erfolgreich=true;
				}
			} else 
				if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='#') && (op3.equals(""))) {		
					op2=op2.substring(1);
					if (regTabelle.containsKey(op1) ) {
						wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);	

						long wert3=0;
						if (op2.length()>1) {
							switch (op2.toLowerCase().toCharArray()[1] )  {
							case 'd':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,10);break;
							case 'b':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,2);break;
							case 'x':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,16);break;
							case 'o':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,8);break;						
							default:      wert3=Long.valueOf(op2);
							}
						} else wert3=Long.valueOf(op2);

						// Only immediates up to 255 are accepted. A larger one throws
						// NumberFormatException, which ausfuehren2 does not catch, so it reaches
						// the caller of ausfuehren2.
						if (wert3<=255) {
							wert3=wert+wert3;
							Z.setChecked(((wert3&4294967295L))==0);
							Cy.setChecked(wert>(wert3&4294967295L));
							N.setChecked  ((wert3 > 2147483647 )&(wert3<4294967296L));
							erfolgreich=true;
						} else throw new NumberFormatException();

					}

				}}

		return erfolgreich;
	}


	
	/**
	 * Sets flags from op1 minus op2 (a register or a '#' immediate up to 255) without storing the
	 * difference; op3 must be empty.
	 */
	private boolean cmp() { 
		long wert,wert2;
		boolean erfolgreich=false;

		// es wird die ALU  subtrahiert und das Statusregister gesetzt. Das Ergebnis wird aber nicht gesichert
		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()==0)) {
			if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') ) {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
					wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);					
					wert2= wert - Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

					Z.setChecked( ((wert2&4294967295L))==0);
					// Cy means no borrow: it requires the first value to be at least the masked
					// difference, which for 32-bit values holds exactly when op2 is not larger.
					// With r0=3 and r1=5, the difference -2 masks to 0xFFFFFFFE, so Cy is clear
					// and N is set.
					Cy.setChecked(wert>= (wert2&4294967295L));
					N.setChecked( (wert2&4294967295L) > 2147483647 );
					wert2=wert2&4294967295L;
					erfolgreich=true;
				}
			} else 
				if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='#') ) {	
					op2=op2.substring(1);
					if (regTabelle.containsKey(op1) ) {
						wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);	
						long wert3=0;
						if (op2.length()>1) {
							switch (op2.toLowerCase().toCharArray()[1] )  {
							case 'd':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,10);break;
							case 'b':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,2);break;
							case 'x':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,16);break;
							case 'o':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,8);break;						
							default:      wert3=Long.valueOf(op2);
							}
						} else wert3=Long.valueOf(op2);

						// Immediates above 255 throw NumberFormatException, which ausfuehren2 does
						// not catch; cmp r0, #0x10 compares with 16.
						if (wert3<=255) {
							wert3=wert-wert3;
							Z.setChecked( ((wert3&4294967295L))==0);
							Cy.setChecked(wert>=(wert3&4294967295L));
							N.setChecked  ((wert3&4294967295L) > 2147483647 );
							wert3=wert3&4294967295L;
							erfolgreich=true;
						} else throw new NumberFormatException();
					}

				}}

		return erfolgreich;
	}

	
   /**
    * Bitwise and, orr and eor on the numeric operands from stringToCode, so op2 and op3 may be
    * registers, '#' immediates or symbols. Two operands combine op1 with op2, and three combine
    * op2 with op3. For r1=0xF0 and r2=0x3C, orr r0, r1, r2 stores 0xFC and ands r0, r1, r2 stores
    * 0x30.
    */
   private boolean and1() {
		boolean erfolgreich=false;
		long ergebnis=0;
		
		try {
		if (op3.equals("")) {
		// hier sind es nur zwei Argumente
			if (opcode.equals("ands")||opcode.equals("and") ) {
				ergebnis=op1l&op2l;   
			} else if (opcode.equals("orrs")||opcode.equals("orr") ) {
				ergebnis=op1l|op2l;   
			} else 	if (opcode.equals("eors")||opcode.equals("eor") ) {
				ergebnis=op1l^op2l;   
			}
		} else {
			// hier sind es drei Argumente
			if (opcode.equals("ands")||opcode.equals("and") ) {
				ergebnis=op2l&op3l;   
			} else if (opcode.equals("orrs")||opcode.equals("orr") ) {
				ergebnis=op2l|op3l;   
			} else 	if (opcode.equals("eors")||opcode.equals("eor") ) {
				ergebnis=op2l^op3l;   
			}
			
			}
		// Flags are set only for names with s at index 3 (ands, orrs, eors). Cy is always cleared,
		// and N is set for any negative result or any result above 2^31-1.
		if ((opcode.length()>3) &&(opcode.toCharArray()[3]=='s')) {
			Z.setChecked(  ((ergebnis&4294967295L))==0);
			N.setChecked  ((ergebnis < 0 )||(ergebnis > 2147483647));
			Cy.setChecked(false);
		}
		// An op1 that is not a register stores nothing, and the method returns false.
		if (regTabelle.containsKey(op1)) {
			regTabelle.get(op1).setWert(ergebnis);
			erfolgreich=true;
		}

		} catch (Exception e) {
    		new Meldung(ma, "and1: "+e.toString());
		}
		return erfolgreich;	
	}


   /**
    * Subtraction on the numeric operands: two operands give op1 - op2 and three give op2 - op3.
    * checkArithOps first filters the operand shapes.
    */
   private boolean sub1() {
		boolean erfolgreich=false;
		long ergebnis=0;
		
		try {

			if (checkArithOps()) {
				if (op3.equals("")) 			ergebnis=op1l-op2l;   
				else		ergebnis=op2l-op3l;   
				// Index 2 is c only for sbc and sbcs. With Cy clear one more is subtracted, since
				// adding the all-ones long adds -1; sbc r0, r1, r2 with 5 and 3 and Cy clear
				// stores 1.
				if (  ((opcode.toCharArray() [2] =='c')&&(Cy.isChecked()==false)) ) { 
					ergebnis=ergebnis+(0xFFFFFFFFFFFFFFFFL);
				}
			    if ((opcode.length()>3) &&(opcode.toCharArray()[3]=='s')) {
					Z.setChecked((ergebnis&4294967295L)==0);
					N.setChecked  ((ergebnis < 0 )||(ergebnis > 2147483647));
					// For subs r0, r1, r2 with 5 and 3, the result 2 sets Cy and clears N. With 3
					// and 5, the result -2 sets N and clears Cy unless op1l, the old value of op1,
					// is negative.
					Cy.setChecked  (((op1l < 0))||( ergebnis >= 0  ));
			    }
			    if (regTabelle.containsKey(op1)) {
					regTabelle.get(op1).setWert(ergebnis); 
					erfolgreich=true;
		     }
			}} catch (Exception e) {
	    		new Meldung(ma, "sub1: "+e.toString());
			}
		
		return erfolgreich;	}
	
	/**
	 * Subtraction on the registers' hex text, in a two-register form (op1 - op2) and a
	 * three-register form (op2 - op3). sbc and sbcs subtract one more when Cy is clear, and the
	 * result is written back masked to 32 bits.
	 */
	private boolean sub() {
		// sbcs
		long wert,wert2,wert3;
		boolean erfolgreich=false;

		if ((op1.length()>0)&&(op2.length()>0)&&(op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.equals(""))) {
			if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
				wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);					
				wert2= wert - Long.valueOf(regTabelle.get(op2).getText().toString() ,16);
				if (  (opcode.equals("sbc")||opcode.equals("sbcs")) && (Cy.isChecked()==false)   ) { 
					wert2=wert2+(0xFFFFFFFFFFFFFFFFL);
				}
				if (opcode.equals("subs")||opcode.equals("sbcs") ) {
					Z.setChecked( ((wert2&4294967295L))==0);
					Cy.setChecked((wert>= (wert2&268435455) ));
					N.setChecked  ((wert2 > 2147483647 )&(wert2<4294967296L));
				}
				 wert2=wert2&4294967295L;
				 regTabelle.get(op1).setText(Integer.toHexString((int)wert2));
				 erfolgreich=true;
			}
		}
		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()>0)&&(op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.toCharArray() [0] =='r'))  {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) && regTabelle.containsKey(op3) ) {
					wert3=Long.valueOf(regTabelle.get(op3).getText().toString() ,16);					
					wert2= Long.valueOf(regTabelle.get(op2).getText().toString() ,16) -  wert3 ;
					wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);	
					if (((opcode.equals("sbc")||opcode.equals("sbcs"))&&(Cy.isChecked()==false) ) ) { 
						// wenn Carry nicht gesetzt ist wird er subtrahiert!!!
						wert2=wert2+(0xFFFFFFFFFFFFFFFFL);
					}
					if (opcode.equals("subs")||opcode.equals("sbcs") ) {
						Z.setChecked( ((wert2&4294967295L))==0);
						Cy.setChecked((wert>=(wert2&268435455)));
						N.setChecked  ((wert2 > 2147483647 )&(wert2<4294967296L));
					}
					 wert2=wert2&4294967295L ;
					 regTabelle.get(op1).setText(Integer.toHexString((int)wert2));
					erfolgreich=true;
			}}
			
		return erfolgreich;}
	
	/**
	 * Jumps when the named bit is clear. An unknown name leaves springe false, as ausfuehren2 set
	 * it, and returns false.
	 */
	private boolean jnb() {
		boolean erfolgreich=false;
		diebits b;
			if (bitTabelle.containsKey(op1))  {
				b =  bitTabelle.get(op1); 
				antwort.springe=!b.isChecked();
				erfolgreich=true;
			}
		return (erfolgreich);
	}
	
	
	/**
	 * Jumps when the bit named by op1 is set; for example, jb pa0, loop jumps while PA0 is
	 * checked.
	 */
	private boolean jb() {
		boolean erfolgreich=false;
		diebits b;
			if (bitTabelle.containsKey(op1))  {
				b =  bitTabelle.get(op1);
				antwort.springe=b.isChecked();
				erfolgreich=true;
			}
		return (erfolgreich);
	}
	

	/**
	 * Toggles the named bit; for example, cpl pc3 flips GPIOC_ODR bit 3. An unknown name changes
	 * nothing.
	 */
	private boolean cpl() {
		boolean erfolgreich=false;
		boolean neuerWert;
		diebits b;
			if (bitTabelle.containsKey(op1))  {
				b =  bitTabelle.get(op1); 
	            neuerWert=!b.isChecked() ;
				b.setChecked(neuerWert);
				erfolgreich=true;
			}
		return (erfolgreich);
	}
	
	/**
	 * Accepts four operand shapes, each with op1 a register: three registers; two registers with
	 * op3 empty; two registers with op3 starting with '#'; and op2 starting with '#'. add r0, r1,
	 * 5 fails because the 5 lacks '#'. An empty op2 with a register op1 throws
	 * ArrayIndexOutOfBoundsException in the last test, which add1 and sub1 catch.
	 */
	private boolean checkArithOps() {
		boolean  erfolgreich=((regTabelle.containsKey(op1) && regTabelle.containsKey(op2)&& regTabelle.containsKey(op3) )
				||
				(regTabelle.containsKey(op1) && regTabelle.containsKey(op2)&& op3.equals("") )
				||
				(regTabelle.containsKey(op1) && regTabelle.containsKey(op2)&& op3.toCharArray() [0]=='#')
				||
				(regTabelle.containsKey(op1) && op2 .toCharArray() [0]=='#')) ;
		return erfolgreich;	}

	/**
	 * Addition on the numeric operands: two operands give op1 + op2 and three give op2 + op3.
	 */
	private boolean add1() {
		boolean erfolgreich=false;
		long ergebnis=0,wert=op1l;
		
		try {
		if (checkArithOps()) {
			if (op3.equals("")) ergebnis=wert+op2l;   
			else		ergebnis=op2l+op3l;     
			// Index 2 is c only for adc and adcs; a set Cy adds one more.
			if (  (opcode.toCharArray() [2] =='c')&&(Cy.isChecked()) ) { 
				// wenn Carry  gesetzt ist wird er addiert!!!
				ergebnis=ergebnis+1;
			}
			if ((opcode.length()>3) &&(opcode.toCharArray()[3]=='s')) {
				Z.setChecked((ergebnis&4294967295L)==0);
				N.setChecked  ((ergebnis&4294967295L) > 2147483647 );
				// Cy marks a sum above 32 bits. adds r0, r1, r2 with 0xFFFFFFFF and 1 gives
				// 0x100000000: Z is set because the low 32 bits are 0, N is clear and Cy is set.
				// The full sum goes to setWert.
				Cy.setChecked  (ergebnis > 4294967295L);
			}
				if (regTabelle.containsKey(op1)) {
				regTabelle.get(op1).setWert(ergebnis);
				erfolgreich=true;
			}
		}
		} catch (Exception e) {
    		new Meldung(ma, "add1: "+e.toString());
		}
		return erfolgreich;	}
	
	
	/**
	 * Addition on the registers' hex text, in a two-operand form with a register or a '#'
	 * immediate as op2 and in a three-register form. adc and adcs add one more when Cy is set.
	 */
	private boolean add() {
		// adcs
		long wert,wert2;
		boolean erfolgreich=false;

		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()==0)) {
			if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r'))  {
				if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) ) {
					wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);	                 	
							wert2= wert + Long.valueOf(regTabelle.get(op2).getText().toString() ,16);
					if (  ((opcode.equals("adc")||opcode.equals("adcs"))&&(Cy.isChecked())) ) { 
						// wenn Carry  gesetzt ist wird er addiert!!!
						wert2=wert2+1;
					}
					if (opcode.equals("adds")||opcode.equals("adcs") ) {
						Z.setChecked(((wert2&4294967295L))==0);
						Cy.setChecked((wert < (4294967296L))&&(wert2>(4294967295L)));
						N.setChecked  (( wert2 > 2147483647 )&(wert2<4294967296L));
					}
					wert=wert&4294967295L;
					regTabelle.get(op1).setText(Integer.toHexString((int)wert2));
					erfolgreich=true;
				}
			} 
			else if ((op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='#') )  {	
				wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);	                 				
				op2=op2.substring(1);
				long wert3=0;
				if (op2.length()>1) {
					switch (op2.toLowerCase().toCharArray()[1] )  {
					case 'd':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,10);break;
					case 'b':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,2);break;
					case 'x':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,16);break;
					case 'o':	op2=op2.substring(2);wert3=Long.valueOf(op2 ,8);break;						
					default:      wert3=Long.valueOf(op2);
					}
				} else wert3=Long.valueOf(op2);

				wert2= wert + wert3;
				if (  ((opcode.equals("adc")||opcode.equals("adcs"))&&(Cy.isChecked())) ) { 
					// wenn Carry  gesetzt ist wird er addiert!!!
					wert2=wert2+1;
				}
				if (opcode.equals("adds")||opcode.equals("adcs") ) {
					Z.setChecked(((wert2&4294967295L))==0);
					Cy.setChecked((wert < (4294967296L))&&(wert2>(4294967295L)));
					N.setChecked  (( wert2 > 2147483647 )&(wert2<4294967296L));
				}
				wert=wert&4294967295L;
				regTabelle.get(op1).setText(Integer.toHexString((int)wert2));
				erfolgreich=true;
			}
		}

		if ((op1.length()>0)&&(op2.length()>0)&&(op3.length()>0)&&(op1.toCharArray() [0] =='r') && (op2.toCharArray() [0] =='r') && (op3.toCharArray() [0] =='r'))  {
			if (regTabelle.containsKey(op1) && regTabelle.containsKey(op2) && regTabelle.containsKey(op3) ) {
				wert=Long.valueOf(regTabelle.get(op3).getText().toString() ,16);					
				wert2= wert + Long.valueOf(regTabelle.get(op2).getText().toString() ,16);

				wert=Long.valueOf(regTabelle.get(op1).getText().toString() ,16);	
				if (  ((opcode.equals("adc")||opcode.equals("adcs"))&&(Cy.isChecked())) ) { 
					// wenn Carry  gesetzt ist wird er addiert!!!
					wert2=wert2+1;
				}
				if (opcode.equals("adds")||opcode.equals("adcs") ) {
					Z.setChecked(((wert2&4294967295L))==0);
					Cy.setChecked(wert2 > wert);
					N.setChecked  (( wert2 > 2147483647 )&(wert2<4294967296L));
				}
			    wert=wert&4294967295L;
				regTabelle.get(op1).setText(Integer.toHexString((int)wert2));
				erfolgreich=true;
			}
		}
		return erfolgreich;	}

	/**
	 * Unchecks the bit named by op1; an unknown name changes nothing.
	 */
	private boolean clr() {
		boolean erfolgreich=false;
		diebits b;
			if (bitTabelle.containsKey(op1))  {
				b =  bitTabelle.get(op1);b.setChecked(false);
				erfolgreich=true;
			}
		return (erfolgreich);
	}
	
	private boolean setb() {
		boolean erfolgreich=false;
		diebits b;
		// A name starting with pr is cleared rather than set, so setb pr2 unchecks EXTI_PR bit 2.
		// op1 needs at least two characters for this substring call.
		if (op1.substring(0, 2).equals("pr")) 
			erfolgreich=clr();
		else if (bitTabelle.containsKey(op1))  {
		b =  bitTabelle.get(op1); 
		b.setChecked(true);
		erfolgreich=true;
		}
	
		return erfolgreich;
	}

	/**
	 * Stores register op1 at address op2l. A peripheral address from int2RegTabelle writes the
	 * view, and an address from 0x20000000 up to but not including 0x20014000 writes RAM bytes;
	 * any other address stores nothing. str writes the whole value, strh the low 16 bits and strb
	 * the low 8.
	 */
	private boolean str1() {
		boolean erfolgreich=false;
		try {
			// op1 must be a register; otherwise get returns null, and the resulting exception is
			// reported by the catch below.
			long wert=regTabelle.get(op1).gibWert(); 
			if (int2RegTabelle.containsKey((int)op2l)) {
				armregister reg = int2RegTabelle.get((int)op2l);
				long stackwert=reg.gibWert();    // die obere Hälfte vom Ergebnis
				long mask=0xFFFFFFFFFFFFFFFFL;
				if (opcode.length()>3)    {
					switch (opcode.toCharArray()[3]) {
					case 'h':mask=0xFFFF;break;
					case 'b':mask=0xFF;break;
					}
				}
				// & binds tighter than |, so this is (wert & mask) | (stackwert & ~mask). strb of
				// 0xAB into a view holding 0x1234 gives 0x12AB.
				stackwert=wert&mask | stackwert&(~mask);
				reg.setWert(stackwert);
			} else
				
			if ((op2l>=0x20000000) && (op2l < 0x20014000) ) {
				int [] stackwert=new int[4];
				for (int i=0;i<4;i++) stackwert[i]=0;
				for (int i=0;i<4;i++) if (RAM.containsKey(op2l+i) ) stackwert[i]=(int)RAM.get(op2l+i);
				// Bytes are combined little-endian. The top byte is widened to long so that a
				// value of 0x80 or more does not turn the sum negative through int overflow.
				long register_org=stackwert[0]+(stackwert[1]<<8)+(stackwert[2]<<16)+((long)stackwert[3]<<24);
				if (opcode.length()>3)    {
					switch (opcode.toCharArray()[3]) {
					// The low 16 bits of wert replace those of the current word, and only the two
					// low bytes are written back.
					case 'h':register_org=wert&65535 | (register_org)&(-65536);// für die mask wird 64bit Zahl erwartet
					for (int i=0;i<2;i++) {
						RAM.put(op2l+i, (int) (register_org%256) );
						register_org=register_org/256;
					}
					break;
					case 'b':register_org=wert&255 | (register_org)&(-256);// für die mask wird 64bit Zahl erwartet
					RAM.put(op2l, (int) (register_org%256) );
					break;
					default: break;
					}
				} else {
				// Plain str writes four bytes, least significant first: 0x11223344 at 0x20000000
				// puts 0x44 there, then 0x33, 0x22 and 0x11 at the next three addresses.
				for (int i=0;i<4;i++) {
					RAM.put(op2l+i, (int) (wert%256) );
					wert=wert/256;
					}
				}

			}
		} catch (Exception e) {
    		new Meldung(ma, "str1: "+e.toString());
		}
		return erfolgreich;	
	}


	/**
	 * Stores op1 at the address held in register op2 (after the '[') plus an offset from op3,
	 * which may be a string2Adress name, a register or a number with a radix prefix. A peripheral
	 * address writes the view; any other address writes one RAM entry.
	 */
	private boolean str() {
		boolean erfolgreich=false;
		long reserve,reg2reserve;
		try {
			if ((op1.toCharArray() [0] =='r')&&(op2 !="")&&(op2.toCharArray() [0] =='[')) {  
				op2=op2.substring(1);
				if (op2.toCharArray() [0] =='r') {
					armregister reg1=regTabelle.get(op1) ;
					armregister reg2=regTabelle.get(op2) ;
					reserve=0;
					if(op3.toCharArray() [0] =='#')    op3=op3.substring(1);
					if (this.string2Adress.containsKey(op3.toUpperCase())) reserve=string2Adress.get(op3.toUpperCase());
					else	if(op3.toCharArray() [0] =='r') {
						if (regTabelle.containsKey(op3) )  {
							reserve=Long.valueOf(regTabelle.get(op3).getText().toString() ,16);

						}  
					} else {
						// jetzt sind wir in unserem Adressenparser
						if(op3.toCharArray() [0] =='#')    op3=op3.substring(1);												
						if (op3.length()>1) {
							switch (op3.toLowerCase().toCharArray()[1] )  {
							case 'd':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,10);break;
							case 'b':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,2);break;
							case 'x':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,16);break;
							case 'o':   op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,8);break;						
							default:    reserve=Integer.valueOf(op3);
							}
						} else reserve=Integer.valueOf(op3);
					}

					reserve=Long.valueOf(reg2.getText().toString() ,16)+reserve;
					if (int2RegTabelle.containsKey((int) reserve)) {
						armregister reg= int2RegTabelle.get((int) reserve);
						reg2reserve=Long.valueOf(reg1.getText().toString() ,16);
						if (opcode.equals("str"))  {
							// ist kein patt, else
						} else if (opcode.equals("strb"))  {
							reg2reserve= (Long.valueOf(reg.getText().toString() ,16)& (0xFFFFFF00)) | reg2reserve&(0x00FF);
						} else if (opcode.equals("strh"))  {
							reg2reserve= (Long.valueOf(reg.getText().toString() ,16)& (0xFFFF0000)) | reg2reserve&(0xFFFF);
							}
						reg.setText(Integer.toHexString((int)reg2reserve));
	
					} else {
						reg2reserve=Long.valueOf(reg1.getText().toString() ,16);
						if (opcode.equals("str"))  {
							// ist kein patt, else
						} else if (opcode.equals("strb"))  {
	                        reg2reserve = reg2reserve&(long) 0xFF;
							if ( RAM.containsKey( reserve)) reg2reserve=	 reg2reserve | (Long.valueOf((RAM.get(reserve)).toString() ,16) & (long)(0xFFFFFF00));
						} else if (opcode.equals("strh"))  {
							reg2reserve = reg2reserve&(long) 0xFFFF;
							if ( RAM.containsKey( reserve)) reg2reserve= reg2reserve | (Long.valueOf((RAM.get(reserve)).toString() ,16) & (long)(0xFFFF0000));
						}
						RAM.put(reserve, (int)reg2reserve);
					}

				}}
		} catch (Exception e) {
    		new Meldung(ma, "str: "+e.toString());
		}

		return erfolgreich;}
	


	/**
	 * Loads op1 from the numeric operand op2l. With '=' the number itself is loaded; otherwise
	 * op2l is an address that reads a peripheral view, four RAM bytes or rom, checked in that
	 * order. ldr r0, =gpioc_odr loads 0x40020814; after that, ldr r1, [r0] reads the GPIOC_ODR
	 * view, because the bracket operand adds r0 and an empty op3.
	 */
	private boolean ldr1() {
		long wert2;
		boolean	erfolgreich=false;

		try {
		if(regTabelle.containsKey(op1)) {
			armregister reg=regTabelle.get(op1) ;
			reg.gibWert();
			long mask=0xFFFFFFFFFFFFFFFFL;
			if (op2.toCharArray() [0] =='=') {
				wert2=op2l;
			} else {
				if (int2RegTabelle.containsKey((int)op2l )) 
					wert2= int2RegTabelle.get((int)op2l ).gibWert();
				else 
					if ( op2l >=  0x20000000  && op2l<   0x20014000   && (op2.toCharArray() [0] !='=')) {
						int [] stackwert=new int[4];
						for (int i=0;i<4;i++) stackwert[i]=0;
						for (int i=0;i<4;i++) if (RAM.containsKey(op2l+i) ) stackwert[i]=(int)RAM.get(op2l+i);
						wert2=stackwert[0]+(stackwert[1]<<8)+(stackwert[2]<<16)+(stackwert[3]<<24);
					} else
						wert2=rom.gibWert((int) op2l);  
			}
			// Index 3 is h for ldrh and b for ldrb, which keep the low 16 or 8 bits; plain ldr
			// keeps all bits.
			if (opcode.length()>3)    {
				switch (opcode.toCharArray()[3]) {
				case 'h':mask=0xFFFF;break;
				case 'b':mask=0xFF;break;
				}
			}
			wert2=wert2&mask; 
			reg.setWert(wert2);
		}} catch (Exception e) {
    		new Meldung(ma, "ldr1: "+e.toString());
		}
		return erfolgreich;
	}

	
	/**
	 * Loads op1 from an '=' operand (a string2Adress name, a rom label or a number with a radix
	 * prefix) or from a '[' register plus an op3 offset. The bracket form reads a peripheral view,
	 * a RAM entry or rom, and ldrb and ldrh keep the low 8 or 16 bits.
	 */
	private boolean ldr() {
		long wert,reserve,reg2wert;
		boolean erfolgreich=false;

		try {
		if ((op1.toCharArray() [0] =='r')&&(op2 !="")  ) {
			if (op2.toCharArray() [0] =='=')  { 
				op2=op2.substring(1).toUpperCase();
				if (this.string2Adress.containsKey(op2)) wert=string2Adress.get(op2);
			  else if (this.rom.findeMarke(op2)!=-1) wert=this.rom.findeMarke(op2);
			  else {
				  if (op2.length()>1) {
					switch (op2.toLowerCase().toCharArray()[1] )  {
					case 'd':	op2=op2.substring(2);wert=Long.valueOf(op2 ,10);break;
					case 'b':	op2=op2.substring(2);wert=Long.valueOf(op2 ,2);break;
					case 'x':	op2=op2.substring(2);wert=Long.valueOf(op2 ,16);break;
					case 'o':	op2=op2.substring(2);wert=Long.valueOf(op2 ,8);break;						
					default:      wert=Long.valueOf(op2);
					}
				} else wert=Long.valueOf(op2);
			  }
			  if (opcode.equals("ldr"))  {
				  // ist kein patt, else
			  } else if (opcode.equals("ldrb"))  {
				  wert= wert&(long) 0xFF;
		      } else if (opcode.equals("ldrh"))  {
				  wert= wert&(long) 0xFFFF;
		      }
				regTabelle.get(op1).setText(Long.toHexString(wert));
				erfolgreich=true;
			} else 	if  (op2.toCharArray() [0] =='[')  { 
				
					op2=op2.substring(1);
					if (op2.toCharArray() [0] =='r') {
						armregister reg1=regTabelle.get(op1) ;
						armregister reg2=regTabelle.get(op2) ;
						reserve=0;
						if(op3.toCharArray() [0] =='#')    op3=op3.substring(1);
						if (this.string2Adress.containsKey(op3.toUpperCase())) reserve=string2Adress.get(op3.toUpperCase());
						else	if(op3.toCharArray() [0] =='r') {
							if (regTabelle.containsKey(op3) )  {
								reserve=Long.valueOf(regTabelle.get(op3).getText().toString() ,16);

							}  
						} else {
							// jetzt sind wir in unserem Adressenparser
							if(op3.toCharArray() [0] =='#')    op3=op3.substring(1);												
							if (op3.length()>1) {
							    	switch (op3.toLowerCase().toCharArray()[1] )  {
							    	case 'd':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,10);break;
							    	case 'b':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,2);break;
							    	case 'x':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,16);break;
							    	case 'o':	op3=op3.substring(2)  ;reserve=Integer.valueOf(op3 ,8);break;						
							    	default:      reserve=Integer.valueOf(op3);
							    	}
							} else reserve=Integer.valueOf(op3);
						}


						reserve=Long.valueOf(reg2.getText().toString() ,16)+reserve;
						if (int2RegTabelle.containsKey((int) reserve)) {
							armregister reg= int2RegTabelle.get((int) reserve);
							reg2wert=Integer.valueOf(reg.getText().toString() ,16);

							if (opcode.equals("ldr"))  {
								// ist kein patt, else
							} else if (opcode.equals("ldrb"))  {
								reg2wert= reg2wert&(long) 0xFF;
							} else if (opcode.equals("ldrh"))  {
								reg2wert= reg2wert&(long) 0xFFFF;
							}

							reg1.setText6(Long.toHexString(reg2wert));
						} else {
							if ( RAM.containsKey( reserve)) {
								wert=RAM.get( reserve) ;
								if (opcode.equals("ldr"))  {
									// ist kein patt, else
							  } else if (opcode.equals("ldrb"))  {
								  wert= wert&(long) 0xFF;
							  } else if (opcode.equals("ldrh"))  {
								  wert= wert&(long) 0xFFFF;
							  }
							reg1.setText6(Long.toHexString(wert));
							} else {
							wert=rom.gibWert((int)(reserve)) ;
							if (opcode.equals("ldr"))  {
								// ist kein patt, else
						  } else if (opcode.equals("ldrb"))  {
							  wert= wert&(long) 0xFF;
						  } else if (opcode.equals("ldrh"))  {
							  wert= wert&(long) 0xFFFF;
						  }
							reg1.setText6(Long.toHexString(wert));
							}
						} 
					}
			}
		}} catch (Exception e) {
    		new Meldung(ma, "ldr: "+e.toString());
		}
		return erfolgreich;}


	private boolean mov1() {
		boolean erfolgreich=false;
		
		try {
		// Index 2 is n only for mvn and mvns. XOR with all ones is a bitwise NOT, so mvn r0, #0
		// passes -1 to setWert, which is 0xFFFFFFFF in its low 32 bits.
		if (opcode.toCharArray() [2] =='n') {
			op2l=op2l^0xFFFFFFFFFFFFFFFFL;
		} 
		// An op1 that is not a register stores nothing and raises no error.
		setWertReg( op1,  op2l);

		// Only four-letter names ending in s (movs, mvns) set flags, taken from the low 32 bits;
		// movw has length 4 but no s. Cy is cleared.
		if ( (opcode.length()==4) && (opcode.toCharArray() [3] =='s') ) {
			Cy.setChecked(false); 
			Z.setChecked(  ((op2l&4294967295L))==0);
			N.setChecked (((op2l&4294967295L) > 2147483647));
		}

		} catch (Exception e) {
    		new Meldung(ma, "mov1: "+e.toString());
		}
		return erfolgreich;	}

	/**
	 * Copies a register's hex text or a '#' immediate into op1, keeping only the low 16 bits of an
	 * immediate. mvn inverts the value, and the s forms set flags.
	 */
	private boolean mov() {
		// 0xFFFFFFFF is an int literal equal to -1, so mask keeps all 64 bits; the later (int)
		// cast limits the text to 32 bits.
		long mask=(long)0xFFFFFFFF,wert2=0;
		boolean erfolgreich=false;
		armregister reg1=null;

		if (op1 !="") if ((op1.toCharArray() [0] =='r')) {
			if (op2 !="") {
				if (op2.toCharArray() [0] =='r') {
					reg1=regTabelle.get(op1) ;
					reg1.setText(regTabelle.get(op2).getText().toString());
					erfolgreich=true;
				} else {

					if (op2.toCharArray() [0] =='#') {
						op2=op2.substring(1);
						wert2=0;
						if (op2.length()>1) {
							switch (op2.toLowerCase().toCharArray()[1] )  {
							case 'd':	op2=op2.substring(2)  ;wert2=Integer.valueOf(op2 ,10);break;
							case 'b':	op2=op2.substring(2)  ;wert2=Integer.valueOf(op2 ,2);break;
							case 'x':	op2=op2.substring(2)  ;wert2=Integer.valueOf(op2 ,16);break;
							case 'o':op2=op2.substring(2)  ;wert2=Integer.valueOf(op2 ,8);break;						
							default:    wert2=Integer.valueOf(op2);
							}
						} else wert2=Integer.valueOf(op2);

						String hexwert=	Integer.toHexString((int)(wert2&0x0000FFFF));
						reg1=regTabelle.get(op1) ;
						reg1.setText(hexwert);
						
						erfolgreich=true;
					}
				}
			} 
			try {

				if (opcode.toCharArray() [2] =='n') {
					if (reg1!=null) reg1.setText(Integer.toHexString((int)(~Long.valueOf(reg1.getText().toString() ,16)&mask)));
				} 
				if ( (opcode.length()==4) && (opcode.toCharArray() [3] =='s') && (reg1!=null)) {
					wert2=Long.valueOf(reg1.getText().toString() ,16);
					Cy.setChecked(false); 
					Z.setChecked(wert2==0);
					N.setChecked (wert2 > 2147483647);
				}

			} catch (Exception e) {
	    		new Meldung(ma, "mov"+e.toString());
			}

			}



		return erfolgreich;	}




	// Parser für assembler Zeile

	public void stringToCode(String assemblerzeile) {
		// Each buffer holds 20 characters, so a longer token throws
		// ArrayIndexOutOfBoundsException, which ausfuehren2 reports.
		char[] Marke=new char[20];
		int MarkePos = 0;
		char[] arg2=new char[20];
		int arg2Pos = 0;
		char[] arg1=new char[20];
		int arg1Pos = 0;
		char[] opcode=new char[20];
		int opCodePos = 0;
		// scanmode 0 collects the opcode up to the first space, 2 skips spaces before op1, 3
		// collects op1 up to a comma, 4 collects op2 up to the next comma, and 5 takes the rest as
		// op3. Spaces are dropped inside operands, ']' is dropped from op2 and op3, and '[' is
		// kept. LDR R1, [R0, #4] yields ldr, r1, [r0 and #4.
		int scanmode= 0;
		// Lower-casing here is why the handlers compare only lower-case opcodes and register keys.
		// trim keeps leading spaces out of the way, since a space in mode 0 would end an empty
		// opcode.
		String assemblerzeile2=assemblerzeile.toLowerCase().trim();
		char [] code=assemblerzeile2.toCharArray();
		int codelen=assemblerzeile2.length();

		// Phase 1; Verarbeitung Opcode

		for (int i=0; i<codelen;i++) 
		{
			switch (scanmode)  {                   // Parser Operationcode
			case 0: if (code[i]==' ') scanmode=2;
			else {opcode[opCodePos]=code[i];opCodePos++;}
			break;
			case 2: if(code[i]!=' '){arg1[arg1Pos] = code[i]; arg1Pos++; scanmode=3; 
			} break;
			case 3:if ((code[i]!=',')&&(code[i]!=' ')) {arg1[arg1Pos] = code[i]; arg1Pos++;}
			if (code[i]==',') scanmode=4;break;
			case 4:if ((code[i]!=',')&&(code[i]!=' ')&&(code[i]!=']')) {arg2[arg2Pos] = code[i]; arg2Pos++;}
			if (code[i]==',') scanmode=5;break;
			case 5:if ((code[i]!=',')&&(code[i]!=' ')&&(code[i]!=']')) {Marke[MarkePos] = code[i]; MarkePos++;}
			break;
			}
		}

		// this. is needed because the local char array opcode hides the field.
		this.opcode=String.valueOf(opcode, 0, opCodePos);
		op1=String.valueOf(arg1, 0, arg1Pos);
		op2=String.valueOf(arg2, 0, arg2Pos);
		op3=String.valueOf(Marke, 0, MarkePos);
		op1l=opToLong(op1);
		// op2 gets op3 as a second argument so that a bracketed base such as [r0 adds the offset
		// in op3; for other op2 forms, op3 is ignored there. A line with only an opcode leaves all
		// three values at 0.
		op2l=opToLong(op2,op3);
		op3l=opToLong(op3);
	}
		
	

	/**
	 * Value of a possibly bracketed operand: for [base it is the base value plus the value of
	 * arg1, otherwise the plain value. A failure is reported and 0 is returned.
	 */
	long opToLong (String lops,String arg1) {
		long result = 0;
		try {
			if (lops.length()>0) {
				if (lops.toCharArray() [0] =='[') {
					result=	opToLong(lops.substring(1))+opToLong(arg1);
					} else { result=opToLong(lops);}
			}} catch (Exception e) {
	    		new Meldung(ma, "opToLong2: "+e.toString());
			}
			return result;		
		
	}
	
	

	/**
	 * Resolves an operand string to a number, trying in order: a register value (lower-case key,
	 * then upper-case); for '=', a number, a string2Adress entry or a rom label; for '#', a number
	 * or a string2Adress entry; finally a bare number or string2Adress name. Anything unresolved
	 * yields 0 without a message, for example a label after '#'.
	 */
	long opToLong (String lops) {
		// hier benötigen wir die regTabelle und die string2Adress-Tabelle
		long result = 0;

		if (lops!=null) 
			try {
				if (lops.length()>0) {
					lops=lops.toLowerCase(); 
					// A leading [ is dropped so that [r0 reads r0.
					if (lops.toCharArray() [0] =='[') lops=lops.substring(1);
					if (regTabelle.containsKey(lops) )  result=regTabelle.get(lops).gibWert();   
					else if (regTabelle.containsKey(lops.toUpperCase()) )  result=regTabelle.get(lops.toUpperCase()).gibWert();
					else {
						if (lops.toCharArray() [0] =='=') {
							lops=lops.substring(1);
							// Early returns skip the later checks: =5 gives 5, and =gpioc_odr
							// gives the string2Adress entry 0x40020814 through its upper-case key.
							if (isNumber(lops)) return (string2long(lops)); 
							else {
								if (this.string2Adress.containsKey(lops.toUpperCase())) return string2Adress.get(lops.toUpperCase());
								if (this.string2Adress.containsKey(lops)) return string2Adress.get(lops);
								// rom labels are consulted only for '=' operands.
								int marke=this.rom.findeMarke(lops);
								if (marke!=-1) return marke; 
							}
						}
						if (lops.toCharArray() [0] =='#') {
							lops=lops.substring(1);
							if (isNumber(lops)) return (string2long(lops)); 
							else {
								if (this.string2Adress.containsKey(lops)) return string2Adress.get(lops);
								if (this.string2Adress.containsKey(lops.toUpperCase())) return string2Adress.get(lops.toUpperCase());
							}
						}  
						if (isNumber(lops))  result=string2long(lops); 
						else if (this.string2Adress.containsKey(lops)) result=  string2Adress.get(lops);
						else if (this.string2Adress.containsKey(lops.toUpperCase())) result=  string2Adress.get(lops.toUpperCase());
					}}   

			} catch (Exception e) {
	    		new Meldung(ma, "OpToLong: "+e.toString());
			}
		return result;}


	/**
	 * True when s parses as a number. For more than two characters, the second one picks the radix
	 * (d, b, x, o) and the first is skipped unchecked, so 0x1f parses as hex; otherwise the text
	 * must be decimal. A failure returns false without a message, which lets opToLong try the
	 * symbol tables next.
	 */
	boolean isNumber (String s) {
		// test, ob eine Zahl mit Anteilvorne vorhanden
		boolean result=false;
		long i;
		try {
		if (s.length()>2) {
			s=s.toLowerCase();

			switch (s.toCharArray()[1] )  {
			case 'd':	i=Long.valueOf(s.substring(2) ,10);break;
			case 'b':	i=Long.valueOf(s.substring(2) ,2);break;
			case 'x':	i=Long.valueOf(s.substring(2) ,16);break;
			case 'o':	i=Long.valueOf(s.substring(2) ,8);break;						
			default:      i=Long.valueOf(s,10 );
			}
		} else i=Long.valueOf(s,10 );
		result=true;
		} catch (Exception e) {}
		return result;

	}
	


	/**
	 * Uses the same radix rules as isNumber but returns the value: 0b101 gives 5 and 12 gives 12.
	 * Unparsable text is reported and yields 0.
	 */
	long string2long (String s) {
		long result = 0;

		try {
		if (s.length()>2) {
			s=s.toLowerCase();					
			switch (s.toCharArray()[1] )  {
			case 'd':	result=Long.valueOf(s.substring(2) ,10);break;
			case 'b':	result=Long.valueOf(s.substring(2) ,2);break;
			case 'x':	result=Long.valueOf(s.substring(2) ,16);break;
			case 'o':	result=Long.valueOf(s.substring(2) ,8);break;						
			default:      result=Long.valueOf(s,10 );
			}
		} else result=Long.valueOf(s,10 );
		} catch (Exception e) {
    		new Meldung(ma, "string2long: "+e.toString());
		}
		return result;
	}

	
	/**
	 * Writes through the lower-case key and then through its upper-case form. For GPIO and EXTI
	 * names, both keys map to one view, which is then written twice with the same value, while r0
	 * matches only once.
	 */
	private void setWertReg(String Argument, long wert) {
		if (regTabelle.containsKey(Argument.toLowerCase()) ) regTabelle.get(Argument.toLowerCase()).setWert(wert);
		if (regTabelle.containsKey(Argument.toLowerCase().toUpperCase()) ) regTabelle.get(Argument.toLowerCase().toUpperCase()).setWert(wert);
	}       
	

	
	/**
	 * Sets dlz to 0 on every element of ma.strecke; pruefe calls this for a step action named
	 * clrDlz.
	 */
	public void clearDlzStrecke() {
		for (int i=0; i<ma.strecke.size();i++) {
			ma.strecke.get(i).dlz=0;
		}

	}
	
	
	/**
	 * Resets zeit and, when a level is selected, replaces level with a newly loaded one.
	 */
	public void initlevels1() {
		zeit=0;
		if (ma.levelwahl>-1) {
			xmllader=new XmlLader(ma, ma.levelwahl);   
			level=xmllader.gibLevel();
		}
	}
	
   public boolean pruefe() {
	   // liefert true wenn das Level erledigt ist
	   // prüfen aktueller Level
	   int stepNo;
	   Step  step = null;
	   boolean result=false;
	   long  register,mask,soll,wert;
	   
	   stepNo=-1;
	   // Finds the first step that is not yet erledigt; if all are, stepNo equals the size and the
	   // method returns false. Only this one step is checked per call, so at most one step
	   // completes per executed line.
	   do {stepNo++;} while ((stepNo<level.steps.size())&&(level.steps.get(stepNo).erledigt));
	   
	   if ( (stepNo<level.steps.size()) ) {
		    step=level.steps.get(stepNo);
			result=true;
			for (int i=0;i<step.dieRegister.size();i++) {
				try {
					// A condition with an empty name is skipped. Values are hex: for sollwert 1,
					// maske FF and r0 holding 0x101, both sides become 1 and the condition holds.
					if (!step.dieRegister.get(i).name.equals("") ) {
						soll=Long.valueOf(step.dieRegister.get(i).sollwert, 16);
						mask=Long.valueOf(step.dieRegister.get(i).maske, 16);
						soll=soll&mask;
						String name=step.dieRegister.get(i).name.toLowerCase();
						wert=0;
						if (regTabelle.containsKey(name)) wert=regTabelle.get(name).gibWert();  
						else {
							try {
								register=Long.valueOf(name, 16);
								if(RAM.containsKey(register))  wert=RAM.get(register);
							} catch (Exception e){}
						}

						wert=wert&mask;
						if (soll!=wert) result=false;
					}} catch (Exception e) {
				 			new Meldung(ma, "step register"+e.toString());
					}
			}
			// wdh, stackpointer and Zeitstring are hex and are checked only when present.
			// Zeitstring A (10) allows zeit from 8 to 12.
			if ((step.wdh!=null)&&(!step.wdh.equals(""))&&(Integer.valueOf(step.wdh,16)!=dlz )) result=false;
			if ((step.stackpointer!=null)&&(!step.stackpointer.equals(""))&&(Integer.valueOf(step.stackpointer,16)!=regstack.size() )) result=false;
			if ((step.Zeitstring!=null)&&(!step.Zeitstring.equals(""))) {
				register=Integer.valueOf(step.Zeitstring,16 );
				if ((register>zeit+2)||(register<zeit-2)) result=false;
			}
			// setzeit is applied once, whether or not the step passed, and then cleared so later
			// calls do not reset zeit again.
			if ((step.setzeit!=null)&&(!step.setzeit.equals(""))) {
				zeit=Integer.valueOf(step.setzeit,16 );
				step.setzeit=null;
			}
			// A failed step stays open and is checked again after the next line.
			level.steps.get(stepNo).erledigt=result;
			if (result){
				SingleToast.show(ma,"Stp:"+Integer.toString(stepNo+1)+" v:"+Integer.toString(level.steps.size())+ " ok", Toast.LENGTH_SHORT);
				// Actions run only for a step that just passed. clrDlz resets the counters; any
				// other name gets a masked write in which the mask bits take wert and the rest
				// keep the current value. For r0 holding 0x12, wert F0 and maske F0 give 0xF2.
				for (int i=0;i<step.aktionen.size();i++) {
					try {
						mask=0;
						String name=step.aktionen.get(i).register;
						if (!name.equals("")) {
							if (name.equals("clrDlz")) this.clearDlzStrecke();
							else {
								soll=0;
								if (regTabelle.containsKey(name.toLowerCase())) soll=regTabelle.get(name.toLowerCase()).gibWert();  
								else {
									try {
										register=Long.valueOf(name, 16);
										if(RAM.containsKey(register))  soll=RAM.get(register);
									} catch (Exception e){}
								}
								
								wert=Long.valueOf(step.aktionen.get(i).wert, 16);
								mask=Long.valueOf(step.aktionen.get(i).maske, 16);
								
								wert=(wert&mask)|(soll&(~mask));
								if (regTabelle.containsKey(name.toLowerCase())) regTabelle.get(name.toLowerCase()).setWert(wert);
								else {
									try {
										register=Long.valueOf(name, 16);
										RAM.put(register, (int)wert);
									} catch (Exception e){}
								}
							}}
					} catch (Exception e) {
			 			new Meldung(ma, "Step Aktionen"+e.toString());
				}}
			}
			// Only the last step returns true. Its title is added to geschafteLevels once, so
			// replaying a finished level does not add microns to guthaben again.
			if (result&&(stepNo==level.steps.size()-1)){
				new Meldung(ma, "Level geschafft");
				Levelverwaltung leverg=new Levelverwaltung(ma);
				Geschaftspeicher geld=leverg.laden( );
				if (!geld.geschafteLevels.contains(level.aufgabenstellung.title)) {
					geld.geschafteLevels.add(level.aufgabenstellung.title);
					geld.guthaben=geld.guthaben+Integer.valueOf(level.microns);
					leverg.speichern (geld);
				}
				return true;
			}
	   }
	   return false;
   }  
}
