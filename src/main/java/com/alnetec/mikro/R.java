package com.alnetec.mikro;

public final class R {
    public static final class array {
        public static final int hilfe = 0x7f070000;
        public static final int instructions = 0x7f070001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ausfahrtlinks = 0x7f020000;
        public static final int ausfahrtrechts = 0x7f020001;
        public static final int bahnbloecke = 0x7f020002;
        public static final int bogennordost = 0x7f020003;
        public static final int bogennordwest = 0x7f020004;
        public static final int bogenostsued = 0x7f020005;
        public static final int bogenwestsued = 0x7f020006;
        public static final int einfahrtbeidseitig = 0x7f020007;
        public static final int einfahrtlinks = 0x7f020008;
        public static final int einfahrtrechts = 0x7f020009;
        public static final int gerade = 0x7f02000a;
        public static final int horizontal = 0x7f02000b;
        public static final int ic_launcher = 0x7f02000c;
        public static final int lokomotive = 0x7f02000d;
        public static final int papanfang = 0x7f02000e;
        public static final int papanweisung = 0x7f02000f;
        public static final int papbogennordost = 0x7f020010;
        public static final int papbogennordwest = 0x7f020011;
        public static final int papbogenostsued = 0x7f020012;
        public static final int papbogenwestsued = 0x7f020013;
        public static final int papende = 0x7f020014;
        public static final int papgerade = 0x7f020015;
        public static final int paphorizontal = 0x7f020016;
        public static final int papnordostsued = 0x7f020017;
        public static final int papnordsuedwest = 0x7f020018;
        public static final int paprauteost = 0x7f020019;
        public static final int paprautewest = 0x7f02001a;
        public static final int papup = 0x7f02001b;
        public static final int siebenseg0 = 0x7f02001c;
        public static final int siebenseg1 = 0x7f02001d;
        public static final int siebenseg2 = 0x7f02001e;
        public static final int siebenseg3 = 0x7f02001f;
        public static final int siebenseg4 = 0x7f020020;
        public static final int siebenseg5 = 0x7f020021;
        public static final int siebenseg6 = 0x7f020022;
        public static final int siebenseg7 = 0x7f020023;
        public static final int siebenseg8 = 0x7f020024;
        public static final int siebenseg9 = 0x7f020025;
        public static final int siebensega = 0x7f020026;
        public static final int siebensegaus = 0x7f020027;
        public static final int siebensegb = 0x7f020028;
        public static final int siebensegc = 0x7f020029;
        public static final int siebensegd = 0x7f02002a;
        public static final int siebensege = 0x7f02002b;
        public static final int siebensegf = 0x7f02002c;
        public static final int sketch156 = 0x7f02002d;
        public static final int vorlage = 0x7f02002e;
        public static final int xxxxblockdiagrammexti = 0x7f02002f;
        public static final int zeisenbahn = 0x7f020030;
        public static final int zzmicron = 0x7f020031;
        public static final int zzzblockdiagramm = 0x7f020032;
        public static final int zzztimer6 = 0x7f020033;
    }
    public static final class id {
        public static final int Container = 0x7f0a0022;
        public static final int DateiLaden = 0x7f0a0037;
        public static final int Interruptquelle = 0x7f0a000e;
        public static final int aufgabeTextView = 0x7f0a001d;
        public static final int aufgabenhilfeTextView1Hilfetext = 0x7f0a0001;
        public static final int aufgabenhilfeTextView1Titel = 0x7f0a0000;
        public static final int befehlseingabe = 0x7f0a001f;
        public static final int beispielmenueRadioButton0 = 0x7f0a0003;
        public static final int beispielmenueRadioButton1 = 0x7f0a0004;
        public static final int beispielmenueRadioButton11 = 0x7f0a0005;
        public static final int beispielmenueRadioButton2 = 0x7f0a0006;
        public static final int beispielmenueRadioButton3 = 0x7f0a0007;
        public static final int beispielmenueRadioButton4 = 0x7f0a0008;
        public static final int beispielmenueRadioButton44 = 0x7f0a0009;
        public static final int beispielmenueRadioButton45 = 0x7f0a000a;
        public static final int beispielmenueRadioGroup1 = 0x7f0a0002;
        public static final int blockdiagrammImageView1 = 0x7f0a000b;
        public static final int blockdiagrammTextView1 = 0x7f0a000c;
        public static final int checkboxen = 0x7f0a0024;
        public static final int hilfeTableLayout1 = 0x7f0a000d;
        public static final int imageView = 0x7f0a002e;
        public static final int interruptCheckBoxEA = 0x7f0a0012;
        public static final int interruptCheckBoxFallend = 0x7f0a0010;
        public static final int interruptCheckBoxSteigend = 0x7f0a000f;
        public static final int interruptEditText1ISR = 0x7f0a0011;
        public static final int interruptTextView1 = 0x7f0a0013;
        public static final int interrupterklaerungTextView1 = 0x7f0a0014;
        public static final int interrupterklaerungTextView2 = 0x7f0a0015;
        public static final int interrupterklaerungTextView3 = 0x7f0a0016;
        public static final int introButton1 = 0x7f0a0017;
        public static final int levelauswahlLinearLayout1Microns = 0x7f0a001b;
        public static final int levelauswahlNumberPicker1 = 0x7f0a0018;
        public static final int levelauswahlTextView1Geschafft = 0x7f0a0019;
        public static final int levelauswahlTextView1Guthaben = 0x7f0a001a;
        public static final int mainAbsolutLayout = 0x7f0a0026;
        public static final int mainMenuAbout = 0x7f0a0031;
        public static final int mainMenuBeispiele = 0x7f0a003b;
        public static final int mainMenuErledigtRuecksetzen = 0x7f0a0039;
        public static final int mainMenuExit = 0x7f0a003d;
        public static final int mainMenuHilfe = 0x7f0a003a;
        public static final int mainMenuLaden = 0x7f0a0035;
        public static final int mainMenuLevelauswahl = 0x7f0a0032;
        public static final int mainMenuLoeschen = 0x7f0a0038;
        public static final int mainMenuPAP = 0x7f0a003c;
        public static final int mainMenuROM = 0x7f0a0033;
        public static final int mainMenuSichern = 0x7f0a0034;
        public static final int mainMenuSpeichern = 0x7f0a0036;
        public static final int pausevideoplayer = 0x7f0a0029;
        public static final int playvideoplayer = 0x7f0a0028;
        public static final int regs = 0x7f0a0023;
        public static final int romEditText1 = 0x7f0a002a;
        public static final int shopNumberPickerTeile = 0x7f0a002c;
        public static final int shopNumberPickerZeit = 0x7f0a002d;
        public static final int shopTextView1Guthaben = 0x7f0a002b;
        public static final int spinner = 0x7f0a001e;
        public static final int startstop = 0x7f0a0021;
        public static final int surfaceview = 0x7f0a0027;
        public static final int tafel = 0x7f0a0025;
        public static final int textView = 0x7f0a002f;
        public static final int timerTextView1 = 0x7f0a0030;
        public static final int titelTextView = 0x7f0a001c;
        public static final int uebertrage = 0x7f0a0020;
    }
    public static final class layout {
        public static final int aufgabenhilfe = 0x7f030000;
        public static final int beispielmenue = 0x7f030001;
        public static final int blockdiagramm = 0x7f030002;
        public static final int hilfe = 0x7f030003;
        public static final int interrupt = 0x7f030004;
        public static final int interrupterklaerung = 0x7f030005;
        public static final int intro = 0x7f030006;
        public static final int levelauswahl = 0x7f030007;
        public static final int main = 0x7f030008;
        public static final int playerlayout = 0x7f030009;
        public static final int rom = 0x7f03000a;
        public static final int shop = 0x7f03000b;
        public static final int spinner_layout = 0x7f03000c;
        public static final int timer = 0x7f03000d;
    }
    public static final class menu {
        public static final int main_menu = 0x7f090000;
    }
    public static final class raw {
        public static final int anleitung = 0x7f050000;
        public static final int beispiel0 = 0x7f050001;
        public static final int beispiel1 = 0x7f050002;
        public static final int beispiel2 = 0x7f050003;
        public static final int beispiel3 = 0x7f050004;
        public static final int beispiel4 = 0x7f050005;
        public static final int beispiel5 = 0x7f050006;
        public static final int beispiel6 = 0x7f050007;
        public static final int beispiel7 = 0x7f050008;
        public static final int l1000 = 0x7f050009;
        public static final int l1001 = 0x7f05000a;
        public static final int l11833 = 0x7f05000b;
        public static final int l118332 = 0x7f05000c;
        public static final int l121 = 0x7f05000d;
        public static final int l15 = 0x7f05000e;
        public static final int l178 = 0x7f05000f;
        public static final int l181 = 0x7f050010;
        public static final int l182 = 0x7f050011;
        public static final int l19 = 0x7f050012;
        public static final int l200 = 0x7f050013;
        public static final int l201 = 0x7f050014;
        public static final int l223 = 0x7f050015;
        public static final int l276 = 0x7f050016;
        public static final int l292 = 0x7f050017;
        public static final int l312 = 0x7f050018;
        public static final int l313 = 0x7f050019;
        public static final int l375 = 0x7f05001a;
        public static final int l421 = 0x7f05001b;
        public static final int l432 = 0x7f05001c;
        public static final int l449 = 0x7f05001d;
        public static final int l473 = 0x7f05001e;
        public static final int l5 = 0x7f05001f;
        public static final int l544 = 0x7f050020;
        public static final int l555 = 0x7f050021;
        public static final int l598 = 0x7f050022;
        public static final int l621 = 0x7f050023;
        public static final int l622 = 0x7f050024;
        public static final int l623 = 0x7f050025;
        public static final int l655 = 0x7f050026;
        public static final int l666 = 0x7f050027;
        public static final int l689 = 0x7f050028;
        public static final int l715 = 0x7f050029;
        public static final int l751 = 0x7f05002a;
        public static final int l776 = 0x7f05002b;
        public static final int l777 = 0x7f05002c;
        public static final int l865 = 0x7f05002d;
        public static final int l910 = 0x7f05002e;
        public static final int l957 = 0x7f05002f;
        public static final int levels = 0x7f050030;
    }
    public static final class string {
        public static final int P1_0 = 0x7f060002;
        public static final int P1_1 = 0x7f060003;
        public static final int P1_2 = 0x7f060004;
        public static final int P1_3 = 0x7f060005;
        public static final int P1_4 = 0x7f060006;
        public static final int P1_5 = 0x7f060007;
        public static final int P1_6 = 0x7f060008;
        public static final int P1_7 = 0x7f060009;
        public static final int P2_0 = 0x7f06000a;
        public static final int P2_1 = 0x7f06000b;
        public static final int P2_2 = 0x7f06000c;
        public static final int P2_3 = 0x7f06000d;
        public static final int P2_4 = 0x7f06000e;
        public static final int P2_5 = 0x7f06000f;
        public static final int P2_6 = 0x7f060010;
        public static final int P2_7 = 0x7f060011;
        public static final int P3_0 = 0x7f060012;
        public static final int P3_1 = 0x7f060013;
        public static final int P3_2 = 0x7f060014;
        public static final int P3_3 = 0x7f060015;
        public static final int P3_4 = 0x7f060016;
        public static final int P3_5 = 0x7f060017;
        public static final int P3_6 = 0x7f060018;
        public static final int P4_7 = 0x7f060019;
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060001;
    }
    public static final class style {
        public static final int AppTheme = 0x7f080000;
    }
    public static final class xml {
        public static final int my_paths = 0x7f040000;
    }
}
