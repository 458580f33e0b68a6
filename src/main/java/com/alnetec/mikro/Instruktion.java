/*
 * Runs single 8051-style assembler lines given as text against a simulated machine. The registers
 * A, R0–R7, B, DPTR, the carry and the ports live in the MainActivity GUI, and internal RAM is the
 * ram array. ausfuehren first splits the line with stringToCode into opcode and up to three
 * operand fields, then dispatches on the opcode to one handler per instruction. Handlers go
 * through gibOperantWert and setOperantWert, which map a, rN, b, dptr, @r0/@r1, p1–p3, #constants
 * and numeric addresses onto GUI registers, ports or ram. Port-bit writes, carry/bit copies,
 * cjne's carry and plain byte moves are handed to GUI.runOnUiThread as Runnables. The field ac
 * carries the auxiliary carry from add, addc and subb to a later da.
 */
package com.alnetec.mikro;

import java.util.HashMap;
import java.util.Map;

public class Instruktion {

    /**
     * Opcode and operands from the last stringToCode call, lowercased with spaces removed; empty
     * strings when absent, never null after a parse.
     */
    String opcode;
    String op1;
    String op2;
    String op3;
    /**
     * Scratch number base shared by all parsing helpers and overwritten on every call; xrlLogic,
     * orLogic and andLogic also use 0 and -1 as "no suffix" markers here.
     */
    int radix;
    Register r;
    Ports p;
    /**
     * Scratch digits of the operand currently being parsed, without '#' and base suffix.
     */
    String wertstring;
    int adr;
    /**
     * Internal RAM plus special-function addresses 0x80–0xFF, indexed by an 8-bit address; cells
     * 0–7 are mirrored to the GUI's R0–R7 on the write paths that check adr < 8.
     */
    int ram[] = new int[256];
    /**
     * Name-to-address table used by gibAdresse (push, pop) and for the stack pointer cell "sp";
     * the operand helpers do not consult it.
     */
    Map<String, Integer> adressverzeichnis = new HashMap<String, Integer>();
    int ac = 0;    // Das Hilfs-Carry für den Befehl da
    /**
     * Holds A at register index 0, R0–R7 at 1–8, B at 9 and DPTR at 10, plus carry and ports, as
     * the index choices in setOperantWert show.
     */
    MainActivity GUI;

    public Instruktion(MainActivity main) {
        GUI = main;
        // Special-function register names mapped to their 8051 RAM addresses, so push and pop
        // accept either a name or a number.
        adressverzeichnis.put("p1", new Integer(0x90));
        adressverzeichnis.put("p2", new Integer(0xA0));
        adressverzeichnis.put("p3", new Integer(0xB0));
        adressverzeichnis.put("acc", new Integer(0xE0));
        adressverzeichnis.put("b", new Integer(0xF0));
        adressverzeichnis.put("psw", new Integer(0xD0));
        adressverzeichnis.put("dpl", new Integer(0x82));
        adressverzeichnis.put("dph", new Integer(0x83));
        adressverzeichnis.put("tcon", new Integer(0x88));
        adressverzeichnis.put("tmod", new Integer(0x89));
        adressverzeichnis.put("tl0", new Integer(0x8A));
        adressverzeichnis.put("tl1", new Integer(0x8B));
        adressverzeichnis.put("th0", new Integer(0x8C));
        adressverzeichnis.put("th1", new Integer(0x8D));
        adressverzeichnis.put("ie", new Integer(0xA8));
        adressverzeichnis.put("ip", new Integer(0xB8));
        adressverzeichnis.put("p0", new Integer(0x80));
        adressverzeichnis.put("sp", new Integer(0x81));
        // Stack pointer starts at 7, so the first push increments it to 8 and stores at ram[8],
        // just above R0–R7.
        ram[0x81] = 0x07;
    }

    public String gibOpcode() {
        return opcode;
    }

    public String gibOp1() {
        return op1;
    }

    /**
     * No range check: an address outside 0–255 throws ArrayIndexOutOfBoundsException.
     */
    public void setRAM(int adr, int data) {
        ram[adr] = data;
    }

    public int getRAM(int adr) {
        return ram[adr];
    }

    /**
     * ausfuehren re-parses and overwrites op1 and op2, so these setters only matter for public
     * handlers called directly, such as push, pop, increment or setBit.
     */
    public void setop1(String op) {
        this.op1 = op;
    }

    public void setop2(String op) {
        this.op2 = op;
    }

