/*
 * Checks the instruction set and peripherals of the simulated controller by typing each
 * instruction into the editor's command field, writing it onto the marked piece with the transfer
 * button and executing it through ausfuehren2, as the locomotive does during a drive. Registers
 * are read back through Ra, flags and named bits through their check boxes, and memory through
 * RAM, so each test sees the same state the screens show. Flags are changed by clicking their
 * boxes, so the boxes' own listeners keep the controller in step. Interrupt tests depend on the
 * order of steps, because an interrupt entry shows up as the result of a later executed line.
 */
package com.alnetec.mikro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The controller's rules, driven through the editor the app opens with Programmieren. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private MainActivity ma;
    private mikrocontroller mc;

    @Before
    public void editor() {
        ma = Bedienung.editor();
        // The controller the editor owns; a test that rebuilds the editor must read it again.
        mc = ma.mc;
    }

    /** Writes each line onto the marked piece with Übertragen and runs it there as Lok does. */
    private BefehlsReturnTyp run(String... zeilen) {
        // Returns only the result of the last line, which branch and interrupt tests inspect; null
        // when no line is given.
        BefehlsReturnTyp a = null;
        for (String z : zeilen) {
            ma.befehlseingabe.setText(z);
            Bedienung.klick(ma, R.id.uebertrage);
            // Übertragen writes the text onto the marked piece, so the executed text is what that
            // piece shows.
            Gleisstueck g = ma.markiertesGleisstueck;
            a = mc.ausfuehren2(g.getText().toString(), g);
            // Draining the looper lets posted view updates, such as register and bit boxes, settle
            // before the next line.
            Bedienung.warte();
        }
        return a;
    }

    /**
     * Values come back as unsigned 32-bit numbers in a long, e.g. 0xfffffff0 rather than -16.
     */
    private long r(int i) {
        return mc.Ra[i].gibWert();
    }

    /** N, Z and Cy as the boxes show them, e.g. "N-C". */
    private String flags() {
        return (mc.N.isChecked() ? "N" : "-") + (mc.Z.isChecked() ? "Z" : "-") + (mc.Cy.isChecked() ? "C" : "-");
    }

    /** Clicks the bit boxes N, Z, Cy until they show nzc. */
    private void setzeFlags(String nzc) {
        // performClick toggles a box, so each flag is clicked only when its state differs from the
        // wanted one; any character other than '-' means set.
        diebits[] b = {mc.N, mc.Z, mc.Cy};
        for (int i = 0; i < 3; i++)
            if (b[i].isChecked() != (nzc.charAt(i) != '-')) b[i].performClick();
    }

    private void klickBit(String name) {
        mc.bitTabelle.get(name).performClick();
        Bedienung.warte();
    }

    @Test
    public void operandsTakeRadixTagsRegistersAndNamedAddresses() {
        run("mov r0,#0x1f", "mov r1,#0b101", "mov r2,#0d12", "mov r3,#12", "MOV R4,R3",
                "ldr r5,=0x20000000", "mov r6,#idr", "ldr r7,=GPIOC", "mov r8,#7", "mov r8,#gibtsnicht",
                "ldr r9,=0b11");
        // Radix tags 0x, 0b and 0d, plain decimals, upper-case mnemonics and names all resolve;
        // mov r8,#gibtsnicht replaces 7 with 0, so an unknown name loads zero.
        long[] soll = {0x1f, 5, 12, 12, 12, 0x20000000L, 0x10, 0x40020800L, 0, 3};
        for (int i = 0; i < soll.length; i++) assertEquals("r" + i, soll[i], r(i));
    }

    @Test
    public void movsAndMvnsSetFlagsOnlyWithS() {
        // Carry is set first so the test can see movs clear it: moving 0 gives only Z.
        setzeFlags("--C");
        run("movs r0,#0");
        assertEquals("-Z-", flags());
        run("movs r0,#0x80000000");
        assertEquals("N--", flags());
        // mvn inverts 0x0f to 0xfffffff0 but, like movw, leaves the flags of the previous movs
        // untouched.
        run("mvn r1,#0x0f", "movw r2,#0");
        assertEquals(0xfffffff0L, r(1));
        assertEquals("N--", flags());
        // mvns of 0xffffffff gives 0 and Z; mvns of 0 gives 0xffffffff and N.
        run("mvns r1,#0xffffffff");
        assertEquals(0, r(1));
        assertEquals("-Z-", flags());
        run("mvns r1,#0");
        assertEquals(0xffffffffL, r(1));
        assertEquals("N--", flags());
    }

    @Test
    public void addAndSubSetZNCOnlyWithSAndUseTheCarry() {
        // 0xffffffff + 1 wraps to 0 with a carry out, hence Z and C.
        run("mov r1,#0xffffffff", "adds r0,r1,#1");
        assertEquals(0, r(0));
        assertEquals("-ZC", flags());
        // adc adds the carry: 0xffffffff + 1 + 1 wraps to 1, and without S the flags stay as they
        // were.
        run("adc r2,r1,#1");
        assertEquals(1, r(2));
        assertEquals("-ZC", flags());
        // 0x7fffffff + 1 = 0x80000000 sets N; no overflow flag is among the three checked.
        run("mov r3,#0x7fffffff", "adds r3,#1");
        assertEquals(0x80000000L, r(3));
        assertEquals("N--", flags());
        // 0x80000000 + 0x80000000 + carry 0 wraps to 0 with a carry out.
        run("adcs r3,r3");
        assertEquals("-ZC", flags());
        // After a subtraction C means no borrow: 3 - 5 borrows, giving 0xfffffffe with N set and C
        // clear.
        run("mov r4,#3", "subs r5,r4,#5");
        assertEquals(0xfffffffeL, r(5));
        assertEquals("N--", flags());
        // With C clear sbc subtracts one more, 3 - 1 - 1 = 1; the two-operand sub gives r4 = 3 - 1
        // = 2, and neither changes the flags.
        run("sbc r6,r4,#1", "sub r4,#1");
        assertEquals(1, r(6));
        assertEquals(2, r(4));
        assertEquals("N--", flags());
        // 2 - 2 borrows nothing, so C is set along with Z.
        run("subs r7,r4,r4");
        assertEquals("-ZC", flags());
        // With C set sbcs subtracts no extra one: 2 - 1 = 1, flags --C.
        run("sbcs r7,r4,#1");
        assertEquals(1, r(7));
        assertEquals("--C", flags());
    }

    @Test
    public void cmpSetsFlagsAndKeepsTheRegister() {
        // cmp sets flags like subs: 5 - 5 gives Z and no borrow.
        run("mov r0,#5", "mov r1,#7", "cmp r0,#5");
        assertEquals("-ZC", flags());
        // 5 - 7 borrows, giving N; then 7 - 5 gives only C, 5 - 6 borrows again, and r0 keeps 5
        // throughout.
        run("cmp r0,r1");
        assertEquals("N--", flags());
        run("cmp r1,#0x5");
        assertEquals("--C", flags());
        run("cmp r0,#0b110");
        assertEquals("N--", flags());
        assertEquals(5, r(0));
        // r2 = ~4 = 0xfffffffb; cmn adds it, and 5 + 0xfffffffb wraps to 0 with a carry.
        run("mvn r2,#4", "cmn r0,r2");
        assertEquals("-ZC", flags());
        // 0x10000000 - 0x20000000 borrows, giving 0xf0000000 with N; cmn of the same pair gives
        // 0x30000000 and no flag.
        run("mov r3,#0x10000000", "mov r4,#0x20000000", "cmp r3,r4");
        assertEquals("N--", flags());
        run("cmn r3,r4");
        assertEquals("---", flags());
    }

    @Test
    public void andOrrEorWithTwoAndThreeOperands() {
        // 0xf0 & 0x3c = 0x30, 0xf0 | 0x3c = 0xfc, 0xf0 ^ 0x3c = 0xcc, and the two-operand and
        // r1,#0x3f gives 0x30.
        run("mov r1,#0xf0", "mov r2,#0x3c", "and r0,r1,r2", "orr r3,r1,r2", "eor r4,r1,r2", "and r1,#0x3f");
        assertEquals(0x30, r(0));
        assertEquals(0xfc, r(3));
        assertEquals(0xcc, r(4));
        assertEquals(0x30, r(1));
        setzeFlags("N-C");
        // eor without S leaves N and C as set; eors of a value with itself gives 0, sets Z and
        // clears N and C.
        run("eor r5,r1,r1");
        assertEquals("N-C", flags());
        run("eors r5,r1,r1");
        assertEquals("-Z-", flags());
        // OR with 0x80000000 sets the top bit above 0x3c, so N is set.
        run("orrs r5,r2,#0x80000000");
        assertEquals(0x8000003cL, r(5));
        assertEquals("N--", flags());
    }

    @Test
    public void shiftsAndTheirCarry() {
        // Shifting 0x80000001 left by 1 leaves 2 and moves bit 31 into C.
        run("mov r1,#0x80000001", "lsls r0,r1,#1");
        assertEquals(2, r(0));
        assertEquals("--C", flags());
        // Shifting right by 1 gives 0x40000000 and moves bit 0 into C.
        run("lsrs r2,r1,#1");
        assertEquals(0x40000000L, r(2));
        assertEquals("--C", flags());
        // The count comes from r3: 0x80000009 shifted right arithmetically by 4 fills ones from
        // the left, giving 0xf8000000, and bit 3, the last bit shifted out, goes to C.
        run("mov r3,#4", "mov r1,#0x80000009", "asrs r4,r1,r3");
        assertEquals(0xf8000000L, r(4));
        assertEquals("N-C", flags());
        // Rotating 0x12345678 right by 4 moves the low digit 8 to the top, giving 0x81234567; C
        // copies the new bit 31.
        run("mov r5,#0x12345678", "rors r6,r5,#4");
        assertEquals(0x81234567L, r(6));
        assertTrue(mc.Cy.isChecked());
        setzeFlags("-Z-");
        // Without S neither ror nor lsl touches the flags; lsl drops bits beyond 32, so 0x80000009
        // << 4 keeps 0x90.
        run("ror r6,r5,#8", "lsl r7,r1,#4");
        assertEquals(0x78123456L, r(6));
        assertEquals(0x90, r(7));
        assertEquals("-Z-", flags());
        // rrx shifts right by one and feeds the old C into bit 31: with C clear, 3 becomes 1 and
        // its bit 0 goes to C.
        run("mov r8,#3", "rrxs r8,r8");
        assertEquals(1, r(8));
        assertEquals("--C", flags());
        // Now C is set, so 1 becomes 0x80000000 and the shifted-out 1 sets C again.
        run("rrxs r8,r8");
        assertEquals(0x80000000L, r(8));
        assertEquals("N-C", flags());
    }

    @Test
    public void mulUdivModAndDivideByZero() {
        // 7 * 3 = 21, 7 / 3 = 2 unsigned and 7 mod 3 = 1; r7 gets 9 so the division by zero below
        // is seen to overwrite it.
        run("mov r1,#7", "mov r2,#3", "mov r7,#9", "mul r0,r1,r2", "udiv r3,r1,r2", "mod r4,r1,r2");
        assertEquals(21, r(0));
        assertEquals(2, r(3));
        assertEquals(1, r(4));
        // r6 was never written and holds 0, so the product is 0 and muls sets Z.
        run("muls r5,r1,r6");
        assertEquals("-Z-", flags());
        // Division by zero stores 0 in r7 and shows a message naming ArithmeticException.
        run("udiv r7,r1,r6");
        assertEquals(0, r(7));
        assertTrue(Bedienung.letzteMeldung(), Bedienung.letzteMeldung().contains("ArithmeticException"));
        // Two-operand forms use the destination as first source: 7 * 3 = 21, then 21 / 3 = 7.
        run("mul r1,r2");
        assertEquals(21, r(1));
        run("udiv r1,r2");
        assertEquals(7, r(1));
        run("mod r1,r2");
        assertEquals(0, r(1));
        // The two-operand udiv by zero also leaves 0.
        run("mov r1,#7", "udiv r1,r6");
        assertEquals(0, r(1));
    }

    @Test
    public void ldrStrReachPeripheralRegistersAndLittleEndianRam() {
        // Stores to the peripheral replace only the bytes they cover: the word 0x11223344 followed
        // by the halfword 0xabcd gives 0x1122abcd.
        run("ldr r0,=GPIOB_ODR", "ldr r1,=0x11223344", "mov r2,#0xabcd", "str r1,[r0]", "strh r2,[r0,#0]");
        assertEquals(0x1122abcdL, mc.GPIOB_ODR.gibWert());
        // strb replaces the low byte, giving 0x1122abef; GPIOB plus the named offset odr reads the
        // same register, and byte and halfword loads read its low end.
        run("mov r2,#0xef", "strb r2,[r0]", "ldr r6,=GPIOB", "ldr r3,[r6,#odr]", "ldrb r4,[r0]", "ldrh r5,[r0]");
        assertEquals(0x1122abefL, r(3));
        assertEquals(0xef, r(4));
        assertEquals(0xabef, r(5));

        // RAM is byte-addressed and little-endian: 0x11223344 at 0x20000000 stores 0x44, 0x33,
        // 0x22, 0x11.
        run("ldr r0,=0x20000000", "str r1,[r0]");
        int[] bytes = {0x44, 0x33, 0x22, 0x11};
        for (int i = 0; i < 4; i++) assertEquals(bytes[i], (int) mc.RAM.get(0x20000000L + i));
        // strb 0xcd at +1 and strh 0xabcd at +2 leave bytes 44 cd cd ab, so the word reads
        // 0xabcdcd44, the halfword at the odd address +1 reads 0xcdcd and the byte at +3 reads
        // 0xab.
        run("ldr r2,=0xabcd", "strb r2,[r0,#1]", "strh r2,[r0,#2]", "ldr r3,[r0]", "ldrh r4,[r0,#1]", "ldrb r5,[r0,#3]");
        assertEquals(0xabcdcd44L, r(3));
        assertEquals(0xcdcd, r(4));
        assertEquals(0xab, r(5));
        // None of these accesses may show a message dialog.
        assertEquals("", Bedienung.letzteMeldung());
    }

    @Test
    public void namedBitsSetClearAndComplement() {
        // pc1 toggled once and pc2 toggled twice leave bits 0 and 1 set, and the input register
        // mirrors the output.
        run("setb pc0", "cpl pc1", "cpl pc2", "cpl pc2");
        assertEquals(3, mc.GPIOC_ODR.gibWert());
        assertEquals(3, mc.GPIOC_IDR.gibWert());
        run("clr pc0", "setb ea");
        // ea is backed by bit 0 of FLTMSK.
        assertEquals(2, mc.GPIOC_ODR.gibWert());
        assertTrue(mc.FLTMSK.b[0].isChecked());
        // PR holds bits 1 and 3; setb on a pending bit clears it, so 0xa becomes 2.
        mc.EXTI_PR.setText("a");
        run("setb pr3");
        assertEquals(2, mc.EXTI_PR.gibWert());
        setzeFlags("---");
        // Flag names ignore case, and cpl turns the clear Z and N to set.
        run("setb cy", "cpl z", "cpl N");
        assertEquals("NZC", flags());
    }

    @Test
    public void branchConditionsFollowTheFlagsAndBits() {
        // Every condition is checked against all eight combinations of N, Z and C, taken from the
        // three low bits of k.
        String[] ops = {"b", "beq", "bne", "bcs", "bcc", "bhs", "bmi", "bpl", "bhi", "bls"};
        for (int k = 0; k < 8; k++) {
            boolean n = (k & 4) != 0, z = (k & 2) != 0, c = (k & 1) != 0;
            setzeFlags((n ? "N" : "-") + (z ? "Z" : "-") + (c ? "C" : "-"));
            // Expected results in the order of ops: bhs matches bcs, bhi needs C set and Z clear,
            // bls the opposite.
            boolean[] soll = {true, z, !z, c, !c, c, n, !n, c && !z, !c || z};
            for (int i = 0; i < ops.length; i++)
                assertEquals(ops[i] + " " + flags(), soll[i], run(ops[i] + " ziel").springe);
        }
        // jb and jnb test a named port bit; each click toggles pb2.
        klickBit("pb2");
        assertTrue(run("jb pb2,ziel").springe);
        assertFalse(run("jnb pb2,ziel").springe);
        klickBit("pb2");
        assertFalse(run("jb pb2,ziel").springe);
        assertTrue(run("jnb pb2,ziel").springe);
    }

    @Test
    public void bxLrReturnsFromAnInterruptButNotFromASubroutine() {
        run("mov r0,#5", "mov r12,#0xc", "setisr isr,ex0vector", "setb ex0", "setb ea", "bl unter");
        klickBit("pb0");
        run("nop");
        klickBit("pb0");
        // After the second click on pb0 the test expects the interrupt entry at this step, so bx
        // lr here does not return from the subroutine.
        BefehlsReturnTyp a = run("bx lr");
        assertEquals("call", a.opc);
        assertEquals("isr", a.op1);
        // Entering the handler pushes six values onto regstack.
        assertEquals(6, mc.regstack.size());
        // bx lr inside the handler returns from the interrupt: r0 and r12 come back as 5 and 0xc,
        // running drops to 0 and the stack empties.
        a = run("mov r0,#9", "mov r12,#9", "bx lr");
        assertEquals("bx", a.opc);
        assertEquals(5, r(0));
        assertEquals(0xc, r(12));
        assertEquals(0, mc.running);
        assertEquals(0, mc.regstack.size());
        assertEquals("call", run("nop").opc);
    }

    @Test
    public void extiEdgesPassRtsrFtsrAndImrIntoPr() {
        run("setisr isr,ex5vector", "setb rtsr5", "clr ftsr5", "setb ex5");
        klickBit("pa5");
        // With interrupts globally off the nop runs as itself, and the rising edge on pa5 sets bit
        // 5, 0x20.
        assertEquals("nop", run("nop").opc);
        assertEquals(0x20, mc.EXTI_PR.gibWert());
        // Writing 1 to pr5 clears it; the next click is a falling edge and is ignored.
        run("setb pr5");
        klickBit("pa5");
        run("nop");
        assertEquals(0, mc.EXTI_PR.gibWert());
        // With only falling edges enabled, the rising click is ignored and the falling click sets
        // bit 5 again.
        run("setb ftsr5", "clr rtsr5");
        klickBit("pa5");
        run("nop");
        klickBit("pa5");
        run("nop");
        assertEquals(0x20, mc.EXTI_PR.gibWert());
        // Once the line is masked with clr ex5, neither edge sets PR.
        run("setb pr5", "clr ex5");
        klickBit("pa5");
        run("nop");
        klickBit("pa5");
        run("nop");
        assertEquals(0, mc.EXTI_PR.gibWert());
    }

    @Test
    public void extiVectorPerLineGroupAndNoEntryWhileAHandlerRuns() {
        run("setisr v0,ex0vector", "setisr v5,ex5vector", "setisr v13,ex13vector",
                "ldr r0,=EXTI_RTSR", "ldr r1,=0xffff", "str r1,[r0]", "ldr r0,=EXTI_IMR", "str r1,[r0]", "setb ea");
        // Each case is a pin, the handler expected for its line and the pending bit to clear; pa7
        // is served by the ex5vector handler, so several lines share one vector.
        String[][] faelle = {{"pb0", "v0", "pr0"}, {"pa7", "v5", "pr7"}, {"pc13", "v13", "pr13"}};
        for (String[] f : faelle) {
            klickBit(f[0]);
            BefehlsReturnTyp a = run("nop");
            assertEquals(f[0], "call", a.opc);
            assertEquals(f[0], f[1], a.op1);
            // The handler clears its pending bit before returning, otherwise the next case would
            // re-enter it.
            run("setb " + f[2], "bx lr");
        }
        // Another click on pa7 enters v5; a pb0 edge during that handler is recorded in PR but not
        // entered, so PR holds bits 7 and 0, 0x81.
        klickBit("pa7");
        assertEquals("call", run("nop").opc);
        klickBit("pb0");
        assertEquals("nop", run("nop").opc);
        assertEquals(0x81, mc.EXTI_PR.gibWert());
        run("setb pr7", "bx lr");
        assertEquals("v0", run("nop").op1);
    }

    @Test
    public void tim6CountsThroughPscWrapsAtArrAndInterruptsOnlyWhenEnabled() {
        // With a prescaler of 1 and ARR 3, four steps after enabling leave CNT at 2 with no update
        // flag, and two more wrap CNT to 0 and set uif6.
        run("mov tim6_psc,#1", "mov tim6_arr,#3", "setb cen6", "nop", "nop", "nop", "nop");
        assertEquals(2, mc.TIM6.CNT.gibWert());
        assertFalse(mc.bitTabelle.get("uif6").isChecked());
        run("nop", "nop");
        assertEquals(0, mc.TIM6.CNT.gibWert());
        assertTrue(mc.bitTabelle.get("uif6").isChecked());
        // With uif6 pending, neither setb ea nor setb uie6 enters a handler; the entry comes at
        // the step that binds uie6vector.
        assertEquals("setb", run("setb ea").opc);
        assertEquals("nop", run("setb uie6", "nop").opc);
        BefehlsReturnTyp a = run("setisr t6,uie6vector");
        assertEquals("call", a.opc);
        assertEquals("t6", a.op1);
        assertEquals(0x60000, mc.running);
        run("nop", "bx lr");
        // uif6 is never cleared, so turning ea off blocks the entry and turning it back on enters
        // again.
        klickBit("ea");
        assertEquals("nop", run("nop").opc);
        klickBit("ea");
        assertEquals("call", run("nop").opc);
    }

    @Test
    public void registerTextAndBitBoxesFollowEachOther() {
        armregister r0 = mc.Ra[0];
        r0.setText("a5");
        // setText parses hexadecimal: 0xa5 sets bits 0, 2, 5 and 7 and clears all others.
        for (int i = 0; i < 32; i++) assertEquals("bit " + i, (0xa5 >> i & 1) == 1, r0.b[i].isChecked());
        // The clicks set bit 1 and clear bit 7: 0xa5 ^ 0x82 = 0x27.
        r0.b[1].performClick();
        r0.b[7].performClick();
        assertEquals("27", r0.getText().toString());
        klickBit("pc0");
        // Clicking a port pin box drives the input register.
        assertEquals(1, mc.GPIOC_IDR.gibWert());
        run("ldr r1,=0x123456789");
        // Values wider than 32 bits keep only the low 32, shown as eight hex digits.
        assertEquals("23456789", mc.Ra[1].getText().toString());
        mc.EXTI_PR.setText("a");
        run("ldr r0,=EXTI_PR", "mov r1,#2", "str r1,[r0]");
        // A str to EXTI_PR also clears the bits written as 1: 0xa with bit 1 cleared is 8.
        assertEquals(8, mc.EXTI_PR.gibWert());
    }

    private int bild(android.widget.ImageView v) {
        // The resource id the background was created from, so a display image can be compared with
        // R.drawable ids.
        return org.robolectric.Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void sevenSegmentDisplaysFollowGpiocWhenBits15And14EnableThem() {
        armregister c = mc.GPIOC_ODR;
        // Each GPIOC output value is paired with the images expected on the two displays ss and
        // ss2.
        String[] text = {"805b", "403f", "c07f", "8080", "8000c006"};
        int[][] soll = {{R.drawable.siebenseg2, R.drawable.siebensegaus}, {R.drawable.siebensegaus, R.drawable.siebenseg0},
                {R.drawable.siebenseg8, R.drawable.siebenseg8}, {R.drawable.siebensegaus, R.drawable.siebensegaus},
                {R.drawable.siebenseg1, R.drawable.siebenseg1}};
        for (int i = 0; i < text.length; i++) {
            c.setText(text[i]);
            assertEquals(text[i], soll[i][0], bild(c.ss));
            assertEquals(text[i], soll[i][1], bild(c.ss2));
        }
    }

    @Test
    public void romRowsValuesLabelsAndBadValues() {
        Bedienung.menue(ma, R.id.mainMenuROM);
        android.widget.EditText et = ma.findViewById(R.id.romEditText1);
        // The ROM editor's second child is clicked directly to leave it; the second row holds zz,
        // which cannot be parsed.
        et.setText("tab1: byte 1,0x10,0b11,0d9\ntab2: byte 7,zz,5");
        ((android.view.ViewGroup) et.getParent()).getChildAt(1).performClick();
        Bedienung.warte();
        // The editor may hold another controller after the ROM editor closes, so mc is read again
        // before running lines.
        mc = ma.mc;
        // A bad value shows a message naming NumberFormatException instead of stopping the load.
        assertTrue(Bedienung.letzteMeldung(), Bedienung.letzteMeldung().contains("NumberFormatException"));
        run("ldr r0,=tab2", "ldr r1,[r0]", "ldr r2,[r0,#1]", "ldr r3,[r0,#2]", "ldr r4,=tab1", "ldr r5,[r4,#1]",
                "ldr r6,[r4,#2]", "ldrb r7,[r4,#3]");
        // tab1 loads as 0 and tab2 as 32; each offset reads one entry, so the unparsable zz reads
        // 0 and ldrb at offset 3 of tab1 reads 9 from 0d9.
        long[] soll = {32, 7, 0, 5, 0, 0x10, 3, 9};
        for (int i = 0; i < soll.length; i++) assertEquals("r" + i, soll[i], r(i));
        // An offset past the table loads 0 and shows a message starting with ROM:.
        run("ldr r8,[r0,#400]");
        assertEquals(0, r(8));
        assertTrue(Bedienung.letzteMeldung(), Bedienung.letzteMeldung().startsWith("ROM:"));
    }
}
