/*
 * Holds one checkpoint of a level as loaded from XML: register conditions to compare and actions
 * to apply, plus stack, timing and repeat values, all kept as raw strings.
 */
package com.alnetec.mikro;

import java.util.ArrayList;

public class Step {   //Ein Step besteht aus Anzeigebedingungen (Register) und Aktionen (Aktion)
    public String stackpointer;
    public String Zeitstring;
    public String setzeit;
    public String wdh;

    public ArrayList<Aktion> aktionen = new ArrayList<Aktion>();

    public  ArrayList<Register> dieRegister = new ArrayList<Register>();

     public Aktion createAktion(){
         return new Aktion();
     }
    public Register createRegister(){
        return new Register();
    }

    boolean erledigt=false;

class Aktion{
    public String register;
    public String wert;
    public String maske;
}

    class Register{
        public String name;
        public String sollwert;
        public String maske;

        public long gibSollwert(){
            return Long.valueOf(sollwert, 16);
        }

        /**
         * Masks r with maske, then compares it with the unmasked sollwert. For example, maske
         * "0F", sollwert "05" and r 0x35 give 0x05, which matches.
         */
        public boolean vergleiche(long r) {
            return (Long.valueOf(maske, 16) & r) == gibSollwert();
        }

    }
}
