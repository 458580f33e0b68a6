package com.alnetec.mikro;

import java.util.Stack;

// exti verteiltes interrupt pending register mit drei ports
// und interrupt handler
public class Exti {
	mikrocontroller microcontroller;
	Stack<Long> regstack;
	
	/**
	 * Bit n of each mask selects pin n of that port for the combined input word; a pin taken from
	 * more than one port would be ORed together.
	 */
	long pamaske = 0x0000DFE6;  // DF = 1101__1111110 a13 nicht benutzt
	long pbmaske = 0x0019;
	long pcmaske = 0x00002000;
	long	pabc = 0x00000000;
	long	pabc_alt = 0x00000000;
	long	pend = 0x00000000;
	
	/**
	 * Merges the masked input registers of ports A, B and C into one word whose bit n stands for
	 * EXTI line n.
	 */
	private void make_pabc() {
		long a,b,c;
		
		a = microcontroller.GPIOA_IDR.gibWert();
		b = microcontroller.GPIOB_IDR.gibWert();
		c = microcontroller.GPIOC_IDR.gibWert();
		// Example: a=0x0002, b=0x0001, c=0x2000 gives pabc=0x2003.
		pabc = ((a&pamaske) | (b&pbmaske) | (c&pcmaske));
	}
	public Exti(mikrocontroller m) {
		microcontroller=m;
		regstack=microcontroller.regstack;
	    }
	
	
	public void reti() { //löst dasd REturn from Interrupt aus
		// Six values are pushed per entry in pruefeInterrupt; with fewer on the stack nothing is
		// restored.
		if (regstack.size() > 5) {
			// Pops in reverse order of the pushes: PSR first, Ra[0] last.
			microcontroller.PSR.setWert(regstack.pop());
			microcontroller.Ra[12].setWert(regstack.pop());
			microcontroller.Ra[3].setWert(regstack.pop());
			microcontroller.Ra[2].setWert(regstack.pop());
			microcontroller.Ra[1].setWert(regstack.pop());
			microcontroller.Ra[0].setWert(regstack.pop());		
		}
		// Clears every active handler bit at once, so the next pending line can be taken.
		microcontroller.running = 0;
	}
	
	/**
	 * Detects edges on the combined inputs and sets them in EXTI_PR; runs only when some input
	 * changed.
	 */
	public void pending() {
		make_pabc(); 
		if (pabc != pabc_alt) {
  // zwischenspeichern im pending register, nur wenn sich der wert geändert hat
		  pend = (((~pabc)&(pabc_alt)&microcontroller.EXTI_FTSR.gibWert())
			        |(pabc&(~pabc_alt)&microcontroller.EXTI_RTSR.gibWert())
			      );
		  // Lines not set in EXTI_IMR never reach the pending register.
		  pend &= microcontroller.EXTI_IMR.gibWert();   // MASKE !!!
		  // Must follow the edge calculation, otherwise the next call compares against the new
		  // value and sees no edge.
		  pabc_alt = pabc;
		  microcontroller.EXTI_PR.setWertPR(pend);
		}
	}
	
	private long isrunning() {
		return microcontroller.running;
		}
	
