/*
 * Runs a track-building editor and the screens around it (intro, level picker, shop, interrupt and
 * timer help, ROM editor, examples), each swapped in with setContentView. onCreate only shows the
 * intro; onCreate2 builds the editor, filling the shared list strecke and the AbsoluteLayout al
 * with Gleisstueck pieces and a Lok linked to a mikrocontroller. Saving flattens strecke plus the
 * ROM text into a list of Speicher objects (copyToSpeicher) and serializes it to a private file or
 * a chosen document; the loaders read such a list back and rebuild strecke with restoreStrecke.
 * layoutnr records the active screen and decides which menu items are shown, while a Timer steps
 * the Lok on the UI thread.
 */
package com.alnetec.mikro;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    /**
     * Is 0 right after the editor is built, so the Spinner's first selection callback places no
     * piece; SpinnerSelectionListener sets it to 1 after that call.
     */
    int anfang=0;
    LinearLayout[] regcontainer=new LinearLayout[12];
    TextView[] regbez = new TextView[11];
    /**
     * Holds the hilfe string array as alternating command and description entries; onCreate2
     * splits it into befehle and beschreibungen, and blockdiagrammWeiterClick lays it out as a
     * table.
     */
    String[] arr;
    String[] beschreibungen;
    String[] befehle;
    TextToSpeech tts;
    /**
     * The two request codes let onActivityResult tell an open-document result (load) from a
     * create-document result (save).
     */
    private static final int READ_REQUEST_CODE = 42;
    private static final int WRITE_REQUEST_CODE = 43;
    /**
     * Ordered list of placed pieces. Index 0 is the start piece, and the same instance is handed
     * to Steuerung, Lok and Gleisstueck.strecke, so it is cleared in place and never replaced. The
     * loaders keep its order equal to the order of the pieces among al's children.
     */
    public ArrayList<Gleisstueck> strecke=new ArrayList<Gleisstueck>();
    Gleisstueck imageView;
    /**
     * The piece that uebertrageClick writes the command text into; a new board sets it to the
     * start piece.
     */
    public Gleisstueck markiertesGleisstueck;
    /**
     * Snapshot used for saving and loading: one entry per piece in strecke order, then one extra
     * last entry whose opc holds the ROM text.
     */
    ArrayList<Speicher> speicheral=new ArrayList<Speicher>();
    Instruktion inst;
    int	anzIV=0;
    float yCoOrdinate;
    float xCoOrdinate;
    double[] xz=new double[2];
    double[] yz=new double[2];
    double skala=1;
    double skalaAlt=1;
    double xzakt,yzakt;
    int z=0;
    /**
     * Non-null only while the drive timer runs; startTimer and stopTimer always set or clear it
     * together with tt.
     */
    public Timer t=null;
    /**
     * Copied into Gleisstueck.groesse and Lok.groesse each time the board is built, cleared or
     * loaded; each drive tick moves the Lok by half of it, 25 / 2 = 12 in integer division.
     */
    public int elementgroesse=25;
    double a;
    int aidx,Farbe;
    double a0,a1,a2;
    float alwidth0;
    public AutoCompleteTextView befehlseingabe;
    public LinearLayout checkboxen;
    public LinearLayout register;
    Lok lok;
    mikrocontroller mc;
    /**
     * Built with this activity during field initialisation; its romstring is edited on the ROM
     * screen and stored as the last entry of speicheral.
     */
    public romklasse rom=new romklasse(this);
    TextView tv;
    long x;

    /**
     * Screen marker: 0 for the intro, 1 for the editor, 2 for the level picker and 3 for the timed
     * view started by shopZeitClick.
     */
    int layoutnr=0;

    /**
     * Opens the system dialog to create a document; the chosen Uri returns in onActivityResult
     * under WRITE_REQUEST_CODE, and only there is the track written with speichern(uri).
     */
    private void createFile(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }
    /**
     * Fires an intent to spin up the "file chooser" UI and select a file.
     */
    public void performFileSearch() {

        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // show all documents available via installed storage providers
        intent.setType("*/*");

        // The picked document returns in onActivityResult under READ_REQUEST_CODE and is read by
        // laden(uri).
        startActivityForResult(intent, READ_REQUEST_CODE);
    }
    /**
     * Only results with RESULT_OK and a non-null Intent are acted on; for a cancelled dialog uri
     * stays null, so the permission step below is skipped as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        Uri uri = null;
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK && resultData != null) {
            uri = resultData.getData();
            laden(uri);
        }
        if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK && resultData != null) {
            uri = resultData.getData();
            speichern(uri);
        }
        if (uri != null) {
            // Keeps only the read and write grant bits from the returned Intent, the bits
            // takePersistableUriPermission accepts, so access to the document is kept after the
            // activity is gone.
            final int takeFlags = resultData.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.alnetec.mikro", uri,takeFlags);
            resultData.setFlags(takeFlags);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);

        }

    }

    Steuerung dieSteuerung;
    /**
     * Stops the Lok and the drive timer before saving, so the snapshot is taken while nothing
     * moves; speichern returns at once if the editor was never opened.
     */
    @Override
    protected void onStop() {
        if (lok!=null)
            lok.anhalten();
        stopTimer();

        speichern();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    MenuInflater inflater;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Each of the nine items looked up here is visible exactly when layoutnr is 1, the editor;
     * items not looked up here keep the visibility given by the menu resource.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu){
        MenuItem item=aMenu.findItem(R.id.mainMenuROM);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuHilfe);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuLaden);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuLoeschen);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuSichern);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuSpeichern);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.DateiLaden);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuBeispiele);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        item=aMenu.findItem(R.id.mainMenuErledigtRuecksetzen);
        if (layoutnr!=1)
            item.setVisible(false);
        else
            item.setVisible(true);
        super.onPrepareOptionsMenu(aMenu);
        return true;
    }

    NumberPicker np;
    /**
     * Loads the level at the picker's current value and shows its title and task text; the done
     * mark and the micron icons are left as they were.
     */
    public void numberpickerClick(View v){
        int i = ((NumberPicker)v).getValue();
        XmlLader ladeClass=new XmlLader(this,i);
        Level dasLevel=ladeClass.gibLevel();
        TextView tv=(TextView)findViewById(R.id.titelTextView);
        tv.setText(dasLevel.aufgabenstellung.title);
        tv=(TextView)findViewById(R.id.aufgabeTextView);
        tv.setText(dasLevel.aufgabenstellung.todo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.mainMenuAbout:
                Toast.makeText(this,"Mustermanns Mikrocontroller-Eisenbahn V1.02 Alpha",Toast.LENGTH_SHORT).show();
                return true;
            // The current track is saved before the editor is replaced by the picker. The picker
            // runs from 0 to level count minus one and starts on level 0, whose data is shown
            // right away.
            case R.id.mainMenuLevelauswahl: {
                if (lok!=null)
                    lok.anhalten();
                speichern();
                setContentView(R.layout.levelauswahl);
                np=(NumberPicker)findViewById(R.id.levelauswahlNumberPicker1);
                XmlLader ladeClass=new XmlLader(this,0);
                int anz=ladeClass.gibLevelzahl();
                np.setMinValue(0);
                np.setMaxValue(anz-1);
                Level dasLevel=ladeClass.gibLevel();
                TextView tv=(TextView)findViewById(R.id.titelTextView);
                tv.setText(dasLevel.aufgabenstellung.title);
                tv=(TextView)findViewById(R.id.aufgabeTextView);
                tv.setText(dasLevel.aufgabenstellung.todo);
                tv.setOnClickListener(oclspeech);
                tv=(TextView)findViewById(R.id.levelauswahlTextView1Geschafft);
                Levelverwaltung lv=new Levelverwaltung(ma);
                Geschaftspeicher geschaefte=lv.laden();
                if (geschaefte.geschafteLevels.contains(dasLevel.aufgabenstellung.title))
                    tv.setText("bereits erledigt");
                else
                    tv.setText("");
                // microns
                LinearLayout mLL=(LinearLayout)findViewById(R.id.levelauswahlLinearLayout1Microns);
                mLL.removeAllViews();
                // An empty microns string gives no icons; otherwise it is parsed as a decimal
                // integer and one 50 by 50 icon is added per unit, so "3" gives three icons.
                anz=0;
                if (!(dasLevel.microns.equals("")))
                    anz=Integer.valueOf(dasLevel.microns).intValue();
                for (int j=0;j<anz;j++){
                    ImageView v1=new ImageView(ma);
                    v1.setImageResource(R.drawable.zzmicron);
                    mLL.addView(v1,50,50);
                }
                tv=(TextView)findViewById(R.id.levelauswahlTextView1Guthaben);
                tv.setText(Integer.toString(geschaefte.guthaben));
                np.setOnValueChangedListener(new LevelPickerListener());
                return true;
            }
            case R.id.mainMenuROM: {
                if (lok!=null)
                    lok.anhalten();
                // Only shows rom.romstring; edits reach rom when zurueckClickROM runs.
                setContentView(R.layout.rom);
                EditText et=(EditText)findViewById(R.id.romEditText1);
                et.setText(rom.romstring);
                return true;
            }
            case R.id.mainMenuSichern:
                speichern();
                return true;
            case R.id.mainMenuLaden:
                laden();
                return true;
            case R.id.mainMenuSpeichern:
                if (lok!=null)
                    lok.anhalten();
                // Only opens the create dialog; the data is written later, in onActivityResult.
                createFile("application/octet-stream","Bahnstrecke.obj");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {}
                return true;
            case R.id.DateiLaden:
                if (lok!=null)
                    lok.anhalten();
                // While the open dialog is pending, the current track is stored to the private
                // file; the chosen document is loaded afterwards in onActivityResult.
                performFileSearch();
                speichern();
                return true;
            case R.id.mainMenuLoeschen:
                // removeAllViews also removes the Lok, so after a new start piece is placed the
                // Lok is added back and the sizes are set again.
                al.removeAllViews();
                strecke.clear();
                erstesGleisstueck();
                Gleisstueck.groesse=elementgroesse;
                Lok.groesse=elementgroesse;
                al.addView(lok);
                return true;
            // Replaces the stored progress with a new Geschaftspeicher whose credit is 0.
            case R.id.mainMenuErledigtRuecksetzen: {
                Levelverwaltung lv=new Levelverwaltung(this);
                Geschaftspeicher geschaefte=new Geschaftspeicher();
                geschaefte.guthaben=0;
                lv.speichern(geschaefte);
                return true;
            }
            case R.id.mainMenuHilfe:
                lok.anhalten();
                erklaereInterrupt();
                return true;
            case R.id.mainMenuBeispiele:
                lok.anhalten();
                // beispieleClick ignores its View argument, so a new TextView is passed only to
                // satisfy the signature.
                beispieleClick(new TextView(this));
                return true;
            case R.id.mainMenuPAP:
                if (lok!=null)
                    lok.anhalten();
                // The track is saved before toPAP swaps the piece backgrounds.
                speichern();
                toPAP();
                return true;
            case R.id.mainMenuExit:
                if (lok!=null)
                    lok.anhalten();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Listener for the picker opened from the menu. It reads the picker directly instead of
     * newVal, refreshes title, task, done mark and micron icons, and leaves levelwahl unchanged.
     */
    class LevelPickerListener implements NumberPicker.OnValueChangeListener{
        public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            int i = np.getValue();
            XmlLader ladeClass=new XmlLader(ma,i);
            Level dasLevel=ladeClass.gibLevel();
            TextView tv=(TextView)findViewById(R.id.titelTextView);
            tv.setText(dasLevel.aufgabenstellung.title);
            tv=(TextView)findViewById(R.id.aufgabeTextView);
            tv.setText(dasLevel.aufgabenstellung.todo);
            tv.setOnClickListener(oclspeech);
            tv=(TextView)findViewById(R.id.levelauswahlTextView1Geschafft);
            Levelverwaltung lv=new Levelverwaltung(ma);
            Geschaftspeicher geschaeft=lv.laden();
            if (geschaeft.geschafteLevels.contains(dasLevel.aufgabenstellung.title))
                tv.setText("bereits erledigt");
            else
                tv.setText("");
            // microns
            LinearLayout mLL=(LinearLayout)findViewById(R.id.levelauswahlLinearLayout1Microns);
            mLL.removeAllViews();
            int anz;
            if (dasLevel.microns.equals(""))
                anz=0;
            else
                anz=Integer.valueOf(dasLevel.microns).intValue();
            for (int j=0;j<anz;j++){
                ImageView v1=new ImageView(ma);
                v1.setImageResource(R.drawable.zzmicron);
                mLL.addView(v1,50,50);
            }
        }
    }
    /**
     * Listener for the picker opened by spielenClick; besides refreshing the display it stores the
     * picked index in levelwahl, so the next spielenClick opens the picker at that level.
     */
    class LevelChangeListener implements NumberPicker.OnValueChangeListener{
        public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            int i = np.getValue();
            levelwahl=i;
            XmlLader ladeClass=new XmlLader(ma,i);
            Level dasLevel=ladeClass.gibLevel();
            TextView tv=(TextView)findViewById(R.id.titelTextView);
            tv.setText(dasLevel.aufgabenstellung.title);
            tv=(TextView)findViewById(R.id.aufgabeTextView);
            tv.setText(dasLevel.aufgabenstellung.todo);
            tv=(TextView)findViewById(R.id.levelauswahlTextView1Geschafft);
            Levelverwaltung lv=new Levelverwaltung(ma);
            Geschaftspeicher geschaeft=lv.laden();
            if (geschaeft.geschafteLevels.contains(dasLevel.aufgabenstellung.title))
                tv.setText("bereits erledigt");
            else
                tv.setText("");
            // Anzeige Anzahl microns
            LinearLayout mLL=(LinearLayout)findViewById(R.id.levelauswahlLinearLayout1Microns);
            mLL.removeAllViews();
            int anz;
            if ((dasLevel.microns.equals("")))
                anz=0;
            else
                anz=Integer.valueOf(dasLevel.microns).intValue();
            for (int j=0;j<anz;j++){
                ImageView v1=new ImageView(ma);
                v1.setImageResource(R.drawable.zzmicron);
                mLL.addView(v1,50,50);
            }
        }
    }


    /**
     * First page of the interrupt help; each of its three text views reads its own text aloud when
     * tapped.
     */
    public void erklaereInterrupt(){
        setContentView(R.layout.interrupterklaerung);
        TextView tv=(TextView)findViewById(R.id.interrupterklaerungTextView1);
        tv.setOnClickListener(oclspeech);
        tv=(TextView)findViewById(R.id.interrupterklaerungTextView2);
        tv.setOnClickListener(oclspeech);
        tv=(TextView)findViewById(R.id.interrupterklaerungTextView3);
        tv.setOnClickListener(oclspeech);
    }
    /**
     * Timer help page, reached from the interrupt designer; its text view is speakable too.
     */
    public void erklaereTimer(){
        setContentView(R.layout.timer);
        TextView tv=(TextView)findViewById(R.id.timerTextView1);
        tv.setOnClickListener(oclspeech);
    }

    public void interrupterklaerungzurueckClick(View v){
        onCreate2();
    }

    /**
     * Suggestions for the interrupt source: entry i ends in the number i, for example "PA10" at
     * index 10, and ermittleInterruptInitialisierung takes everything after the first two
     * characters as that number.
     */
    String[] intports={"PB0","PA1","PA2","PB3","PB4","PA5","PA6","PA7","PA8","PA9","PA10","PA11","PA12","PC13","PA14","PA15"};
    AutoCompleteTextView intport;
    public void interrupterklaerungweiterClick(View v){
        setContentView(R.layout.interrupt);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,intports);
