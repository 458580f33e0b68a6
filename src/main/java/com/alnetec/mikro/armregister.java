/*
 * Displays a 32-bit register as hexadecimal text in an editable field and keeps it in step with 32
 * bit checkboxes, each a diebits created by the constructor. A checkbox change calls updateBit,
 * which rewrites the text. Every text change then runs onTextChanged, which re-reads the hex value
 * and sets all checkboxes with their aendern flag raised, so that they do not write back. For a
 * register named GPIOC, with fertig set and both images assigned, text changes also select
 * seven-segment images. Every change flashes the field green.
 */
package com.alnetec.mikro;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

public class armregister extends EditText
{
	/**
	 * Bit checkboxes indexed by bit number; b[i] shows and writes bit i.
	 */
	public diebits [] b = new diebits [32];
	/**
	 * Compared with "GPIOC" and "EXTI_PR" to switch on special behaviour; any other name gets
	 * plain reads and writes.
	 */
	public String name ="";
	public ImageView ss=null; // 7-Segment images
	public ImageView ss2=null;
	/**
	 * Must be true before text changes update the seven-segment images.
	 */
	public boolean fertig=false;
	
	MainActivity ma;
	/**
	 * Each checkbox is given its index through setNr, so that its listener updates the matching
	 * bit.
	 */
	public armregister(MainActivity ma){
						super(ma);
						this.ma = ma;
						for (int i = 0; i<32; i++)
						{
							b[i] = new diebits(this.ma, this);
							b[i].setNr(i);
						}
	}
	
	/**
	 * aufgerufen, wenn das i-te Bit der Register geändert werden muss,
	 * zB wenn ein Checkbox geändert wird.
	 * @param i
	 */
	public void updateBit(int i, int wert){
		try
		{
			String s = getText().toString().trim();
			int radix =16;
			long basis = 1L;
			// Clears bit i and ORs in wert shifted to that position, so wert is expected to be 0
			// or 1. Example: text "a", i 0 and wert 1 give "b". Text that is not hex, such as an
			// empty field, throws and leaves the field unchanged.
			long h =  (long) wert << i;
			Long L = Long.valueOf(s, radix);
			L = (L & ~(basis << i) ) | h;
			s = Long.toString(L, radix);
			setText(s);
			
		}
		catch (NumberFormatException n)
		{
			
		};
	}
	
	/**
	 * setzt Wert des String. Noetig, weil jede Registeranzeige nur maximal 8
	 * hex-Stellen enthalten darf.
	 * @param s
	 */
	public void setText6(String s) 
	{
	int max = 8;
	// Keeps the last eight characters, e.g. "123456789" becomes "23456789"; since hex text is
	// written most significant first, the low-order digits survive.
	s=s.length()>max? s.substring(s.length()-max):s;	
	setText(s);
	}
	
