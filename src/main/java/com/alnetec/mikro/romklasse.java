/*
 * Holds a ROM as text and turns it into numbers. stringToArrays, run after romstring is set, fills
 * one row of values per labelled line. gibWert reads those values by flat index, and findeMarke
 * gives the flat index at which a label's row starts.
 */
package com.alnetec.mikro;

public class romklasse 
{
 /**
  * konstruktor
  * @param ma
  */
 public romklasse(MainActivity ma)
 {
   values = new long [10][32];
   this.ma = ma;
 }
 
 /**
  * ROM des Mikrocontrollers
  */
 public String romstring="";		  
 
 /** findet String im ROM
  * @param marke
  * @return position des Anfangs
  */
 int findeMarke(String marke)
 {
   int r;
   if (romstring == "")
     r = -1;
   else
   {
     String s = romstring.toLowerCase();
     int adr = s.indexOf(marke.toLowerCase());
     if (adr == -1)
       r = -1;
     else
     {
       
       // Counts the colons before the match. For "la: byte 1\nlb: byte 2" and marke "lb", one
       // colon precedes it, giving 32, the start of row 1.
       int i =-1;
       int j =0;
       do 
       {
         i++;
         j = s.indexOf(':', j + 1);
       }	while (j != -1 && j < adr);
       // A name after the last colon is no label.
       r = j == -1 ? -1 : ( i )*32 ;  
     }
   }
   return r;
 }
 
 String wertstring ="";
 long [] [] values;// [index / 32] [index % 32]
 int adr = 0;
 int idx = 0;
 public long gibWert(int i)
 { 
	long r=0;
	try
	{
	   // A flat index of 33 reads values[1][1]; an index beyond the ten rows is reported and
	   // returns 0.
	   r =values [i / 32] [i % 32];
	   
	}
	catch (Exception e)
	{new Meldung (ma, "ROM: "+e.toString());}
	return r;
 };
 
 public void stringToArrays()
 {
  int p = -1;
  adr = 0;
  idx = 0;
  String s =romstring.toLowerCase();
  
  // After each colon, the values following the next "byte" are read comma by comma into
  // values[adr][idx]; a space or newline after a value ends the row. Any exception ends the whole
  // parse.
  for(;;)
   try{
	  p=  s.indexOf(':',p+1);
	  if (p < 0)
				break;
	   
	  
	  int q = s.indexOf("byte", p);
	  if (q < 0)
				continue;
	   
	  // "byte" und das folgende Zeichen ueberspringen, dann durch Kommas getrennte Werte lesen
	  q += 4;
	    for (;;)
	    {    
	      q++;
	      if (s.charAt(q) == ' ') 
	            continue;
	      
	   boolean ende ;
	   wertstring ="";
	   do
	    {
		   	wertstring += s.charAt(q);
		   	q++;
		   	if (s.length() <= q)
		   	{q--;ende = true;} 
		   	else 
		   		ende = false;
	    }
	    while (ende == false && s.charAt(q) != ','&&
	    		s.charAt(q) != ' '&&
	    		s.charAt(q) != '\n');

	    
	    wertstring2Y();
	    
	    if (s.charAt(q)==' ' || s.charAt(q) == '\n')
	    {
	    	adr++;
	    	idx = 0;
	    	break;
	    }
	    }
     }
   catch (Exception t){ break;
   };
   
 }
 
 
 void wertstring2Y()
 {
	  long x = 0;
	  try
	  {
		  if (wertstring.length() > 1)
		  {
			  
		    // The second character selects the radix: "0x1f" gives 31, "0b101" gives 5, and
		    // anything else is read as decimal. A failed parse is reported and stores 0.
		    char b = wertstring.toCharArray()[1];
		    switch (b)
		    {
		      case 'b': wertstring = wertstring.substring(2); x= Long.valueOf(wertstring, 2); break;
		      case 'd': wertstring = wertstring.substring(2); x= Long.valueOf(wertstring, 10);break;
		      case 'x': wertstring = wertstring.substring(2); x= Long.valueOf(wertstring, 16);break;
		        
		      default:  x= Long.valueOf(wertstring, 10);break;  
		    }
		  }
		  else    	 
		    x= Long.valueOf(wertstring, 10);
		    
	  }
	  catch (Exception e)
	  {
	    new Meldung (ma, e.toString());
	    
	  }
	  values [adr] [idx] = x;
	  
		  
	  idx++;
	    
 };
 
 
  MainActivity ma= null;
}//romklasse