    /**
     * Returns true only when jb, jnb, jc, jnc, jz, jnz, cjne or djnz finds its jump condition met;
     * every other opcode, including unknown ones, returns false, so false is not an error signal.
     * The jump target in op1 or op3 is left to the caller.
     */
    public boolean ausfuehren(String bef) {
        boolean befehlOK;
        // Must run first: every handler reads the op fields this call fills.
        stringToCode(bef);
        befehlOK = false;
        if (opcode.equals("mov")) {
            // "mov c,p1.2" copies a port bit into the carry, "mov p1.2,c" the reverse; any other
            // pair is a byte move.
            if (op1.equals("c")) {    // Port-Bit ins Carry kopieren
                movToCy();
            } else {
                if (op2.equals("c")) {    // Carry ins Port-Bit
                    movFromCy();
                } else {
                    // The byte move is run through runOnUiThread, unlike most other handlers that
                    // run directly.
                    GUI.runOnUiThread(new MovByteTask());
                }
            }
        } else if (opcode.equals("jb")) {
            // jb/jnb and jc/jnc share one helper each, passed the bit value that makes the jump
            // happen.
            befehlOK = jumpIfBitSet(1);
        } else if (opcode.equals("jnb")) {
            befehlOK = jumpIfBitSet(0);
        } else if (opcode.equals("jc")) {
            befehlOK = jumpIfCarrySet(1);
        } else if (opcode.equals("jnc")) {
            befehlOK = jumpIfCarrySet(0);
        } else if (opcode.equals("jz")) {
            befehlOK = jumpIfZero();
        } else if (opcode.equals("jnz")) {
            befehlOK = jumpIfNotZero();
        } else if (opcode.equals("cjne")) {
            befehlOK = compareAndJumpIfNotEqual();
        } else if (opcode.equals("djnz")) {
            befehlOK = decrementAndJumpIfNotZero();
        } else if (opcode.equals("add")) {
            add();
        } else if (opcode.equals("addc")) {
            addc();
        } else if (opcode.equals("subb")) {
            subb();
        } else if (opcode.equals("inc")) {
            increment();
        } else if (opcode.equals("dec")) {
            decrement();
        } else if (opcode.equals("mul")) {
            mulab();
        } else if (opcode.equals("div")) {
            divab();
        } else if (opcode.equals("da")) {
            dezimalAdjust();
        } else if (opcode.equals("anl")) {
            // With op1 "c" the bit forms use op2 as a port bit; xrl has no bit form, so "xrl
            // c,..." does nothing.
            if (!op1.equals("c")) {
                andLogic();
            } else {
                andBit();
            }
        } else if (opcode.equals("orl")) {
            if (!op1.equals("c")) {
                orLogic();
            } else {
                orlBit();
            }
        } else if (opcode.equals("xrl")) {
            if (!op1.equals("c")) {
                xrlLogic();
            }
        } else if (opcode.equals("cpl")) {
            // Any cpl operand other than "a" is treated as a bit, i.e. "c" or "pX.N".
            if (op1.equals("a")) {
                cplA();
            } else {
                cplC();
            }
        } else if (opcode.equals("clr")) {
            if (op1.equals("a")) {    // A auf 0
                clrA();
            } else {
                // clr on a bit reuses setBit with 0, so "clr c" and "clr p1.3" both land there.
                setBit(0);
            }
        } else if (opcode.equals("xch")) {
            xch();
        } else if (opcode.equals("rr")) {
            rotateRight();
        } else if (opcode.equals("rrc")) {
            rotateRightCarry();
        } else if (opcode.equals("rl")) {
            rotateLeft();
        } else if (opcode.equals("rlc")) {
            rotateLeftCarry();
        } else if (opcode.equals("swap")) {
            swap();
        } else if (opcode.equals("setb")) {    // Bit setzen
            setBit(1);
        } else if (opcode.equals("push")) {
            push();
        } else if (opcode.equals("pop")) {
            pop();
        } else {
            befehlOK = false;
        }
        return befehlOK;
    }

    /**
     * Stack pops are post-decrement: read ram[SP], then SP minus 1. Example: SP=8, ram[8]=0x55,
     * "pop 30h" gives ram[0x30]=0x55 and SP=7.
     */
    public void pop() {
        int adr;
        int dat;
        adr = gibAdresse(op1);
        if (adr != -1) {
            int adrsp = adressverzeichnis.get("sp");
            // The cell at "sp" holds the stack pointer itself, so the value is read from the RAM
            // cell it points to.
            dat = ram[ram[adrsp]];
            ram[adrsp] = ram[adrsp] - 1;
            ram[adr] = dat;
            // Addresses 0–7, acc and b are also shown in the GUI, since those registers live
            // there; other targets change only ram.
            if (adr < 8) { // es ist einer der Allzweckregister
                GUI.setReg(adr + 1, dat);
            }
            if (adr == adressverzeichnis.get("acc")) { // das interne A
                GUI.setReg(0, dat);
            }
            if (adr == adressverzeichnis.get("b")) { // das interne B
                GUI.setReg(9, dat);
            }
        } else {
            new Meldung(GUI, "falscher Operant");
        }
    }

    /**
     * Pre-increment push: SP goes up first, then the value is stored at the new SP. The value
     * comes from ram[adr], not from the GUI registers. "push r0" is rejected because gibAdresse
     * does not know rN names; "push 0" addresses R0's RAM cell.
     */
    public void push() {
        int adr;
        int dat;
        adr = gibAdresse(op1);
        if (adr != -1) {
            dat = ram[adr];
            int adrsp = adressverzeichnis.get("sp");
            ram[adrsp] = ram[adrsp] + 1;
            ram[ram[adrsp]] = dat;
        } else {
            new Meldung(GUI, "falscher Operant");
        }
    }


    /**
     * Resolves a number with optional suffix h (hex), b (binary) or d (decimal), else a name from
     * adressverzeichnis; returns -1 for empty or unknown input. Examples: "30h" gives 48, "acc"
     * gives 0xE0 after its number parse fails. "b" is first read as binary with no digits, fails,
     * and then finds 0xF0 in the table.
     */
    public int gibAdresse(String op) {
        int adr = -1;        // Default -1
        int len;
        if (op.length() != 0) {        // nicht leer
            radix = 10;
            len = op.length();
            // Only the last character is tested, so at most one of the three suffix checks
            // matches.
            if (op.toCharArray()[op.length() - 1] == 'h') {    // es hat h
                radix = 16;    // Hex
                len = op.length() - 1;
            }
            if (op.toCharArray()[op.length() - 1] == 'b') {    // es hat b
                radix = 2;    // Binär
                len = op.length() - 1;
            }
            if (op.toCharArray()[op.length() - 1] == 'd') {    //es hat d
                radix = 10;    // Dezimal
                len = op.length() - 1;
            }
            // Any parse failure leaves adr at -1, which triggers the name lookup below.
            try {
                adr = Integer.valueOf(String.copyValueOf(op.toCharArray(), 0, len), radix);
            } catch (Exception e) {
            }

            if (adr == -1) {    // nicht umgewandelt
                if (adressverzeichnis.containsKey(op)) {    // hat die liste?
                    adr = adressverzeichnis.get(op);
                }
            }
        }
        return adr;
    }

    /**
     * Expects "pX.N" with the port digit at index 1 and a one-digit bit number at index 3, or a
     * string starting with 'c' for the carry; any other first character or port digit yields 0.
     */
    public int ReadBit(String op) {
        int t = 0;
        switch (op.toCharArray()[0]) {
            // welcher port ?
            case 'p':
                // The bit number is parsed before the port is checked, so a "p" operand shorter
                // than four characters throws here.
                int i = Integer.valueOf(String.valueOf(op.toCharArray(), 3, 1));    // die Bitposition
                switch (op.toCharArray()[1]) {
                    case '1':
                        t = GUI.readBitP1(i);
                        break;
                    case '2':
                        t = GUI.readBitP2(i);
                        break;
                    case '3':
                        t = GUI.readBitP3(i);
                        break;
                    default:
                        break;
                }
                break;
            // das Carry
            case 'c':
                t = GUI.readCy();
                break;
        }
        return t;    // Bit einlesen
    }