	@Override
	protected void onTextChanged (CharSequence  text,  int  start,  int  lengthBefore,  int  lengthAfter)
	{
		String s;
		try
		{
			int radix =16;
			s = getText().toString().trim();
			Long L = Long.valueOf(s, radix);
			// Takes the lowest remaining bit on each pass, so b[0] gets bit 0 and b[31] gets bit
			// 31; higher bits are ignored. aendern is raised around setChecked so that the
			// checkbox listener does not call updateBit and set the text again.
			for (int i = 0; i<32; i++)
			{
				long mod = L % 2;
				L /=2;
				b[i].aendern = true;
				if (mod == 0)
				{
					b[i].setChecked(false);
				}
				else
				{
					b[i].setChecked(true);
				}
				b[i].aendern = false;
			}
		}
		catch (NumberFormatException n)
		{
			
		};
	
	 // 7-Segment-Anzeigen an GPIOC
	 Integer I,J;
	 try
	 {
	   // Bit 15 enables the image ss and bit 14 enables ss2; a cleared bit shows the off image.
	   if (fertig && name.equals("GPIOC") && (ss !=null) && (ss2 != null) )
	   {
	     if (b[15].isChecked() == false)
	       ss.setBackgroundResource(R.drawable.siebensegaus);
	     else
	     {
	       int radix =16;
	       I = Long.valueOf(getText().toString(), radix).intValue();
               // Only the low seven bits choose the image: ten values map to siebenseg0 to
               // siebenseg9, e.g. 63 gives siebenseg0, and any other pattern shows the off image.
               switch(I & 127)
               {
                case 63:
                  ss.setBackgroundResource(R.drawable.siebenseg0);break;
                case 6:
                  ss.setBackgroundResource(R.drawable.siebenseg1);break;
                case 91:
                  ss.setBackgroundResource(R.drawable.siebenseg2);break;
                case 79:
                  ss.setBackgroundResource(R.drawable.siebenseg3);break;
                case 102:
                  ss.setBackgroundResource(R.drawable.siebenseg4);break;
                case 109:
                  ss.setBackgroundResource(R.drawable.siebenseg5);break;
                case 125:
                  ss.setBackgroundResource(R.drawable.siebenseg6);break;
                case 7:
                  ss.setBackgroundResource(R.drawable.siebenseg7);break;
                case 127:
                  ss.setBackgroundResource(R.drawable.siebenseg8);break;
                case 111:
                  ss.setBackgroundResource(R.drawable.siebenseg9);break;
                default:  
                  ss.setBackgroundResource(R.drawable.siebensegaus);
               }
	     } // else
	     
	     if (b[14].isChecked() == false)
	       ss2.setBackgroundResource(R.drawable.siebensegaus);
	     else
	     {
	       int radix =16;
	       J = Long.valueOf(getText().toString(), radix).intValue();
               // Reads the same low seven bits as the first display, so when bit 14 is set ss2
               // shows the same pattern as ss.
               switch(J & 127)
               {
                case 63:
                  ss2.setBackgroundResource(R.drawable.siebenseg0);break;
                case 6:
                  ss2.setBackgroundResource(R.drawable.siebenseg1);break;
                case 91:
                  ss2.setBackgroundResource(R.drawable.siebenseg2);break;
                case 79:
                  ss2.setBackgroundResource(R.drawable.siebenseg3);break;
                case 102:
                  ss2.setBackgroundResource(R.drawable.siebenseg4);break;
                case 109:
                  ss2.setBackgroundResource(R.drawable.siebenseg5);break;
                case 125:
                  ss2.setBackgroundResource(R.drawable.siebenseg6);break;
                case 7:
                  ss2.setBackgroundResource(R.drawable.siebenseg7);break;
                case 127:
                  ss2.setBackgroundResource(R.drawable.siebenseg8);break;
                case 111:
                  ss2.setBackgroundResource(R.drawable.siebenseg9);break;
                default:  
                 ss2.setBackgroundResource(R.drawable.siebensegaus);
               }
	     } // else
	   
	   } // if
	 } // try
	 catch (Exception e)
	 {
	   // A failure in the display update is reported through Meldung and does not stop the text
	   // change.
	   new Meldung (ma, e.toString()); 
	 }
		
	 // Every text change restarts a fade from opaque green to transparent over ten seconds, with
	 // ColorFadeListener lowering the alpha.
	 setBackgroundColor(Color.argb(255,0,255,0));
	 ValueAnimator animator =
     ValueAnimator.ofInt (255,  0 );
     animator.addUpdateListener(new ColorFadeListener());
     animator.setDuration(10000 ); // 10 seconds
     animator.start();		
	}
	
	/**
	 * Wert welcher Bits soll gesetzt werden.
	 * @param w Zahl, deren im Voreinstellungsregister geänderte Bits gesetzt werden sollen.
	 */
	public void setWertPR(long w)
	{
		// ORs the new bits into the current value, so bits that are already set stay set.
		w |= gibWert();
		setText6(Long.toHexString(w));
	}
	
	
	/**
	 * setzt den Wert, stellt nur gegebenenfalls zum betreffenden Register passenden Überschreibungsschutz
	 * sicher.
	 * @param w Wert
	 */
	public void setWert(long w)
	{
		// For EXTI_PR a 1 in w clears that bit: a current value of 0x5 with w 0x4 leaves 0x1.
		// Other registers take w as it is.
		if (name.equals("EXTI_PR"))
		{
			// alle Bits, die 1 waren, werden ueberschrieben
			w = (gibWert() & ~w);
		}
		// setText6 keeps eight hex digits, so for a negative w, whose hex text has sixteen digits,
		// only the low 32 bits remain.
		setText6(Long.toHexString(w));
	}
	
	public long gibWert()
	{
		long r;
		try
		{
			// Text that is empty or not hex yields 0.
			r = Long.valueOf(getText().toString(), 16);
		}
		catch (NumberFormatException n) {r=0;};
		return r;
	}
	
	class ColorFadeListener implements
     ValueAnimator.AnimatorUpdateListener {

	 @Override
	 public void onAnimationUpdate( ValueAnimator animation) 
	  {
         // The animated value runs from 255 down to 0 and becomes the alpha of the green
         // background.
         int i = (Integer) animation.getAnimatedValue();
         armregister.this.setBackgroundColor(Color.argb( i, 0, 255,0));
	  };
   }; // ColorFadeListener
		
		
} // armregister
