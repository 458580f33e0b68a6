/*
 * Simulates one general-purpose timer of the emulated microcontroller as a set of armregister
 * objects that also serve as on-screen views. The constructor creates the seven registers and
 * names them after the timer number. It then enters them, their addresses and selected bits into
 * the shared lookup tables of mikrocontroller, and adds some of them to the activity's panels.
 * After construction, timertick advances the prescaler and counter and raises the update flag in
 * SR. pruefeInterrupt turns that flag into a jump label from the vector table while saving
 * registers on the microcontroller's stack. Both work only through register values, so changes to
 * CR1, PSC, ARR or DIER made elsewhere take effect on their next call.
 */
package com.alnetec.mikro;

import android.widget.TextView;

import java.util.Hashtable;
import java.util.Stack;

public class Armtimer {

    // Klasse          Timer
    // öffentliche Methoden:
    //             Konstruktor   Armtimer(MainActivity mainActivity, mikrocontroller pmc, int pTimnr)
    //
    //             public String pruefeInterrupt(boolean timer2busy, String currentlabel)

    // zusätzlich deklarierte Feldvariable
    Stack<Long> regstack;        // Stapel fürs Register


    mikrocontroller mc;
    /**
     * Timer number; it selects the base address, the interrupt vector and the prefix of every name
     * this timer registers, and is shifted into mc.running when an interrupt is taken.
     */
    int timnr ;
    /**
     * Prescaler count, advanced by timertick while CEN is set and reset to 0 once it exceeds PSC;
     * it keeps its value when the timer stops.
     */
    long vorzaehler = 0;
    /**
     * Key into mc.vektortabelle for this timer's update interrupt; setAdresses overwrites it for
     * timers 2 to 7, and other timers keep this initial value.
     */
    int intvect = 0xEC;


    armregister CNT ;
    armregister ARR ;
    armregister CR1 ;
    armregister PSC  ;
    armregister DIER ;
    armregister SR ;
    armregister SMCR ;
    /**
     * Address of CR1 for this timer, to which the other register offsets are added; stays null
     * until setAdresses finds the timer number in one of its ranges.
     */
    Integer baseadress;
    MainActivity mainActivity;



    public Armtimer(MainActivity mainActivity, mikrocontroller pmc, int pTimnr)
    {
        this.mainActivity = mainActivity;
        mc = pmc;
        timnr = pTimnr;
        // This is the microcontroller's own stack object, not a copy, so values pushed in
        // pruefeInterrupt land on mc.regstack itself.
        regstack = this.mc.regstack;
        CNT = new armregister(this.mainActivity);
        ARR = new armregister(this.mainActivity);
        CR1 = new armregister(this.mainActivity);
        PSC  =new armregister(this.mainActivity);
        DIER = new armregister(this.mainActivity);
        SR = new armregister(this.mainActivity);
        SMCR = new armregister(this.mainActivity);
        // All registers start at 0, so a new timer is stopped (CEN clear) with no pending update
        // flag.
        CNT.setWert(0);
        ARR.setWert(0);
        CR1.setWert(0);
        PSC.setWert(0);
        DIER.setWert(0);
        SR.setWert(0);
        SMCR.setWert(0);
        // Names follow the pattern TIMn_REG, for example TIM3_CNT; they must be set before
        // setAdresses, which uses them as table keys.
        CNT.name = "TIM"+Integer.toString(timnr)+"_CNT";
        ARR.name = "TIM"+Integer.toString(timnr)+"_ARR";
        CR1.name = "TIM"+Integer.toString(timnr)+"_CR1";
        PSC.name = "TIM"+Integer.toString(timnr)+"_PSC";
        DIER.name = "TIM"+Integer.toString(timnr)+"_DIER";
        SR.name = "TIM"+Integer.toString(timnr)+"_SR";
        SMCR.name = "TIM"+Integer.toString(timnr)+"_SMCR";


        setAdresses(pTimnr);



    }