    /**
     * CY = CY AND bit; op2 holds the bit operand, as in "anl c,p1.0".
     */
    public void andBit() {
        int t = 1;
        t = t & GUI.readCy();
        t = t & ReadBit(op2);
        GUI.setCy(t);
    }

    /**
     * CY = CY OR bit, masked to one bit.
     */
    public void orlBit() {
        int t = 0;
        t = t | GUI.readCy();
        t = t | ReadBit(op2);
        t = t & 1;
        GUI.setCy(t);
    }

    /**
     * Complements whatever bit op1 names (carry or port bit) by reading it and writing it back
     * through setBit.
     */
    public void cplC() {
        int t = 0;
        t = ReadBit(op1);
        setBit(t ^ 1);
    }

    /**
     * t is written as the new bit value: the carry is set directly, port bits are queued to the UI
     * thread with the bit number from index 3 of "pX.N".
     */
    public void setBit(int t) {

        if (op1.equals("c")) { // das CY
            GUI.setCy(t);
        } else {
            int i = Integer.parseInt(String.valueOf(this.op1.toCharArray(), 3, 1));        // Bit lesen

            switch (op1.toCharArray()[1]) {
                case '1':    // Port1
                    GUI.runOnUiThread(new SetBitP1Task(i, t));
                    break;
                case '2':    // Port2
                    GUI.runOnUiThread(new SetBitP2Task(i, t));
                    break;
                case '3':    // Port3
                    GUI.runOnUiThread(new SetBitP3Task(i, t)); // Bit setzen
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Worked example: A=0x3C becomes 0x3C0 after the shift; the low byte 0xC0 OR the bits above
     * (0x03) gives 0xC3.
     */
    private void swap() {
        int test;
        if (op1.equals("a")) {
            test = GUI.getRegs(0);
            test = test << 4;
            // unteres Nibble nach oben, oberes Nibble nach unten
            test = (test & 0x00FF) | (test >> 8);
            GUI.setReg(0, test);
        } else {
            new Meldung(GUI, "Swap geht nur mit A");
        }
    }

    /**
     * Rotate A left through the carry: A=0x81, CY=0 gives 0x102, bit 8 becomes the new CY=1, and
     * A=0x02.
     */
    private void rotateLeftCarry() {
        int test;
        int carry = 0;
        int dat;
        if (op1.equals("a")) {
            test = GUI.getRegs(0);
            test = test << 1;
            carry = GUI.readCy();
            test = test + carry;
            dat = test >> 8;    // Bit 8 ist das neue Carry
            GUI.setCy(dat);
            test = test & 0x00FF;
            GUI.setReg(0, test);
        } else {
            new Meldung(GUI, "RLC geht nur mit A");
        }
    }

    // nicht über Carry
    private void rotateLeft() {
        int test;

        if (op1.equals("a")) {
            test = GUI.getRegs(0);
            // Bit 8 after the shift is folded back into bit 0: A=0x81 gives 0x102, OR 1 is 0x103,
            // and masking leaves 0x03.
            test = test << 1;
            // Bit 8 nach Bit 0
            test = test | (test & 0x0100) >> 8;
            test = test & 0x00FF;
            GUI.setReg(0, test);
        } else {
            new Meldung(GUI, "RL geht nur mit A");
        }
    }

    /**
     * The old carry is read before the new one is written, so the two values cross correctly:
     * A=0x01, CY=1 gives CY=1, A=0x80.
     */
    private void rotateRightCarry() {
        int test;
        int carry;
        if (op1.equals("a")) {
            test = GUI.getRegs(0);    // Akku lesen
            carry = GUI.readCy();    // Carry lesen
            // Bit 0 ins Carry schieben
            GUI.setCy(test & 0x0001);
            test = test >> 1;
            // Bit 7 ist das Carry
            test = test | carry << 7;
            GUI.setReg(0, test);
        } else {
            new Meldung(GUI, "RRC geht nur mit A");
        }
    }

    private void rotateRight() {
        int test;
        if (op1.equals("a")) {
            test = GUI.getRegs(0);    // Akku lesen
            // durch Maskieren wieder Bit 0 nach Bit 7
            test = (test >> 1) | (test << 7 & 0x0080);
            GUI.setReg(0, test);
        } else {
            new Meldung(GUI, "RR geht nur mit A");
        }
    }

    /**
     * Both values are read before either is written, so A and the other operand really swap; with
     * a #constant as op2 setOperantWert writes nothing and only A changes.
     */
    private void xch() {
        int test;
        int test2;
        if (op1.equals("a")) {
            test = GUI.getRegs(0);
            test2 = gibOperantWert(op2);    // vom Zielregister lesen
            setOperantWert(op2, test);    // wieder zurückschreiben
            GUI.setReg(0, test2);    // und in A
        } else {
            new Meldung(GUI, "XCH geht nur mit A");
        }
    }

    private void clrA() {
        GUI.setReg(0, 0);
    }

    private void cplA() {
        int i;
        i = GUI.getRegs(0);
        // Masking is needed because ~ flips all 32 bits: A=0x5A becomes 0xA5.
        i = ~i;                    //Bitkomplement
        i = i & 0xFF;            //Maskieren
        GUI.setReg(0, i);
    }

    /**
     * XOR into A when op1 is "a"; otherwise op1 must be a numeric direct address, e.g. "xrl 20h,a"
     * or "xrl 20h,#0fh", and register or port names for op1 are rejected. An op2 that is neither
     * "a" nor a #constant is skipped without a message.
     */
    private void xrlLogic() {

        int i = -1;
        // 0 marks "no suffix seen" for the switch below.
        radix = 00;
        String temp;
        if (op1.equals("a")) {
            i = GUI.getRegs(0) ^ gibOperantWert(op2);
            GUI.setReg(0, i);
        } else {    // die Variable ist die links

            // Address with suffix: "20h" becomes radix 16 and digits "20", i.e. 32; without suffix
            // the whole string is parsed as decimal.
            switch (op1.toCharArray()[op1.length() - 1]) {
                case 'b':    // es hat b
                    radix = 2;    // Binär
                    break;
                case 'd':    //es hat d
                    radix = 10;    // Dezimal
                    break;
                case 'h':    // es hat h
                    radix = 16;    // Hex
                    break;
                default:
                    break;
            }
            try {
                if (radix != 00) {
                    temp = String.valueOf(op1.toCharArray(), 0, op1.length() - 1);
                } else {
                    radix = 10;
                    temp = op1;
                }
                i = Integer.valueOf(temp, radix);

            } catch (NumberFormatException e) {
                new Meldung(GUI, "Operant 1 falsch");
            }
            // i stays -1 only when the address parse failed and was already reported.
            if (i != -1) { // wir haben eine Zahl
                if (op2.equals("a")) {
                    int j = GUI.getRegs(0);
                    ram[i] = ram[i] ^ j;    // das logische XOR verknüpfen
                    // wenns Register ist, auch ins GUI schreiben
                    if (i < 8)
                        GUI.setReg(i + 1, ram[i]);
                } else {
                    // Constant parsing drops '#' and the suffix: "#0fh" gives digits "0f" in base
                    // 16, i.e. 15; "#12" without suffix is decimal 12.
                    if (op2.toCharArray()[0] == '#') {    // Konstante

                        switch (op2.toCharArray()[op2.length() - 1]) {
                            case 'b':    // es hat b
                                radix = 2;    // Binär
                                break;
                            case 'd':    //es hat d
                                radix = 10;    // Dezimal
                                break;
                            case 'h':    // es hat h
                                radix = 16;    // Hex
                                break;
                            default:
                                radix = -1;    // keine Endung
                                break;
                        }
                        try {
                            if (radix != -1) {
                                temp = String.valueOf(op2.toCharArray(), 1, op2.length() - 2);
                            } else {
                                // keine Endung, Default Dezimal
                                radix = 10;
                                temp = String.valueOf(op2.toCharArray(), 1, op2.length() - 1);
                            }
                            int wert = Integer.valueOf(temp, radix);
                            ram[i] = ram[i] ^ wert;        // das logische XOR verknüpfen
                            // Register auch ins GUI
                            if (i < 8)
                                GUI.setReg(i + 1, ram[i]);
                        } catch (NumberFormatException e) {
                            new Meldung(GUI, "Operant 2 fehler");
                        }
                    }    // if konstante
                }    // if !=a
            } // else nicht möglich
        }
    }

    /**
     * Same operand handling as xrlLogic, with OR as the operation; "orl 20h,#0fh" sets the low
     * four bits of ram[32].
     */
    private void orLogic() {
        int i = -1;
        radix = 00;
        String temp;
        if (op1.equals("a")) {
            i = GUI.getRegs(0) | gibOperantWert(op2);
            GUI.setReg(0, i);
        } else {    // die Variable ist die links

            switch (op1.toCharArray()[op1.length() - 1]) {
                case 'b':    // es hat b
                    radix = 2;    // Binär
                    break;
                case 'd':    //es hat d
                    radix = 10;    // Dezimal
                    break;
                case 'h':    // es hat h
                    radix = 16;    // Hex
                    break;
                default:
                    break;
            }
            try {
                if (radix != 00) {
                    temp = String.valueOf(op1.toCharArray(), 0, op1.length() - 1);
                } else {
                    radix = 10;
                    temp = op1;
                }
                i = Integer.valueOf(temp, radix);

            } catch (NumberFormatException e) {
                new Meldung(GUI, "Operant 1 falsch");
            }
            if (i != -1) { // wir haben eine Zahl
                if (op2.equals("a")) {
                    int j = GUI.getRegs(0);
                    ram[i] = ram[i] | j;    // das logische OR verknüpfen
                    // wenns Register ist, auch ins GUI schreiben
                    if (i < 8)
                        GUI.setReg(i + 1, ram[i]);
                } else {
                    if (op2.toCharArray()[0] == '#') {    // Konstante

                        switch (op2.toCharArray()[op2.length() - 1]) {
                            case 'b':    // es hat b
                                radix = 2;    // Binär
                                break;
                            case 'd':    //es hat d
                                radix = 10;    // Dezimal
                                break;
                            case 'h':    // es hat h
                                radix = 16;    // Hex
                                break;
                            default:
                                radix = -1;    // keine Endung
                                break;
                        }
                        try {
                            if (radix != -1) {
                                temp = String.valueOf(op2.toCharArray(), 1, op2.length() - 2);
                            } else {
                                // keine Endung, Default Dezimal
                                radix = 10;
                                temp = String.valueOf(op2.toCharArray(), 1, op2.length() - 1);
                            }
                            int wert = Integer.valueOf(temp, radix);
                            ram[i] = ram[i] | wert;        // das logische OR verknüpfen
                            // Register auch ins GUI
                            if (i < 8)
                                GUI.setReg(i + 1, ram[i]);
                        } catch (NumberFormatException e) {
                            new Meldung(GUI, "Operant 2 fehler");
                        }
                    }    // if konstante
                }    // if !=a
            } // else nicht möglich
        }
    }

    /**
     * Same operand handling as xrlLogic, with AND as the operation; an op2 other than "a" or a
     * #constant leaves ram unchanged.
     */
    private void andLogic() {
        int i = -1;
        radix = 00;
        String temp;
        if (op1.equals("a")) {
            i = GUI.getRegs(0) & gibOperantWert(op2);
            GUI.setReg(0, i);
        } else {    // die Variable ist die links

            switch (op1.toCharArray()[op1.length() - 1]) {
                case 'b':    // es hat b
                    radix = 2;    // Binär
                    break;
                case 'd':    //es hat d
                    radix = 10;    // Dezimal
                    break;
                case 'h':    // es hat h
                    radix = 16;    // Hex
                    break;
                default:
                    break;
            }
            try {
                if (radix != 00) {
                    temp = String.valueOf(op1.toCharArray(), 0, op1.length() - 1);
                } else {
                    radix = 10;
                    temp = op1;
                }
                i = Integer.valueOf(temp, radix);

            } catch (NumberFormatException e) {
                new Meldung(GUI, "Operant 1 falsch");
            }
            if (i != -1) { // wir haben eine Zahl
                if (op2.equals("a")) {
                    int j = GUI.getRegs(0);
                    ram[i] = ram[i] & j;    // das logische AND verknüpfen
                    // wenns Register ist, auch ins GUI schreiben
                    if (i < 8)
                        GUI.setReg(i + 1, ram[i]);
                } else {
                    if (op2.toCharArray()[0] == '#') {    // Konstante

                        switch (op2.toCharArray()[op2.length() - 1]) {
                            case 'b':    // es hat b
                                radix = 2;    // Binär
                                break;
                            case 'd':    //es hat d
                                radix = 10;    // Dezimal
                                break;
                            case 'h':    // es hat h
                                radix = 16;    // Hex
                                break;
                            default:
                                radix = -1;    // keine Endung
                                break;
                        }
                        try {
                            if (radix != -1) {
                                temp = String.valueOf(op2.toCharArray(), 1, op2.length() - 2);
                            } else {
                                // keine Endung, Default Dezimal
                                radix = 10;
                                temp = String.valueOf(op2.toCharArray(), 1, op2.length() - 1);
                            }
                            int wert = Integer.valueOf(temp, radix);
                            ram[i] = ram[i] & wert;        // das logische AND verknüpfen
                            // Register auch ins GUI
                            if (i < 8)
                                GUI.setReg(i + 1, ram[i]);
                        } catch (NumberFormatException e) {
                            new Meldung(GUI, "Operant 2 fehler");
                        }
                    }    // if konstante
                }    // if !=a
            } // else nicht möglich
        }
    }

    /**
     * Decimal adjust of A after a BCD add, using the nibbles of A, CY and the ac left by the last
     * add/addc/subb. Only ac values 0 and 1 select a branch.
     */
    private void dezimalAdjust() {
        int a;
        int carry;
        a = GUI.getRegs(0);
        int acckl = a & 0x0F;
        int accgr = (a & 0xF0) >> 4;
        carry = GUI.readCy();

        // Example 0x15+0x27: add gives A=0x3C with ac=0; low nibble 12 > 9 becomes 2 with a carry
        // into the high nibble, giving 0x42.
        if ((ac == 0) && (acckl > 9)) {
            acckl = acckl - 10;
            accgr = accgr + 1;
        } else if (ac == 1) {
            acckl = acckl + 6;    // nur wenn das Hilfs-Carry 1 ist
        }
        // Example 0x99+0x99: add gives A=0x32, CY=1, ac=1; low 2+6=8, high 3+6=9, result 0x98 with
        // CY kept 1.
        if (carry == 1) {
            accgr = accgr + 6;
        } else {
            // Example 0x90+0x20: add gives A=0xB0 with CY=0; high nibble 11 becomes 1 and sets CY,
            // giving 0x10 with carry, i.e. BCD 110.
            if ((accgr > 9) && (carry == 0)) {
                accgr = accgr - 10;
                carry = 1;
            }
        }
        // Masked to 8 bits, so a high nibble raised by 6 with CY set wraps.
        a = ((accgr << 4) + acckl) & 0xFF;
        GUI.setReg(0, a);    // hinschreiben
        GUI.setCy(carry);
    }

    /**
     * A receives the quotient and B the remainder: A=200, B=7 gives A=28, B=4 and CY=0.
     */
    private void divab() {
        int a;
        int c;
        if (op1.equals("ab")) {
            a = GUI.getRegs(0);
            // Integer division; with B = 0, A and B stay and a message is shown.
            if (GUI.getRegs(9) == 0) {
                new Meldung(GUI, "div ab: Division durch 0");
                return;
            }
            c = a / GUI.getRegs(9);    // DIV (Ganzzahldivision!)
            a = a % GUI.getRegs(9);    // MOD Rest
            GUI.setReg(0, c);
            GUI.setReg(9, a);
            GUI.setCy(0);    // CY immer 0
        } else {
            new Meldung(GUI, "falscher Operant, nur AB möglich");
        }
    }


    /**
     * The 16-bit product is split with B as high byte: A=200, B=3 gives 600, so A=88 (0x58) and
     * B=2.
     */
    private void mulab() {
        int a;
        if (op1.equals("ab")) {
            // Multipliziere A mit B
            // B MSB, A LSB
            a = GUI.getRegs(0);        // A
            a = a * GUI.getRegs(9);    // B
            GUI.setReg(0, a % 256);    // LSB in A
            GUI.setReg(9, a / 256);    // MSB ins B
            GUI.setCy(0);
        } else {
            new Meldung(GUI, "falscher Operant, nur AB möglich");
        }
    }


    public void decrement() {
        int a;
        a = gibOperantWert(op1);    // Wert vom Register einlesen
        // Adding 65536 keeps the value non-negative so the modulo in setOperantWert wraps
        // correctly for both 8-bit targets and DPTR: 0 becomes 65535, stored as 255 in a byte
        // register or 65535 in DPTR.
        a = a - 1 + 65536;    // >0
        setOperantWert(op1, a);    // wieder zurückschreiben
    }

    public void increment() {
        int a;
        a = gibOperantWert(op1);    // Wert vom Register einlesen
        a = a + 1;
        // Overflow wraps through the modulo in setOperantWert: 255 becomes 256, stored as 0.
        setOperantWert(op1, a);    // wieder zurückschreiben
    }

    private void subb() {
        int a, i, kl, gr, carry, diff;
        if (op1.equals("a")) {
            a = GUI.getRegs(0);        // A lesen
            i = gibOperantWert(op2);    // zweiter Operand
            carry = GUI.readCy();
            // The +256 keeps the difference non-negative for the modulo: A=0x10, op2=0x20, CY=0
            // gives 240, so A=0xF0.
            diff = a - i - carry + 256;
            GUI.setReg(0, diff % 256);
            // diff below 256 means the subtraction borrowed, so CY=1 in the example above.
            if (diff < 256) {
                GUI.setCy(1);
            } else {
                GUI.setCy(0);
            }
            // aux Carry
            kl = (a & 0x0F) - (i & 0x0F) - carry;
            // ac ends up 0 when the low nibbles need no borrow and -1 when they do, since >> on a
            // negative kl keeps the sign.
            gr = kl >> 4;
            ac = gr;
        } else {
            new Meldung(GUI, "subb geht nur mit A");
        }
    }

    private void addc() {
        int a, i, kl, gr, carry, summe;
        if (op1.equals("a")) {
            a = GUI.getRegs(0);        // A lesen
            i = gibOperantWert(op2);    // zweiter Operand
            carry = GUI.readCy();
            // The incoming carry is added before the overflow check: A=0xFF, op2=1, CY=1 gives
            // 257, so A=1 and CY=1.
            summe = a + i + carry;
            GUI.setReg(0, summe % 256);
            if (summe > 255) {
                GUI.setCy(1);
            } else {
                GUI.setCy(0);
            }
            // aux Carry
            kl = (a & 0x0F) + (i & 0x0F) + carry;
            // Low-nibble sum 15+1+1=17 in that example gives ac=1 for a following da.
            gr = kl >> 4;
            ac = gr;
        } else {
            new Meldung(GUI, "addc geht nur mit A");
        }
    }

    // add Akku mit Operandenwert (op2)
    private void add() {
        int a, i, kl, gr, summe;
        if (op1.equals("a")) {
            a = GUI.getRegs(0);        // A lesen
            i = gibOperantWert(op2);    // zweiter Operand

            summe = a + i;
            GUI.setReg(0, summe % 256);
            if (summe > 255) {
                GUI.setCy(1);
            } else {
                GUI.setCy(0);
            }
            // aux Carry
            kl = (a & 0x0F) + (i & 0x0F);
            // Bit 4 of the low-nibble sum is the auxiliary carry: 0x19+0x28 gives 9+8=17, so ac=1.
            gr = kl >> 4;
            ac = gr;    // für danach, brauchts für da
        } else {
            new Meldung(GUI, "add geht nur mit A");
        }
    }


    private boolean decrementAndJumpIfNotZero() {
        boolean b = false;
        int a;

        // A counter at 0 wraps to 255 and jumps, one at 1 becomes 0 and falls through; the value
        // is written back before the test.
        a = gibOperantWert(op1) - 1;
        if (a < 0) {
            a = 255;
        }
        setOperantWert(op1, a);
        if (a != 0) {    // nicht 0, also springen wir
            b = true;
        }
        return b;
    }

    // setzt den Wert eines Operanden
    private void setOperantWert(String op, int wert) {

        // Register, port and DPTR names write only to the GUI, not to their ram cells. Byte
        // targets keep the value modulo 256 and DPTR modulo 65536; a #constant as target is
        // ignored without a message.
        if (op.equals("a")) {
            GUI.setReg(0, wert % 256);
        } else if (op.equals("r0")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(1, wert % 256);
        } else if (op.equals("r1")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(2, wert % 256);
        } else if (op.equals("r2")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(3, wert % 256);
        } else if (op.equals("r3")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(4, wert % 256);
        } else if (op.equals("r4")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(5, wert % 256);
        } else if (op.equals("r5")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(6, wert % 256);
        } else if (op.equals("r6")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(7, wert % 256);
        } else if (op.equals("r7")) {    // wenn ein Register, dann aktualisieren
            GUI.setReg(8, wert % 256);
        } else if (op.equals("b")) {
            GUI.setReg(9, wert % 256);
        } else if (op.equals("p1")) {
            GUI.setP1(wert % 256);
        } else if (op.equals("p2")) {
            GUI.setP2(wert % 256);
        } else if (op.equals("p3")) {
            GUI.setP3(wert % 256);
        } else if (op.equals("@r0")) {
            // Indirect: R0 (GUI index 1) holds the RAM address; R1 uses index 2.
            adr = GUI.getRegs(1);
            ram[adr] = wert % 256;
        } else if (op.equals("@r1")) {
            adr = GUI.getRegs(2);
            ram[adr] = wert % 256;
        } else if (op.equals("dptr")) {
            GUI.setReg(10, wert % 65536);
        } else {
            // nur direkte Adressen
            try {
                // Only numeric direct addresses reach ram here, e.g. "30h" or "48"; names such as
                // "sp" or "acc" fail to parse and are reported by the catch.
                if (op.toCharArray()[0] != '#') {
                    radix = 10;
                    switch (op.toCharArray()[op.length() - 1]) {
                        case 'b':    // es hat b
                            radix = 2;
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length() - 1);
                            break;
                        case 'd':    // es hat d
                            radix = 10;
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length() - 1);
                            break;
                        case 'h':    // es hat h
                            radix = 16;
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length() - 1);
                            break;
                        default:
                            // keine Endung, Default Dezimal
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length());
                            break;
                    }
                    adr = Integer.parseInt(wertstring, radix);
                    // The direct-address path stores the value % 256 like the paths above; a parse
                    // or index error is reported by the catch below.
                    ram[adr] = wert % 256;
                    // ist das eine Adresse zu einem REGISTER
                    if (adr < 8) {
                        // Addresses 0–7 are R0–R7, so the GUI display is updated to match ram.
                        GUI.setReg(adr + 1, wert % 256);
                    }
                }
            } catch (Exception e) {
                new Meldung(GUI, "falscher Operant");
            }
        }
    }


    // liest den Wert eines Operanden
    private int gibOperantWert(String op) {
        // wenn a, dann gleich aus dem Register
        int wert = 0;
        // Mirrors setOperantWert's names, adds #constants, and on any parse or index error reports
        // "falscher Operant" and returns 0, so a bad operand reads as value 0.
        try {
            if (op.equals("a")) {
                wert = GUI.getRegs(0);
            } else if (op.equals("r0")) {
                wert = GUI.getRegs(1);
            } else if (op.equals("r1")) {
                wert = GUI.getRegs(2);
            } else if (op.equals("r2")) {
                wert = GUI.getRegs(3);
            } else if (op.equals("r3")) {
                wert = GUI.getRegs(4);
            } else if (op.equals("r4")) {
                wert = GUI.getRegs(5);
            } else if (op.equals("r5")) {
                wert = GUI.getRegs(6);
            } else if (op.equals("r6")) {
                wert = GUI.getRegs(7);
            } else if (op.equals("r7")) {
                wert = GUI.getRegs(8);
            } else if (op.equals("b")) {
                wert = GUI.getRegs(9);
            } else if (op.equals("dptr")) {
                wert = GUI.getRegs(10);
            } else if (op.equals("@r0")) {
                // @r0 reads ram at the address held in R0, e.g. R0=0x30 returns ram[0x30].
                wert = GUI.getRegs(1);        //die Adresse im Register R0
                wert = ram[wert];
            } else if (op.equals("@r1")) {
                wert = GUI.getRegs(2);        // Adresse in R1
                wert = ram[wert];
            } else if (op.equals("p1") || op.equals("p2") || op.equals("p3")) {
                // The port number is the digit after 'p', passed to readP.
                int j = Integer.valueOf(String.valueOf(op.toCharArray(), 1, 1), 10);
                wert = GUI.readP(j);
            } else {        // es ist keiner der speziellen
                // Immediate value: "#0ah" drops '#' and 'h', leaving "0a" in base 16, i.e. 10;
                // "#25" is decimal 25.
                if (op.toCharArray()[0] == '#') {    // Konstante
                    radix = 10;
                    switch (op.toCharArray()[op.length() - 1]) {
                        case 'b':    // es hat b
                            radix = 2;    // Binär
                            wertstring = String.valueOf(op.toCharArray(), 1, op.length() - 2);
                            break;
                        case 'd':    // es hat d
                            radix = 10;    // Dezimal
                            wertstring = String.valueOf(op.toCharArray(), 1, op.length() - 2);
                            break;
                        case 'h':    // es hat h
                            radix = 16;    // Hex
                            wertstring = String.valueOf(op.toCharArray(), 1, op.length() - 2);
                            break;
                        default:
                            // keine Endung, Default Dezimal
                            wertstring = String.valueOf(op.toCharArray(), 1, op.length() - 1);
                            break;
                    }
                    wert = Integer.parseInt(wertstring, radix);
                } else {
                    // keine Konstante, also Adresse

                    radix = 10;
                    switch (op.toCharArray()[op.length() - 1]) {
                        case 'b':    // es hat b
                            radix = 2;
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length() - 1);
                            break;
                        case 'd':    // es hat d
                            radix = 10;
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length() - 1);
                            break;
                        case 'h':    // es hat h
                            radix = 16;
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length() - 1);
                            break;
                        default:
                            // keine Endung, Default Dezimal
                            wertstring = String.valueOf(op.toCharArray(), 0, op.length());
                            break;
                    }
                    // A bare number or suffixed number is a direct address; the result is the RAM
                    // content there, not the number itself.
                    wert = Integer.parseInt(wertstring, radix);
                    wert = ram[wert];
                }    // if konstante
            }
        } catch (Exception e) {
            new Meldung(GUI, "falscher Operant");
        }
        return wert;
    }


    /**
     * Jump when the operands differ; CY becomes 1 when op1 < op2, e.g. A=5 against #10 jumps with
     * CY=1, and equal values give no jump with CY=0. The carry update is queued to the UI thread.
     */
    private boolean compareAndJumpIfNotEqual() {
        boolean b = false;
        int a;
        int i;
        a = gibOperantWert(op1);
        i = gibOperantWert(op2);
        if (a != i) {
            b = true;
        }
        if (i > a) {
            GUI.runOnUiThread(new SetCyOneTask());
        } else {
            GUI.runOnUiThread(new SetCyZeroTask());
        }
        return b;
    }

    /**
     * Tests the A register held in the GUI, not ram[0xE0].
     */
    private boolean jumpIfNotZero() {
        boolean b = false;
        if (GUI.getRegs(0) != 0) {    // Ungleich 0, also Jump
            b = true;
        }
        return b;
    }

    private boolean jumpIfZero() {
        boolean b = false;
        if (GUI.getRegs(0) == 0) {    // Gleich 0, also Jump
            b = true;
        }
        return b;
    }

    /**
     * i is the carry value that makes the jump happen: 1 for jc, 0 for jnc.
     */
    private boolean jumpIfCarrySet(int i) {
        boolean b = false;
        if (GUI.readCy() == i) {
            b = true;
        }
        return b;
    }

    // Wenn port bit ==i, also jump
    private boolean jumpIfBitSet(int i) {
        boolean b = false;
        // Only "pX.N" operands for ports 1–3 can jump; any other op1 returns false.
        if (op1.toCharArray()[0] == 'p') {
            switch (op1.toCharArray()[1]) {
                case '1':    // Port1
                    wertstring = String.valueOf(op1.toCharArray(), 3, 1);
                    if (GUI.readBitP1(Integer.valueOf(wertstring, 10)) == i) {
                        b = true;
                    }
                    break;
                case '2':    // Port2
                    wertstring = String.valueOf(op1.toCharArray(), 3, 1);
                    if (GUI.readBitP2(Integer.valueOf(wertstring, 10)) == i) {
                        b = true;
                    }
                    break;
                case '3':    // Port3
                    wertstring = String.valueOf(op1.toCharArray(), 3, 1);
                    if (GUI.readBitP3(Integer.valueOf(wertstring, 10)) == i) {
                        b = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return b;
    }

    /**
     * op2 has the form "pX.N"; the copy into the carry is queued on the UI thread.
     */
    private void movToCy() {
        // Aus dem Port-Bit ins Carry
        String zb = String.valueOf(op2.toCharArray(), 3, 1);
        int i = Integer.parseInt(zb);
        int j;
        switch (op2.toCharArray()[1]) {
            case '1':    // Port1
                j = Integer.parseInt(zb);
                GUI.runOnUiThread(new CopyBitP1ToCyTask(j));
                break;
            case '2':    // Port2
                GUI.runOnUiThread(new CopyBitP2ToCyTask(i));
                break;
            case '3':    // Port3
                GUI.runOnUiThread(new CopyBitP3ToCyTask(i));
                break;
            default:
                break;
        }
    }

    /**
     * op1 has the form "pX.N"; the carry is read when the queued task runs, not at this call.
     */
    private void movFromCy() {
        int i;
        i = Integer.parseInt(String.valueOf(op1.toCharArray(), 3, 1));
        switch (op1.toCharArray()[1]) {
            case '1':    // Port1
                GUI.runOnUiThread(new CopyCyToBitP1Task(i));
                break;
            case '2':    // Port2
                GUI.runOnUiThread(new CopyCyToBitP2Task(i));
                break;
            case '3':    // Port3
                GUI.runOnUiThread(new CopyCyToBitP3Task(i));
                break;
            default:
                break;
        }
    }

    private void movByte() {
        int i;
        i = gibOperantWert(op2);        // Wert lesen
        setOperantWert(op1, i);            //  und setzen
    }


    /**
     * Small state machine over the lowercased, trimmed line: state 0 collects the opcode up to the
     * first space, state 2 skips spaces, state 3 reads op1 up to ',', state 4 op2 up to ',', state
     * 5 the rest as op3. Inside operands spaces are dropped, so "MOV  A , #12h" gives "mov", "a",
     * "#12h".
     */
    public void stringToCode(String bef) {
        // Each token buffer holds 12 characters; a longer token makes the array write throw.
        char[] c = new char[12];
        int i = 0;
        char[] op1 = new char[12];
        int j = 0;
        char[] op2 = new char[12];
        int k = 0;
        char[] op3 = new char[12];
        int l = 0;
        char[] temp;
        String zerlegen;
        int state = 0;

        // Lowercasing lets handlers compare against lowercase names only.
        zerlegen = bef.toLowerCase().trim();
        temp = zerlegen.toCharArray();
        int lange = zerlegen.length();
        for (int counter = 0; counter < lange; counter++) {
            switch (state) {
                case 0:    // Opcode bis zum Leerzeichen
                    if (temp[counter] != ' ') {
                        c[i] = temp[counter];
                        i++;
                    } else {
                        state = 2;
                    }
                    break;
                // Further spaces after the opcode are skipped until the first operand character.
                case 2:    // Anfang von Operand 1
                    if (temp[counter] != ' ') {
                        op1[j] = temp[counter];
                        j++;
                        state = 3;
                    }
                    break;
                case 3:    // Operand 1 bis zum ','
                    if (temp[counter] != ',' && temp[counter] != ' ') {
                        op1[j] = temp[counter];
                        j++;
                    }
                    if (temp[counter] == ',') {
                        state = 4;
                    }
                    break;
                case 4:    // Operand 2 bis zum ','
                    if (temp[counter] != ',' && temp[counter] != ' ') {
                        op2[k] = temp[counter];
                        k++;
                    }
                    if (temp[counter] == ',') {
                        state = 5;
                    }
                    break;
                // Commas after the second one are dropped as well, so op3 takes everything that
                // remains.
                case 5:    // Operand 3
                    if (temp[counter] != ',' && temp[counter] != ' ') {
                        op3[l] = temp[counter];
                        l++;
                    }
                    break;
            }    // switch
        }    // for
        // A line without a space yields only an opcode, with op1, op2 and op3 as empty strings.
        this.opcode = String.valueOf(c, 0, i);
        this.op1 = String.valueOf(op1, 0, j);
        this.op2 = String.valueOf(op2, 0, k);
        this.op3 = String.valueOf(op3, 0, l);
    }

    /**
     * Wraps movByte so ausfuehren can hand it to runOnUiThread.
     */
    class MovByteTask implements Runnable {
        @Override
        public void run() {
            movByte();
        }
    }

    /**
     * Copies the current carry into a port bit when run; the three CopyCyToBit tasks differ only
     * in the port they set.
     */
    class CopyCyToBitP3Task implements Runnable {
        private final int bitnr;

        CopyCyToBitP3Task(int i) {
            bitnr = i;
        }

        @Override
        public void run() {
            GUI.setBitP3(bitnr, GUI.readCy() == 1);
        }
	}
    class CopyCyToBitP2Task implements Runnable {
        private final int bitnr;

        CopyCyToBitP2Task(int i) {
            bitnr = i;
        }

        @Override
        public void run() {
            GUI.setBitP2(bitnr, GUI.readCy() == 1);
        }
	}
    class CopyCyToBitP1Task implements Runnable {
        private final int bitnr;

        CopyCyToBitP1Task(int i) {
            bitnr = i;
        }

        @Override
        public void run() {
            GUI.setBitP1(bitnr, GUI.readCy() == 1);
        }
	}
    /**
     * Copies a port bit into the carry when run; the bit number is fixed at construction.
     */
    class CopyBitP3ToCyTask implements Runnable {
        private final int wert;

        CopyBitP3ToCyTask(int wert) {
            this.wert = wert;
        }

        @Override
        public void run() {
            GUI.setCy(GUI.readBitP3(wert));
        }
	}
    class CopyBitP2ToCyTask implements Runnable {
        private final int wert;

        CopyBitP2ToCyTask(int i) {
            wert = i;
        }

        @Override
        public void run() {
            GUI.setCy(GUI.readBitP2(wert));
        }
	}
    class CopyBitP1ToCyTask implements Runnable {
        private final int wert;

        CopyBitP1ToCyTask(int i) {
            wert = i;
        }

        @Override
        public void run() {
            GUI.setCy(GUI.readBitP1(wert));
        }

    }
    /**
     * Carry updates for cjne, queued like the other GUI changes.
     */
    class SetCyZeroTask implements Runnable {
        @Override
        public void run() {
            GUI.setCy(0);
        }
    }

    class SetCyOneTask implements Runnable {
        @Override
        public void run() {
            GUI.setCy(1);
        }
    }

    /**
     * Writes a fixed bit value to a port bit; only pSet == 1 sets the bit, any other value clears
     * it.
     */
    class SetBitP3Task implements Runnable {
        private final int bitnr;
        private final int pSet;

        SetBitP3Task(int i, int j) {
            bitnr = i;
            pSet = j;
        }
        @Override
        public void run() {
            GUI.setBitP3(bitnr, pSet == 1);
        }
    }
    class SetBitP2Task implements Runnable {
        private final int bitnr;
        private final int pSet;

        SetBitP2Task(int i, int j) {
            bitnr = i;
            pSet = j;
        }
        @Override
        public void run() {
            GUI.setBitP2(bitnr, pSet == 1);
        }
    }
    class SetBitP1Task implements Runnable {
        private final int bitnr;
        private final int pSet;

        SetBitP1Task(int i, int j) {
            bitnr = i;
            pSet = j;
        }
        @Override
        public void run() {
            GUI.setBitP1(bitnr, pSet == 1);
        }
    }

}