// Instantiate the AutoCompleteTextView and set the threshold for it
        intport  =  (AutoCompleteTextView)  findViewById(R.id.Interruptquelle);

        // With a threshold of 1, suggestions appear after the first typed character.
        intport.setThreshold(1);
// Attaching an adapter to the view
        intport.setAdapter(arrayAdapter);

    }

    public void InterruptDesignerWeiterClick(View v){
        erklaereTimer();
    }

    public void interruptDesignerZurueckClick(View v){
        erklaereInterrupt();
    }
    /**
     * Turns the designer form into init lines and shows them. Example: source "PA5", routine
     * "isr5", falling checked, rising not, EA checked gives "setIsr isr5,ex5Vector", "setb FTSR5",
     * "clr RTSR5", "setb EX5", "setb EA", joined by CRLF with no line end after the last line.
     */
    public void ermittleInterruptInitialisierung(View v) {
        //Interruptquelle
        //Interruptvektor
        // Polaritaet steigend / fallend
        // setISR <Adresse>,EX<Zahl>Vector
        //RTSR<Zahl>
        //setb EX<Zahl>
        //setb EA
        String z="0";
        // "PA5" yields "5". Text shorter than two characters throws, and z stays "0". Text of
        // exactly two characters yields an empty number.
        try {
            z = intport.getText().toString().substring(2);
        }catch (Exception e){};
        EditText et=(EditText)findViewById(R.id.interruptEditText1ISR);
        String zeilen="setIsr "+et.getText().toString()+",ex"+z+"Vector\r\n";
        CheckBox cb=(CheckBox)findViewById(R.id.interruptCheckBoxFallend);
        if (cb.isChecked())
            zeilen+="setb ";
        else
            zeilen+="clr ";
        zeilen+="FTSR"+z+"\r\n";


        cb=(CheckBox)findViewById(R.id.interruptCheckBoxSteigend);
        if (cb.isChecked())
            zeilen+="setb ";
        else
            zeilen+="clr ";
        zeilen+="RTSR"+z+"\r\n";

        zeilen+="setb EX"+z+"\r\n";
        cb=(CheckBox)findViewById(R.id.interruptCheckBoxEA);
        // The EA line is appended only when that box is checked; the other three lines are always
        // present, with setb or clr chosen by their boxes.
        if (cb.isChecked())
            zeilen+="setb EA";

        TextView tv=(TextView)findViewById(R.id.interruptTextView1);
        tv.setText(zeilen);
    }


    /**
     * Builds the command help table from arr, one row per command and description pair, and makes
     * each cell speakable. With an odd array length, the last row's second cell stays empty. arr
     * is set by onCreate2; any exception here is shown through Meldung instead of being thrown.
     */
    public void blockdiagrammWeiterClick(View v){
        setContentView(R.layout.hilfe);
        TableLayout tl=(TableLayout)findViewById(R.id.hilfeTableLayout1);
            try{
        for (int i=0;i<arr.length;i=i+2){
            TableRow tr=new TableRow(this);
            tr.setPadding(2,2,2,2);
            tr.setBackgroundColor(Color.BLUE);
            tr.setDividerPadding(2);
            TextView tv=new TextView(this);
            tv.setText(arr[i]);
            tv.setPadding(2,2,2,2);
            tv.setBackgroundColor(Color.WHITE);
            tv.setOnClickListener(oclspeech);
            tl.addView(tr);
            tr.addView(tv);
            LinearLayout llLinie=new LinearLayout(this);
            llLinie.setBackgroundColor(Color.BLUE);
            TextView tvc=new TextView(this);
            if (i<arr.length-1)
                tvc.setText(arr[i+1]);
            tvc.setPadding(2,2,2,2);
            tvc.setBackgroundColor(Color.WHITE);
            tvc.setOnClickListener(oclspeech);
            tr.addView(tvc);
            tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT));
        };}catch (Exception e){
                new Meldung(this,e.toString());
            }
    }



    /**
     * tafel is the fixed outer board that receives touches; al is the inner layout that holds the
     * pieces and the Lok and is moved and scaled by gestures.
     */
    AbsoluteLayout tafel;
    AbsoluteLayout al;


    /**
     * Listeners are created once per activity and reused by every layout. ma aliases this for
     * inner classes and helpers. beispielnr of -1 means no example is to be loaded.
     */
    public MainActivity() {
        oclspeech = new SpeechClickListener();
        zoomListener=new TouchZoomListener();
        anzahlgewaehlteLoesungssegmente=0;
        beispielnr=-1;
        i=0;
        tt=null;
        ma=this;
    }

    /**
     * Layout width and height of al; setScaleX and setScaleY do not change these values.
     */
    public int gibALBreite(){ return al.getWidth();}
    public int gibALHoehe(){ return al.getHeight();}


    /**
     * Fits the view to the track. strecke must not be empty, because piece 0 seeds the bounding
     * box. The scale comes from the vertical extent as an int, 50000 / extent^2.01, capped at 6,
     * or 3 for a flat track. For an extent of 100, 100^2.01 is about 10472, so the scale is 4.
     */
    public void zentrieren(){
        Gleisstueck gl0=strecke.get(0);
        float minx=gl0.getX();
        float maxx=gl0.getX();
        float miny=gl0.getY();
        float maxy=gl0.getY();
        Gleisstueck gl;
        for (int i=0;i<strecke.size();i++){
            gl=strecke.get(i);
            if (gl.getX()<minx) minx=gl.getX();
            if (gl.getX()>maxx) maxx=gl.getX();
            if (gl.getY()<miny) miny=gl.getY();
            if (gl.getY()>maxy) maxy=gl.getY();
        }
        if (maxy>miny)
            Gleisstueck.skala=(int)(50000/Math.pow((maxy-miny),2.01));
        else
            Gleisstueck.skala=3;

        if (Gleisstueck.skala>6) Gleisstueck.skala=6;


        float x=(maxx+minx)/2;
        float y=(maxy+miny)/2;
        // Offsets al so the centre of the pieces moves to a point that depends on the scale. With
        // scale 4 and centre (300, 100), x = 250 - 100 - 300 = -150 and y = 150 + 1000 - 100 =
        // 1050.
        x=250-25*(float)Gleisstueck.skala-x;
        y=150+250*(float)Gleisstueck.skala-y;

        al.setX(x);
        al.setY(y);
        al.setScaleX((float)Gleisstueck.skala);
        al.setScaleY((float)Gleisstueck.skala);

    }

    /**
     * Finds the point in al's own coordinates that lies under tafel's top-left corner: the window
     * offset of al from tafel, divided by the scale and negated. If al sits 200 px left and 100 px
     * above tafel at scale 2, the result is (100, 50).
     */
    public int[] gibEinfuegeposition(){
        double s=Gleisstueck.skala;

        int[] trackLayoutPos=new int[2];
        int[] tafelPos=new int[2];
        al.getLocationInWindow(trackLayoutPos);
        tafel.getLocationInWindow(tafelPos);
        trackLayoutPos[0]=trackLayoutPos[0]-tafelPos[0];
        trackLayoutPos[1]=trackLayoutPos[1]-tafelPos[1];
        trackLayoutPos[0]=-(int)(trackLayoutPos[0]/s);
        trackLayoutPos[1]=-(int)(trackLayoutPos[1]/s);
        return trackLayoutPos;
    }

    Boolean finger1;
    Boolean finger2;
    /**
     * Last positions of the two fingers; atouch[0] is the previous vertical distance between them
     * and atouch[1] the current one.
     */
    float[] xtouch=new float[2];
    float[] ytouch=new float[2];
    float[] atouch=new float[2];
    float dxtouch;
    float dytouch;
    float ys;
    float ysalt;
    /**
     * Speed value changed by one-finger swipes; it never drops below 1 and never rises above 55,
     * the largest value reachable from just under 50 times 1.1.
     */
    public float vs=10;
    /**
     * -1 means no level is chosen, as in free programming from the intro.
     */
    public int levelwahl=-1;

    /// der touchlistener
    class TouchZoomListener implements View.OnTouchListener{
        public boolean onTouch(View v, MotionEvent me){
            int anzahlfinger=me.getPointerCount();
            int aktion=me.getActionMasked();


            switch (aktion)
            {
                // The empty ACTION_DOWN block has no break, so it falls through to the
                // pointer-down setup, and the first and second finger share that code.
                case MotionEvent.ACTION_DOWN: { }
                case MotionEvent.ACTION_POINTER_DOWN:{
                    if (anzahlfinger==2){
                        // Position beider Finger merken
                        for (int i=0;i<2;i++) {
                            xtouch[i] = me.getX(i);
                            ytouch[i] = me.getY(i);
                        }
                        atouch[0]=Math.abs(ytouch[0]-ytouch[1]);
                    }
                    else if (anzahlfinger==1){

                        ysalt=me.getY(0);
                        ys=ysalt;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (anzahlfinger==2){
                        // The vertical midpoint shift and the mean horizontal shift are subtracted
                        // from al's position, so al follows the fingers: a midpoint moving 10 px
                        // down gives dytouch = -10 and moves al down 10 px.
                        float midy0=(ytouch[0]+ytouch[1])/2;
                        float midy=(me.getY(0)+me.getY(1))/2;

                        dytouch=-midy+midy0;
                        dxtouch=((xtouch[0]-me.getX(0))+(xtouch[1]-me.getX(1)))/2;
                        //Ziehen mit zwei Fingern
                        for (int i=0;i<2;i++) {
                            xtouch[i] = me.getX(i);
                            ytouch[i] = me.getY(i);
                        }
                        atouch[1]=Math.abs(ytouch[0]-ytouch[1]);
                        // The scale is multiplied by the ratio of the new to the old vertical
                        // finger distance. While the fingers are on one height it stays.
                        float faktor=(atouch[0]>0&&atouch[1]>0)?atouch[1]/atouch[0]:1;
                        Gleisstueck.skala= Gleisstueck.skala*faktor;
                        al.setScaleX((float)Gleisstueck.skala);
                        al.setScaleY((float)Gleisstueck.skala);
                        al.setX(al.getX()-dxtouch);
                        al.setY(al.getY()-dytouch);
                        // After the pan, al's x and y are also multiplied by faktor, so its offset
                        // grows and shrinks with the zoom: with faktor 1.2, x = 50 becomes 60 and
                        // a scale of 2 becomes 2.4.
                        float y=al.getY()*faktor;
                        float x=al.getX()*faktor;
                        al.setY(y);
                        al.setX(x);
                        // The current distance becomes the reference, so each move event scales
                        // relative to the previous one and the factors multiply up.
                        atouch[0]=atouch[1];
                    }
                    else if (anzahlfinger==1) {
                        // Wischen mit einem Finger aendert die Geschwindigkeit vs
                        ys = me.getY(0);
                        // Moving up raises vs by 10 percent per event while it is below 50, so 10
                        // becomes 11, then 12.1; moving down lowers it by 5 percent with a floor
                        // of 1; no vertical change leaves it as is.
                        if (ys < ysalt) {
                            if (vs < 50)
                                vs = vs * 1.1f;
                        } else if (ys > ysalt) {
                            if (vs > 1) {
                                vs = vs * 0.95f;
                                if (vs < 1)
                                    vs = 1;
                            }
                        }
                        ysalt=ys;
                    }
                    break;}


                case MotionEvent.ACTION_UP:		{
                    break;
                }
            }
            return true;
        }

    }


    /**
     * Builds the main editing screen from scratch, with a new Steuerung, Instruktion,
     * mikrocontroller and Lok, and a fresh start piece. strecke is cleared first, so it holds
     * only the pieces of the new board.
     */
    protected void onCreate2() {

        // Steuerung gets the strecke instance before it is cleared, so later changes to that list
        // are visible to it; inst is built before any piece, since every Gleisstueck takes it.
        dieSteuerung= new Steuerung(strecke,this);

        inst=new Instruktion(this);
        setContentView(R.layout.main);
        anfang=0;

        spin=(Spinner)findViewById(R.id.spinner);

        spin.setOnItemSelectedListener(new SpinnerSelectionListener());

        // Spinner position equals the piece type passed to new Gleisstueck in plaziereclick1;
        // images and kuerzel both have ten entries in matching order.
        CustomAdapter cs=new CustomAdapter(getApplicationContext(),images,kuerzel);

        spin.setAdapter(cs);
        arr=this.getResources().getStringArray(R.array.hilfe);

        // Even entries of arr become commands and odd entries become descriptions; for a length of
        // 6, befehle gets arr[0], arr[2], arr[4]. With an odd length, the last entry is dropped.
        befehle=new String[arr.length/2];
        beschreibungen=new String[arr.length/2];
        for (int p=0;p<arr.length/2;p++){
            befehle[p]=arr[2*p];
            beschreibungen[p]=arr[2*p+1];
        }
        ArrayAdapter<String> befehleSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,befehle);
        befehlseingabe=(AutoCompleteTextView)findViewById(R.id.befehlseingabe);
        befehlseingabe.setThreshold(1);
// Attaching an adapter to the view
        befehlseingabe.setAdapter(befehleSpinnerAdapter);
        // Picking a suggestion shows the description of that command.
        befehlseingabe.setOnItemClickListener(new CommandItemClickListener());

        al = (AbsoluteLayout) findViewById(R.id.mainAbsolutLayout);



        tafel = (AbsoluteLayout) findViewById(R.id.tafel);
        // Gestures go to tafel, not to al, so they work anywhere on the board and the touch area
        // does not move with al.
        tafel.setOnTouchListener(zoomListener);


        befehlseingabe=(AutoCompleteTextView)findViewById(R.id.befehlseingabe);
        checkboxen = (LinearLayout) findViewById(R.id.checkboxen);

        register=(LinearLayout) findViewById(R.id.regs);

        mc=new mikrocontroller(this);
        // The static size and list are set before the Lok and the start piece are built.
        Gleisstueck.strecke=strecke;
        Gleisstueck.groesse=elementgroesse;
        Lok.groesse=elementgroesse;
        lok=new Lok(this,strecke);
        lok.setMC(mc);
        // The Lok becomes al's first child. strecke.clear() then drops the pieces of the previous
        // board, whose views were replaced by setContentView.
        al.addView(lok);
        al.setScaleX(1);
        Gleisstueck.skala=1;
        al.setBackgroundColor(Color.YELLOW);
        strecke.clear();
        erstesGleisstueck();


        if (beispielnr>-1){
            {
                // removeAllViews also removes the Lok and the start piece; ladenbeispiel adds the
                // Lok back after the saved pieces.
                al.removeAllViews();

                String ressname="beispiel"+Integer.toString(beispielnr);
                // getIdentifier returns 0 when there is no raw resource named "beispiel" plus the
                // number; opening it then throws inside ladenbeispiel, which reports through
                // Meldung.
                int dieressourceid = getResources().getIdentifier( ressname, "raw", getPackageName());
                ladenbeispiel(dieressourceid);

            }}

        // Runs after the board exists, so bought solution pieces are added to the new strecke.
        loesungErgaenzen();
    } // ende oncreate2


    int[] images={R.drawable.ausfahrtlinks,R.drawable.ausfahrtrechts,R.drawable.bogennordost,R.drawable.bogennordwest,R.drawable.bogenostsued,R.drawable.bogenwestsued,R.drawable.einfahrtlinks,R.drawable.einfahrtrechts,R.drawable.gerade,R.drawable.horizontal};
    /**
     * Short codes shown in the Spinner; index 8, "G", pairs with the gerade image.
     */
    String[] kuerzel={"WL","WR","BNO","BNW","BOS","BWS","EL","ER","G","H"};
    Spinner spin;

    public View.OnClickListener oclspeech;
    /**
     * Reads the tapped TextView's text aloud with QUEUE_FLUSH, cutting off anything still being
     * spoken; tts is created in onCreate, and a speak error is only logged.
     */
    class SpeechClickListener implements View.OnClickListener{
        public void onClick(View view){
            String toSpeak = ((TextView) view).getText().toString();

            Log.i("TTS", "button clicked: " + toSpeak);

            int speechStatus = tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
            if (speechStatus == TextToSpeech.ERROR) {
                Log.e("TTS", "Error in converting Text to Speech!");
            }
        }
    }
    View.OnTouchListener zoomListener;
    int anzahlgewaehlteLoesungssegmente;

    /**
     * Each selection after the first places a new piece of the selected type.
     */
    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // beim ersten Aufruf nach dem Aufbau nichts plazieren
            if (anfang!=0) {
                plaziereclick1(null);
            }
            anfang=1;

        }
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Looks up the picked text by exact match in befehle; if a command occurs more than once, one
     * message is shown per match.
     */
    class CommandItemClickListener implements android.widget.AdapterView.OnItemClickListener{
        public void onItemClick(AdapterView<?> adapterView,View view,int i,long l){
            TextView tv=(TextView)view;
            for (int idx=0;idx<befehle.length;idx++)
                if (tv.getText().toString().equals(befehle[idx]))
                    new Meldung(ma,beschreibungen[idx]);

        }
    }
    volatile MainActivity ma;
    public TimerTask tt;
    /**
     * The timer thread posts each tick to the UI thread, because views may only be changed there;
     * each tick calls lok.fahre2 with half the element size.
     */
    class SpeedTimerTask extends TimerTask{

        @Override
        public void run() {
            runOnUiThread(new SpeedRunnable());
        }
        class SpeedRunnable implements Runnable{
            @Override
            public void run(){
                lok.fahre2(elementgroesse/2);
            }
        }
    }

    int i;
    /**
     * Schedules the task with no delay and a 1 ms period; while a timer exists, further calls do
     * nothing.
     */
    public void startTimer(){
        if (t==null&&tt==null){
            t = new Timer();
            tt=new SpeedTimerTask();
            t.schedule(tt, 0, 1);
        }
    }

    /**
     * Cancels both and clears the references so startTimer can start again; with no timer running
     * it does nothing.
     */
    public void stopTimer(){
        if (t!=null){
            t.cancel();
            t=null;
            tt.cancel();
            tt=null;
        }
    }
    /**
     * Creates the start piece (type 1000) at (300, 100) with the text "mainasm:", marks it, and
     * appends it to al and to strecke, where it becomes index 0 on an empty list.
     */
    private void erstesGleisstueck(){
        Gleisstueck startstueck=new Gleisstueck(this,1000, inst,0);
        markiertesGleisstueck=startstueck;
        startstueck.setX(300);
        startstueck.setY(100);
        startstueck.setText("");
        startstueck.setSteuerung(dieSteuerung);
        al.addView(startstueck);

        startstueck.requestFocus();
        startstueck.setEnabled(true);
        startstueck.setText("mainasm:");
        strecke.add(startstueck);
    }

    /**
     * Removal is posted to the UI thread so it can be requested from other threads; only the view
     * is removed here, and strecke is not touched.
     */
    public void entferne(Gleisstueck gl){
        class RemoveTrackRunnable implements Runnable{
            Gleisstueck gleisstueck;
            public RemoveTrackRunnable(Gleisstueck g){
                gleisstueck=g;
            }
            public void run(){
                al.removeView(gleisstueck);
            }
        }
        this.runOnUiThread(new RemoveTrackRunnable(gl));
    }

    int	beispielnr;
    @Override
    public void onBackPressed(){
        setContentView(R.layout.intro);

        beispielnr=-1;
        layoutnr=0;
    }
    /**
     * Copies the command input into the marked piece.
     */
    public void uebertrageClick(View v){
        markiertesGleisstueck.setText(befehlseingabe.getText());
    }

    /**
     * Appends a piece of the Spinner's type to strecke and to al in the same order, then moves it
     * under tafel's top-left corner. Each coordinate is applied only when positive; otherwise it
     * keeps the position it was created with.
     */
    public void plaziereclick1(View v){
        int	dengeklickt=spin.getSelectedItemPosition();
        Gleisstueck dergewaehlte=new Gleisstueck(this,dengeklickt,inst,0);

        strecke.add(dergewaehlte);
        al.addView(dergewaehlte);
        dergewaehlte.setSteuerung(dieSteuerung);
        int[] p=gibEinfuegeposition();
        if (p[0] > 0) {
            dergewaehlte.setX(p[0]);
        }
        if (p[1] > 0){
            dergewaehlte.setY(p[1]);
        }

    }

    /**
     * Applies the edited ROM text and converts it with stringToArrays, then takes a snapshot and
     * saves before zurueckClick rebuilds a fresh board.
     */
    public void zurueckClickROM(View v)
    {
        EditText et=(EditText)findViewById(R.id.romEditText1);
        rom.romstring=et.getText().toString();
        rom.stringToArrays();
        copyToSpeicher();
        speichern();
        zurueckClick(v);
    }

    public void zurueckClick(View v)
    {
        onCreate2();
    }


    /**
     * Toggles driving. If the Lok reports it is done, it is started, the button shows "X" and the
     * controller levels are reset; otherwise the Lok is stopped. fertigMelden later sets the label
     * back to ">".
     */
    public void fahreclick(View v){

        if (lok.fertig){
            lok.startfahre();
            Button b=(Button)v;
            b.setText("X");
            mc.initlevels1();
            mc.resetUplevel();
        }
        else{
            lok.anhalten();
            if(i>0){
                stopTimer();
                i=0;
            }
        }
    }

    /**
     * The start/stop button exists only in the editor layout, so findViewById can return null
     * while another screen is shown.
     */
    public void	fertigMelden(){
        Button b=(Button)findViewById(R.id.startstop);
        if (b!=null){
            b.setText(">");
        }
    }
    public void stopClick(View v){
        lok.anhalten();
    }


    public void setP1(int value) {
        for (int j = 0; j < 8; j++, value = value / 2) {
        }
    }

    public void setP2(int value) {
        for (int j = 0; j < 8; j++, value = value / 2) {
        }
    }

    public void setP3(int value) {
        for (int j = 0; j < 8; j++, value = value / 2) {
        }
    }

    public void setBitP1(int b,boolean n) {
    }
    public void setBitP2(int b,boolean n) {
    }
    public void setBitP3(int b,boolean n) {
    }

    public int readP(int p){
        for (int i=7;i>=0;i--){
        }
        return 0;
    }

    class CyRunnable implements Runnable{
        @Override
        public void run(){
        }
    };

    public void setCy(int n){
        runOnUiThread( new CyRunnable());
    }



    public int readCy(){
        int n=0;
        return n;
    }
    public int readBitP1(int n) {
        int i=0;
        return i;
    }
    public int readBitP2(int n) {
        int i=0;
        return i;
    }
    public int readBitP3(int n) {
        int i=0;
        return i;
    }

    String s;
    class RegRunnable implements Runnable{

        @Override
        public void run(){
        }
    };


    public void setReg(int n,int v){
        if (n<10)
            s=String.format("%2X",new Integer(v));
        else
            s=String.format("%4X",new Integer(v));
        try{
            runOnUiThread( new RegRunnable());
            Thread.sleep(100);

        }catch(Exception e){
            new Meldung(this,e.toString());
        }
        return;
    }

    public int getRegs(int n) {
        int val=-1;
        String s=" ".trim();
        try {
            val = Integer.parseInt(s,16);
        }catch (NumberFormatException e){
        }
        return val;		 // Dummywert
    }

    /**
     * Rebuilds speicheral: for each piece in strecke order, its position, background id, four
     * EinAus values and text; then the ROM text as the last entry. Three pieces give four entries,
     * and restoreStrecke relies on the ROM entry being last.
     */
    public void copyToSpeicher(){
        speicheral.clear();

        for (int i=0;i<strecke.size();i++){
            Speicher sp=new Speicher();
            sp.x=strecke.get(i).getX();
            sp.y=strecke.get(i).getY();
            sp.background=strecke.get(i).getBackgroundID();
            for (int j=0;j<4;j++)
                sp.EinAus[j]=strecke.get(i).getEinAus()[j];
            sp.opc=strecke.get(i).getText().toString();
            speicheral.add(sp);
        }
        Speicher romSpeicher=new Speicher();

        romSpeicher.opc=rom.romstring;
        speicheral.add(romSpeicher);
    }
    // TextToSpeech functions

    class TtsInitListener implements TextToSpeech.OnInitListener{
        public void onInit(int status){
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.GERMANY);
                if (result == TextToSpeech.LANG_MISSING_DATA|| result == TextToSpeech.LANG_NOT_SUPPORTED){
                    Log.e("TTS", "The Language is not supported!");
                } else {
                    Log.i("TTS", "Language Supported.");
                }
                Log.i("TTS", "Initialization success.");
            } else {
                Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * After its delay, loads the saved track on the UI thread, switches layoutnr to 1 and cancels
     * its own timer, so the 1000 ms period never gives a second run.
     */
    class LoadTimerTask extends TimerTask{
        Timer ladeTimer;
        LoadTimerTask(Timer ti){
            ladeTimer=ti;
        }
        @Override
        public void run() {
            runOnUiThread(new LoadRunnable());
        }
        class LoadRunnable implements Runnable{
            @Override
            public void run(){
                laden();
                layoutnr=1;
                ladeTimer.cancel();
            }
        }
    }

    /**
     * Shows only the intro; the editor is built later by onCreate2 from the intro, shop or example
     * buttons. tts is created here for every speech listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ADRTLogCatReader.onContext(this, "com.aide.ui");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);
        beispielnr=-1;
        layoutnr=0;

        tts = new TextToSpeech(getApplicationContext(), new TtsInitListener());
    }

    /** Called when the activity is about to be destroyed. */
    @Override
    public void onDestroy()
    {
        // Stops and shuts down the speech engine so its resources are released with the activity.
        super.onDestroy();
        if (tts!=null)
        {
            tts.stop();
            tts.shutdown();
        }

    }


    /**
     * Opens the shop. The time picker goes up to the credit; the parts picker goes up to the
     * smaller of 70 percent of the sample solution's labelled pieces, rounded down, and the
     * credit. With 20 labelled pieces and a credit of 10, that is min(14, 10) = 10.
     */
    public void levelauswahlweiterClick(View v){
        levelwahl=((NumberPicker)findViewById(R.id.levelauswahlNumberPicker1)).getValue();
        anzahlgewaehlteLoesungssegmente=0;
        setContentView(R.layout.shop);
        Levelverwaltung lv=new Levelverwaltung(ma);
        Geschaftspeicher geschaefte=lv.laden();
        NumberPicker np=(NumberPicker)findViewById(R.id.shopNumberPickerTeile);
        NumberPicker np2=(NumberPicker)findViewById(R.id.shopNumberPickerZeit);
        np2.setMaxValue(geschaefte.guthaben);
        TextView tv=(TextView)findViewById(R.id.shopTextView1Guthaben);
        tv.setText("Ihr Guthaben beträgt: "+Integer.toString(geschaefte.guthaben)+" Microns");
        Musterloesung musterLoesung=new Musterloesung(this);
        int laengeLoesung=(int)(musterLoesung.gibAnzahlBeschriftete()*0.7);
        if (laengeLoesung<geschaefte.guthaben)
            np.setMaxValue(laengeLoesung);
        else
            np.setMaxValue(geschaefte.guthaben);

    }

    /**
     * Part of the help chain: interrupt explanation, interrupt designer, timer page, block
     * diagram, and finally the help table.
     */
    public void timerWeiterClick(View v){
        setContentView(R.layout.blockdiagramm);
        TextView tv=(TextView)findViewById(R.id.blockdiagrammTextView1);
        tv.setOnClickListener(oclspeech);
    }

    public void timerZurueckClick(View v){
        interrupterklaerungweiterClick(null);
    }


    /**
     * Starts PlayerActivity on top of this activity.
     */
    public void videoanleitungClick(View v){
        Intent playerIntent = new Intent();
        playerIntent.setClass(this, PlayerActivity.class);
        startActivity(playerIntent);

    }


    /**
     * Takes the chosen number of parts from the credit and stores it; onCreate2 then calls
     * loesungErgaenzen, which adds that many solution pieces.
     */
    public void shopteileClick(View v){
        Levelverwaltung lv=new Levelverwaltung(ma);
        Geschaftspeicher geschaefte=lv.laden();
        NumberPicker np=(NumberPicker)findViewById(R.id.shopNumberPickerTeile);
        anzahlgewaehlteLoesungssegmente=np.getValue();
        geschaefte.guthaben=geschaefte.guthaben-anzahlgewaehlteLoesungssegmente;
        lv.speichern(geschaefte);

        layoutnr=1;
        onCreate2();
    }

    /**
     * One-shot: the count is reset to 0, so a later rebuild adds nothing more.
     */
    void loesungErgaenzen(){
        if (anzahlgewaehlteLoesungssegmente > 0) {
            Musterloesung musterloesung=new Musterloesung(this);
            musterloesung.restoreStrecke(strecke,anzahlgewaehlteLoesungssegmente);
            anzahlgewaehlteLoesungssegmente=0;
        }
    }


    public void shopZeitClick(View v){
        Levelverwaltung lv=new Levelverwaltung(ma);
        Geschaftspeicher geschaefte=lv.laden();
        NumberPicker np=(NumberPicker)findViewById(R.id.shopNumberPickerZeit);
        anzahlgewaehlteLoesungssegmente=np.getValue();
        geschaefte.guthaben=geschaefte.guthaben-anzahlgewaehlteLoesungssegmente;
        lv.speichern(geschaefte);

        // The bought count is kept here because the field is overwritten with 10000 for
        // loesungErgaenzen; 2 units schedule the reload after 6000 ms.
        int lastZahl=anzahlgewaehlteLoesungssegmente;
        anzahlgewaehlteLoesungssegmente=10000;
        layoutnr=3;
        onCreate2();
        // nach 3 Sekunden je gekaufter Einheit wird die gesicherte Strecke wieder geladen
        Timer timer2 = new Timer();
        timer2.schedule(new LoadTimerTask(timer2),(lastZahl*3) * 1000, 1000);
    }

    /**
     * Without a purchase: builds the editor and loads the privately saved track.
     */
    public void shopWeiterClick(View v){
        layoutnr=1;
        onCreate2();
        laden();

    }


    public void aufgabenhilfeweiterClick(View v){
        // weiter geht's im programm
        layoutnr=1;
        onCreate2();
        laden();

    }

    public void aufgabenhilfezurueckClick(View v){
        spielenClick(v);
    }

    /**
     * Reads the level from the picker and shows its title and its help text, which is speakable.
     */
    public void aufgabenhilfeClick(View v){
        levelwahl=((NumberPicker)findViewById(R.id.levelauswahlNumberPicker1)).getValue();
        XmlLader ladeClass=new XmlLader(this,levelwahl);
        Level dasLevel=ladeClass.gibLevel();
        setContentView(R.layout.aufgabenhilfe);
        TextView tv=(TextView)findViewById(R.id.aufgabenhilfeTextView1Titel);
        tv.setText(dasLevel.aufgabenstellung.title);
        tv=(TextView)findViewById(R.id.aufgabenhilfeTextView1Hilfetext);
        tv.setText(dasLevel.hilfe);
        tv.setOnClickListener(oclspeech);
    }



    /**
     * Opens the level picker at the last chosen level, with -1 turned into 0 before the loader is
     * built; it shows title, task, done mark, micron icons and credit, and sets layoutnr to 2.
     */
    public void spielenClick(View v){
        setContentView(R.layout.levelauswahl);
        np=(NumberPicker)findViewById(R.id.levelauswahlNumberPicker1);
        if (levelwahl<0)
            levelwahl=0;
        XmlLader ladeClass=new XmlLader(this,levelwahl);
        int anz=ladeClass.gibLevelzahl();
        np.setMinValue(0);
        np.setMaxValue(anz-1);
        if (levelwahl==-1)
            levelwahl=0;
        np.setValue(levelwahl);
        Level dasLevel=ladeClass.gibLevel();
        TextView tv=(TextView)findViewById(R.id.titelTextView);
        tv.setText(dasLevel.aufgabenstellung.title);
        tv=(TextView)findViewById(R.id.aufgabeTextView);
        tv.setText(dasLevel.aufgabenstellung.todo);
        tv.setOnClickListener(oclspeech);

        tv=(TextView)findViewById(R.id.levelauswahlTextView1Geschafft);
        Levelverwaltung lv=new Levelverwaltung(ma);
        Geschaftspeicher geschaefte=lv.laden();
        if (geschaefte.geschafteLevels.contains(dasLevel.aufgabenstellung.title))
            tv.setText("bereits erledigt");
        else
            tv.setText("");

        // microns
        LinearLayout mLL=(LinearLayout)findViewById(R.id.levelauswahlLinearLayout1Microns);
        mLL.removeAllViews();
        anz=0;
        if (!(dasLevel.microns.equals("")))
            anz=Integer.valueOf(dasLevel.microns).intValue();
        for (int j=0;j<anz;j++){
            ImageView v1=new ImageView(ma);
            v1.setImageResource(R.drawable.zzmicron);
            mLL.addView(v1,50,50);
        }

        tv=(TextView)findViewById(R.id.levelauswahlTextView1Guthaben);
        tv.setText(Integer.toString(geschaefte.guthaben));
        np.setOnValueChangedListener(new LevelChangeListener());
        layoutnr=2;
    }

    /**
     * Free programming: no level, editor mode, and a fresh board without loading the saved track.
     */
    public void programmierenClick(View v){
        levelwahl=-1;
        layoutnr=1;
        Button b=(Button)findViewById(R.id.introButton1);
        b.setText("Wait for loading");
        onCreate2();
    }

    public void beispieleClick(View v){
        setContentView(R.layout.beispielmenue);
        RadioButton rb = (RadioButton) findViewById(R.id.beispielmenueRadioButton0);
        rb.setChecked(true);

    }

    /**
     * Maps each radio button to an example number; RadioButton44, for example, gives 6 and so the
     * resource "beispiel6". If several are checked, the last check wins. onCreate2 then loads that
     * example.
     */
    public void beispieleweiterClick(View v){
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton0)).isChecked())) beispielnr = 0;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton1)).isChecked())) beispielnr = 1;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton11)).isChecked())) beispielnr = 5;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton2)).isChecked())) beispielnr = 2;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton3)).isChecked())) beispielnr = 3;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton4)).isChecked())) beispielnr = 4;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton44)).isChecked())) beispielnr = 6;
        if ((((RadioButton) findViewById(R.id.beispielmenueRadioButton45)).isChecked())) beispielnr = 7;
        strecke.clear();
        if (al != null)
            al.removeAllViews();
        anfang = 0;
        layoutnr=1;
        onCreate2();
    }


    /**
     * Saves to the app-private file "Bahnstrecke" in the same layout laden() reads. Any exception
     * is reported through Meldung rather than thrown. Before the editor was opened there is no
     * track yet, and the saved one is kept.
     */
    private void speichern() {
        if (lok==null)
            return;
        try {
            FileOutputStream fos=openFileOutput("Bahnstrecke",Context.MODE_PRIVATE);
            ObjectOutputStream out=new ObjectOutputStream(fos);
            copyToSpeicher();
            out.writeObject(speicheral);
            out.close();
            fos.close();
            Toast.makeText(this,"gesichert",Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            new Meldung(this,"sichernfehler "+e.toString());
        }
    }
    /**
     * Writes the same list format as the private save into the chosen document; only IOException
     * is caught and shown through Meldung.
     */
    private void speichern(Uri uri) {
        try {
            OutputStream os=getContentResolver().openOutputStream(uri);
            ObjectOutputStream out=new ObjectOutputStream(os);
            copyToSpeicher();
            out.writeObject(speicheral);
            out.close();
            os.close();
            Toast.makeText(this,"gesichert",Toast.LENGTH_SHORT).show();
        }catch(IOException e){
            new Meldung(this,"sichernfehler "+e.toString());
        }}

    /**
     * Both file loaders read through this stream, and restoreStrecke then works on the list it
     * returns.
     */
    private ObjectInputStream oeffneStreckenStream(InputStream is) throws IOException {
        return new ObjectInputStream(is) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only these classes may be resolved while reading a saved track: ArrayList,
                // Speicher, the String[] held inside Speicher (EinAus), and array types whose
                // descriptor is two characters long, i.e. a '[' followed by one primitive letter.
                // Any other class name in the stream is rejected before it is loaded.
                String name = desc.getName();
                boolean erlaubt = name.equals(ArrayList.class.getName())
                        || name.equals(Speicher.class.getName())
                        || name.equals(String[].class.getName())
                        || (name.length() == 2 && name.charAt(0) == '[');
                if (!erlaubt)
                    throw new InvalidClassException(name, "unerwarteter Typ");
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Reads the private file. If it is missing or cannot be read, Meldung is shown and the board
     * stays as it was, because clearing comes only after readObject succeeds. Both streams are
     * closed by try-with-resources.
     */
    private void laden() {
        try (FileInputStream fis=openFileInput("Bahnstrecke");
             ObjectInputStream in=oeffneStreckenStream(fis)) {
            speicheral = (ArrayList<Speicher>) in.readObject();
            // Clearing views, clearing strecke, restoring, then resetting sizes keeps strecke and
            // the layout children in the same order.
            al.removeAllViews();
            strecke.clear();
            restoreStrecke();
            Gleisstueck.groesse=elementgroesse;
            Lok.groesse=elementgroesse;
            al.addView(lok);
            Toast.makeText(this,"geladen",Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            new Meldung(this,"Laden fehlgeschlahen");
        }
    }
    /**
     * Same steps as laden, with the stream taken from the chosen document's Uri.
     */
    private void laden(Uri uri) {
        try (InputStream is=getContentResolver().openInputStream(uri);
             ObjectInputStream in=oeffneStreckenStream(is)) {
            speicheral = (ArrayList<Speicher>) in.readObject();
            al.removeAllViews();
            strecke.clear();
            restoreStrecke();
            Gleisstueck.groesse=elementgroesse;
            Lok.groesse=elementgroesse;
            al.addView(lok);
            Toast.makeText(this,"File geladen",Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            new Meldung(this,"Laden fehlgeschlahen");
        }
    }
    /**
     * Reads an example list from a raw resource and rebuilds the board the same way.
     */
    private void ladenbeispiel(int id) {
        try {
            InputStream rd=ma.getResources().openRawResource(id);
            ObjectInputStream in=new ObjectInputStream(rd);
            speicheral = (ArrayList<Speicher>) in.readObject();
            in.close();
            rd.close();
            al.removeAllViews();
            strecke.clear();
            restoreStrecke();
            Gleisstueck.groesse=elementgroesse;
            Lok.groesse=elementgroesse;
            al.addView(lok);
            Toast.makeText(this,"geladen",Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            new Meldung(this,"Laden fehlgeschlagen: "+e.toString());
        }
    }

    /**
     * Every entry except the last becomes a piece created as type 0, then given the saved
     * position, EinAus, background and text; the last entry sets the ROM. Four entries give three
     * pieces plus the ROM. An empty list makes get(-1) throw.
     */
    public void restoreStrecke() {
        for (int i=0;i<speicheral.size()-1;i++){
            Gleisstueck g=new Gleisstueck(this,0,inst,0);

            Speicher sp=speicheral.get(i);
            g.setX(sp.x);
            g.setY(sp.y);
            g.setEinAus(sp.EinAus);
            g.setBck(sp.background);
            g.setText(sp.opc);
            g.setSteuerung(dieSteuerung);
            strecke.add(g);
            al.addView(g);
        }
        // der letzte Eintrag enthaelt den ROM-Inhalt
        Speicher romSpeicher=speicheral.get(speicheral.size()-1);
        rom.romstring=romSpeicher.opc;
        rom.stringToArrays();
    }

    /**
     * Swaps each piece's background for its flowchart symbol, going through the pieces of strecke.
     */
    public void toPAP(){
        // iterate over all components
        for (int i=0;i<strecke.size();i++){
            try {
                Gleisstueck gl = strecke.get(i);
                // Only these ten background ids are mapped; any other piece keeps its background.
                // Exceptions from a single piece are swallowed, so the remaining pieces are still
                // converted.
                switch (gl.bckID) {
                    case (R.drawable.ausfahrtlinks):
                        // On these branch pieces, empty text or a label gives a papnord symbol,
                        // and any other text gives the paprautewest or paprauteost symbol.
                        if (gl.getText().toString().trim().length() > 0) {
                            if (isLabel(gl.getText().toString()))
                                gl.setBackgroundResource(R.drawable.papnordsuedwest);
                            else
                                gl.setBackgroundResource(R.drawable.paprautewest);
                        } else
                            gl.setBackgroundResource(R.drawable.papnordsuedwest);
                        break;
                    case (R.drawable.ausfahrtrechts):
                        if (gl.getText().toString().trim().length() > 0) {
                            if (isLabel(gl.getText().toString()))
                                gl.setBackgroundResource(R.drawable.papnordostsued);
                            else
                                gl.setBackgroundResource(R.drawable.paprauteost);
                        } else
                            gl.setBackgroundResource(R.drawable.papnordostsued);
                        break;
                    case (R.drawable.bogennordost):
                        gl.setBackgroundResource(R.drawable.papbogennordost);
                        break;
                    case (R.drawable.bogennordwest):
                        gl.setBackgroundResource(R.drawable.papbogennordwest);
                        break;
                    case (R.drawable.bogenostsued):
                        gl.setBackgroundResource(R.drawable.papbogenostsued);
                        break;
                    case (R.drawable.bogenwestsued):
                        gl.setBackgroundResource(R.drawable.papbogenwestsued);
                        break;
                    case (R.drawable.einfahrtlinks):
                        if (gl.getText().toString().trim().length() > 0) {
                            if (isLabel(gl.getText().toString()))
                                gl.setBackgroundResource(R.drawable.papnordsuedwest);
                            else
                                gl.setBackgroundResource(R.drawable.paprautewest);
                        } else
                            gl.setBackgroundResource(R.drawable.papnordsuedwest);
                        break;
                    case (R.drawable.einfahrtrechts):
                        if (gl.getText().toString().trim().length() > 0) {
                            if (isLabel(gl.getText().toString()))
                                gl.setBackgroundResource(R.drawable.papnordostsued);
                            else
                                gl.setBackgroundResource(R.drawable.paprauteost);
                        } else
                            gl.setBackgroundResource(R.drawable.papnordostsued);
                        break;
                    case (R.drawable.gerade):
                        // A straight piece becomes papanfang for "loop:", papup for "call sub",
                        // papende for "bx lr" or "ret", and papanweisung for any other text.
                        if (gl.getText().equals(""))
                            gl.setBackgroundResource(R.drawable.papgerade);
                        else if (isLabel(gl.getText().toString()))
                            gl.setBackgroundResource(R.drawable.papanfang);
                        else
                            if (isCall(gl.getText().toString())) {
                                gl.setBackgroundResource(R.drawable.papup);
                            } else if (isReturn(gl.getText().toString()))
                                gl.setBackgroundResource(R.drawable.papende);
                            else {
                                gl.setBackgroundResource(R.drawable.papanweisung);
                            }
                        break;
                    case (R.drawable.horizontal):
                        gl.setBackgroundResource(R.drawable.paphorizontal);
                        break;

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Any colon anywhere counts, so both "mainasm:" and "x: nop" are labels.
     */
    private boolean isLabel(String cmd){
        return cmd.contains(":");
    }

    /**
     * Only the first few characters are checked. The text is padded with blanks, so a line shorter
     * than the substring length is checked too.
     */
    private boolean isCall(String cmd){
        boolean answer;
        cmd=cmd.trim()+"      ";
        // "call sub" matches in its first five characters. "bl sub" matches "bl " in its first
        // four. A bare "bl" becomes "bl" plus blanks after padding, so it matches too.
        answer=cmd.substring(0,5).contains("call");
        if (!answer)
            answer=cmd.substring(0,4).contains("bl ");
        return answer;
    }
    /**
     * Matches "bx lr" in the first five characters, "bx  lr" with two blanks in the first six, or
     * "ret" in the first three, so "reti" also counts as a return.
     */
    private boolean isReturn(String cmd) {
        boolean answer;
        cmd = cmd.trim() + "      ";
        answer = cmd.substring(0, 5).contains("bx lr");
        if (!answer)
            answer = cmd.substring(0, 6).contains("bx  lr");
        if (!answer)
            answer = cmd.substring(0, 3).contains("ret");
        return answer;
    }
}
