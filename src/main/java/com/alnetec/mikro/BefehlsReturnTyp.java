/*
 * Bundles the result of one instruction step: jump or not, target label, opcode, first operand and
 * a done flag.
 */
package com.alnetec.mikro;

public class BefehlsReturnTyp

{

    // Klasse          BefehlsReturnTyp
    public boolean springe;
    public String Sprungmarke;
    public String opc;
    public String op1;
    public boolean fertig;

    public BefehlsReturnTyp ()
    {
        springe = true;
        Sprungmarke = " ";
        opc = "nop";
        op1 = " ";
        fertig = false;
    }
}