    private void setAdresses(int pTimnr) {

        // Only timer numbers 2 to 7 and 9 to 11 get a base address, and the additions below need
        // it to be non-null. For example, timer 3 gives 0x40000000 + 1*1024 = 0x40000400, and
        // timer 9 gives 0x40010800 + 7*1024 = 0x40012400.
        if ((pTimnr>1)&&(pTimnr<8))
            baseadress = 0x40000000+(pTimnr-2)*1024;
        if ((pTimnr>8)&&(pTimnr<12))
            baseadress = 0x40010800+(pTimnr-2)*1024;
        // Every name is stored in upper- and lower-case form, so a lookup finds it in either case.
        mc.string2Adress.put("TIM"+Integer.toString(pTimnr),baseadress) ;
        String temps = "TIM"+Integer.toString(pTimnr) ;
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, baseadress) ;


        Integer ct = baseadress+36;
        // Register CNT
        mc.string2Adress.put("CNT", 36);
        mc.string2Adress.put("cnt", 36);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"CNT", baseadress+36);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"cnt", baseadress+36);

        temps = CNT.name;
        mc.string2Adress.put(temps, ct);
        // int2RegTabelle maps the absolute address back to the register object. The same steps
        // follow for each register: bare offset, TIM_n aliases, full name and address entry.
        mc.int2RegTabelle.put(ct,CNT);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);
        ct = baseadress+44;
        // Register ARR
        mc.string2Adress.put("ARR", 44);
        mc.string2Adress.put("arr", 44);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"ARR", baseadress+44);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"arr", baseadress+44);

        temps = ARR.name;
        mc.string2Adress.put(temps, ct);
        mc.int2RegTabelle.put(ct,ARR);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);

        // CR1 sits at offset 0, so its address equals baseadress.
        ct = baseadress+0;

        // Register CR1
        mc.string2Adress.put("CR1", 0);
        mc.string2Adress.put("cr1", 0);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"CR1", baseadress+0);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"cr1", baseadress+0);

        temps = CR1.name;
        mc.string2Adress.put(temps, ct);
        mc.int2RegTabelle.put(ct,CR1);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);

        ct = baseadress+40;
        // Register PSC
        mc.string2Adress.put("PSC", 40);
        mc.string2Adress.put("psc", 40);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"PSC", baseadress+40);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"psc", baseadress+40);

        temps = PSC.name;
        mc.string2Adress.put(temps, ct);
        mc.int2RegTabelle.put(ct,PSC);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);

        ct = baseadress+12;
        // Register DIER
        mc.string2Adress.put("DIER", 12);
        mc.string2Adress.put("dier", 12);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"DIER", baseadress+12);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"dier", baseadress+12);


        temps = DIER.name;
        mc.string2Adress.put(temps, ct);
        mc.int2RegTabelle.put(ct,DIER);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);

        ct = baseadress+16;
        // Register SR
        mc.string2Adress.put("SR", 16);
        mc.string2Adress.put("sr", 16);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"SR", baseadress+16);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"sr", baseadress+16);

        temps = SR.name;
        mc.string2Adress.put(temps, ct);
        mc.int2RegTabelle.put(ct,SR);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);

        ct = baseadress+8;
        // Register SMCR
        mc.string2Adress.put("SMCR", 8);
        mc.string2Adress.put("smcr", 8);
        // hier sollten noch Interruptvektoradressen eingetragen werden !
        mc.string2Adress.put(("TIM_"+Integer.toString(pTimnr))+"SMCR", baseadress+8);
        mc.string2Adress.put(("tim_"+Integer.toString(pTimnr))+"smcr", baseadress+8);


        temps = SMCR.name;
        mc.string2Adress.put(temps, ct);
        mc.int2RegTabelle.put(ct,SMCR);
        temps = temps.toLowerCase();
        mc.string2Adress.put(temps, ct);


        // Tabelle der Register

        mc.regTabelle.put("TIM"+Integer.toString(pTimnr),CR1);
        // regTabelle maps names to register objects; the bare timer name TIMn, put just before,
        // resolves to CR1.
        mc.regTabelle.put(CR1.name,CR1);
        mc.regTabelle.put(CNT.name,CNT);
        mc.regTabelle.put(ARR.name,ARR);
        mc.regTabelle.put(PSC.name,PSC);
        mc.regTabelle.put(SR.name,SR);
        mc.regTabelle.put(DIER.name,DIER);
        mc.regTabelle.put(SMCR.name,SMCR);
        mc.regTabelle.put(("TIM"+Integer.toString(pTimnr)).toLowerCase(),CR1);
        mc.regTabelle.put((CR1.name).toLowerCase(),CR1);
        mc.regTabelle.put((CNT.name).toLowerCase(),CNT);
        mc.regTabelle.put((ARR.name).toLowerCase(),ARR);
        mc.regTabelle.put((PSC.name).toLowerCase(),PSC);
        mc.regTabelle.put((SR.name).toLowerCase(),SR);
        mc.regTabelle.put((DIER.name).toLowerCase(),DIER);
        mc.regTabelle.put((SMCR.name).toLowerCase(),SMCR);

        // Timers outside 2 to 7 keep intvect's initial 0xEC, the same value timer 6 gets.
        switch (pTimnr) {
            case 2:
                intvect=0xB0;
                break;
            case 3:
                intvect=0xB4;
                break;
            case 4:
                intvect=0xB8;
                break;
            case 5:
                intvect=0xF8;
                break;
            case 6:
                intvect=0xEC;
                break;
            case 7:
                intvect=0xF0;
                break;
        }
        // Published as UIEnVECTOR, for example UIE3VECTOR for timer 3.
        mc.string2Adress.put("UIE"+Integer.toString(pTimnr)+"VECTOR",intvect); // Adresse des Interruptvektors

        // Bit 0 of SR, the flag that timertick sets, is registered and shown as the checkbox UIFn.
        diebits db = SR.b[0];
        db.Offsetadresse = "SR";   // wird auf das Kontrollregister des Bits gesetzt
        temps ="UIF"+Integer.toString(pTimnr,10);
        mc.bitTabelle.put(temps,db);
        mc.bitTabelle.put(temps.toLowerCase(),db);
        db.setText(temps);
        db.Basisadresse = "TIM"+Integer.toString(pTimnr);

        db.out = false;
        db.bitnr = 0;
        mainActivity.checkboxen.addView(db);

        // Bit CEN im Register CR1 einrichten
        db = CR1.b[0];
        db.Offsetadresse = "CR1";   // wird auf das Kontrollregister des Bits gesetzt
        // CENn is bit 0 of CR1, which timertick tests to decide whether the timer runs.
        temps ="CEN"+Integer.toString(pTimnr,10);
        mc.bitTabelle.put(temps,db);
        mc.bitTabelle.put(temps.toLowerCase(),db);
        db.setText(temps);
        db.Basisadresse = "TIM"+Integer.toString(pTimnr);

        db.out = false;
        db.bitnr = 0;
        mainActivity.checkboxen.addView(db);

        // Bit UIE im Register DIER einrichten

        db = DIER.b[0];
        db.Offsetadresse = "DIER";   // wird auf das Kontrollregister des Bits gesetzt
        // UIEn is bit 0 of DIER, the enable that pruefeInterrupt checks.
        temps ="UIE"+Integer.toString(pTimnr,10);
        mc.bitTabelle.put(temps,db);
        mc.bitTabelle.put(temps.toLowerCase(),db);
        db.setText(temps);
        db.Basisadresse = "TIM"+Integer.toString(pTimnr);

        db.out = false;
        db.bitnr = 0;
        mainActivity.checkboxen.addView(db);

        // Bits SMS im Register SMCR einrichten

        for (int i=0;i<3;i++) {
            // The three low SMCR bits are named TIMn_SMS_0 to TIMn_SMS_2 and entered in
            // bitTabelle, but unlike the bits above they are not added to checkboxen.
            db = SMCR.b[i];
            db.Offsetadresse = "SMCR";   // wird auf das Kontrollregister des Bits gesetzt
            temps ="TIM"+Integer.toString(pTimnr,10)+"_SMS_"+Integer.toString(i);
            mc.bitTabelle.put(temps,db);
            mc.bitTabelle.put(temps.toLowerCase(),db);
            db.setText(temps);
            db.Basisadresse = "TIM"+Integer.toString(pTimnr);

            db.out = false;
            db.bitnr = i;
        }
        // anhängen an Registeranzeige
        TextView ta = new TextView(mainActivity);
        // The register panel gets a TIMn heading followed by labelled views of CNT and ARR only;
        // the other registers are reachable through the tables but not shown here.
        ta.setTextSize(14);
        ta.setText(("TIM"+Integer.toString(pTimnr)));
        mainActivity.register.addView(ta);

        ta = new TextView(mainActivity);
        ta.setTextSize(14);
        ta.setText("CNT");
        mainActivity.register.addView(ta);
        mainActivity.register.addView((CNT));

        ta = new TextView(mainActivity);
        ta.setTextSize(14);
        ta.setText("ARR");
        mainActivity.register.addView(ta);
        mainActivity.register.addView((ARR));

    }



    /**
     * Called once per simulated tick. While CEN is set, CNT advances every PSC+1 ticks and wraps
     * to 0 when it reaches ARR, setting UIF in SR bit 0. Example: PSC=2 and ARR=3 increment CNT on
     * ticks 3, 6 and 9; on tick 9 CNT would be 3, so it becomes 0 and UIF is set. With ARR=0 every
     * increment wraps.
     */
    void timertick ()
  {
    // this.wert bedeutet die Register des Timers!!!!

    if ((CR1.gibWert() & 1)==1) {  // Wenn der Zähler läuft
        vorzaehler ++;
        // Strictly greater, so PSC=0 increments CNT on every tick.
        if (vorzaehler>PSC.gibWert()) {
            vorzaehler=0;
            CNT.setWert(CNT.gibWert()+1);
            if (CNT.gibWert() >= ARR.gibWert())
            {
                // UIF is only ever set here; this class never clears it.
                CNT.setWert(0);
               // setzen des Updateflags (UIF)
               SR.setWert(SR.gibWert()|1);
            }
        }
    }
  }





    /**
     * Returns this timer's vector-table label when its update interrupt may be taken, otherwise
     * currentlabel unchanged. A non-null currentlabel blocks entry, so when callers pass one
     * timer's result into the next, the first match wins.
     */
    public String pruefeInterrupt(boolean timer2busy , String currentlabel)
    // jeder Timer prüft auf seine inneren prioritäten, uns schaut auch aufs Priotitätenregister ?
    // Offensichtlich Priorität 0
    // hier muss noch die PRI_0 eingetragen werden (aus gui dynamisch)
    {


        String tmplabel  = currentlabel;
        if (  (tmplabel == null) && (DIER.gibWert()&1)==1     // Bit 0, ist das update Interrupt enable
                && ((SR.gibWert()&1)==1)      // Ist das Bit 0 für Updateinterrupt gesetzt
                && !timer2busy                // feuert nicht der Timer 2
                && (mc.running==0)            // ist kein Timer aktiv, also  die running id gleich 0
                && ( mc.FLTMSK.b[0].isChecked())
                && (mc.vektortabelle.containsKey(intvect))
                )
        {
            // Six values are pushed in this order, R0 to R3, R12, then PSR on top, so restoring
            // them means popping in reverse order.
            regstack.push(mc.Ra[0].gibWert());
            regstack.push(mc.Ra[1].gibWert());
            regstack.push(mc.Ra[2].gibWert());
            regstack.push(mc.Ra[3].gibWert());
            regstack.push(mc.Ra[12].gibWert());
            regstack.push(mc.PSR.gibWert());
            // Marks the timer in the upper half of running; for example, timer 3 adds 3<<16 =
            // 0x30000. While running is nonzero, the entry check above fails for every timer.
            mc.running+= timnr<<16;

            // UIF is left set, so the flag stays pending after entry.
            tmplabel = mc.vektortabelle.get(intvect);
        }
     return tmplabel;
    }






}