	/**
	 * Returns the handler address for a pending line, or null when no interrupt is taken; each
	 * call pushes the running mask onto uplevel, whether an interrupt is taken or not.
	 */
	public String pruefeInterrupt(boolean running) {
	// gibt es interrupt, das address zu u.aenstehender fkt ausgeben kann, dessen code ausgeführt werden soll
		String pc;
		pc = null;
		long pr = microcontroller.EXTI_PR.gibWert(); // Pending Register
  
       // Enters only with something pending, FLTMSK box 0 checked, no handler active and the
       // caller not already running one.
       if ((pr != 0) && microcontroller.FLTMSK.b[0].isChecked() && (isrunning()==0) && (!running)) {
           // interrup erkannt und handler nicht aktiv (nicht in while)
           regstack.push(microcontroller.Ra[0].gibWert());
           regstack.push(microcontroller.Ra[1].gibWert());
           regstack.push(microcontroller.Ra[2].gibWert());
           regstack.push(microcontroller.Ra[3].gibWert());
           regstack.push(microcontroller.Ra[12].gibWert());
           regstack.push(microcontroller.PSR.gibWert());
           // Vector keys 88..104 serve lines 0..4, 156 lines 5..9 and 224 lines 10..15. With
           // several lines pending the last match wins pc, yet every matching bit is set in
           // running.
           if (((pr&0x0001) != 0)&& microcontroller.vektortabelle.containsKey(88)) {
             microcontroller.running |= 0x0001; // handler r0 aktiv
             pc = microcontroller.vektortabelle.get(88);
           }
           if (((pr&0x0002) != 0) && microcontroller.vektortabelle.containsKey(92)){
             microcontroller.running |= 0x0002; // handler r1 aktiv
             pc = microcontroller.vektortabelle.get(92);
           }
           if (((pr&0x0004) != 0)&& microcontroller.vektortabelle.containsKey(96)) {
             microcontroller.running |= 0x0004; // handler r2 aktiv
             pc = microcontroller.vektortabelle.get(96);
           }
           if (((pr&0x0008) != 0)&& microcontroller.vektortabelle.containsKey(100)) {
             microcontroller.running |= 0x0008; // handler r3 aktiv
             pc = microcontroller.vektortabelle.get(100);
           }
           if (((pr&0x0010) != 0)&& microcontroller.vektortabelle.containsKey(104)) {
             microcontroller.running |= 0x0010; // handler r4 aktiv
             pc = microcontroller.vektortabelle.get(104);
           }
           if (((pr&0x0020) != 0)&& microcontroller.vektortabelle.containsKey(156)) {
             microcontroller.running |= 0x0020; // handler r5 aktiv  5-9 hat zusa,mmen vektor 9C
             pc = microcontroller.vektortabelle.get(156);
           }
           if (((pr&0x0040) != 0)&& microcontroller.vektortabelle.containsKey(156)) {
             microcontroller.running |= 0x0040; // handler r6 aktiv
             pc = microcontroller.vektortabelle.get(156);
           }
           if (((pr&0x0080) != 0)&& microcontroller.vektortabelle.containsKey(156)) {
             microcontroller.running |= 0x0080; // handler r7 aktiv
             pc = microcontroller.vektortabelle.get(156);
           }
           if (((pr&0x0100) != 0)&& microcontroller.vektortabelle.containsKey(156)) {
             microcontroller.running |= 0x0100; // handler r8 aktiv
             pc = microcontroller.vektortabelle.get(156);
           }
           if (((pr&0x0200) != 0)&& microcontroller.vektortabelle.containsKey(156)) {
             microcontroller.running |= 0x0200; // handler r9 aktiv
             pc = microcontroller.vektortabelle.get(156);
           }
           if (((pr&0x0400) != 0)&& microcontroller.vektortabelle.containsKey(224)) {
             microcontroller.running |= 0x0400; // handler r10 aktiv, 10 -15 haben zusammen vektor E0
             pc = microcontroller.vektortabelle.get(224);
           }
           if (((pr&0x0800) != 0)&& microcontroller.vektortabelle.containsKey(224)) {
             microcontroller.running |= 0x0800; // handler r11 aktiv
             pc = microcontroller.vektortabelle.get(224);
           }
           if (((pr&0x1000) != 0)&& microcontroller.vektortabelle.containsKey(224)) {
             microcontroller.running |= 0x1000; // handler r12 aktiv
             pc = microcontroller.vektortabelle.get(224);
           }
           if (((pr&0x2000) != 0)&& microcontroller.vektortabelle.containsKey(224)) {
             microcontroller.running |= 0x2000; // handler r13 aktiv
             pc = microcontroller.vektortabelle.get(224);
           }
           if (((pr&0x4000) != 0)&& microcontroller.vektortabelle.containsKey(224)) {
             microcontroller.running |= 0x4000; // handler r14 aktiv
             pc = microcontroller.vektortabelle.get(224);
           }
           if (((pr&0x8000) != 0)&& microcontroller.vektortabelle.containsKey(224)) {
             microcontroller.running |= 0x8000; // handler r15 aktiv
             pc = microcontroller.vektortabelle.get(224);
           }
         }
       // uplevel grows by one entry per call.
       microcontroller.uplevel.push(microcontroller.running);
      return pc ;
	}
}
