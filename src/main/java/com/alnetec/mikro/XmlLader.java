/*
 * Reads level definitions from the raw levels XML resource with a pull parser, and keeps a save
 * list of Speicher objects in the app-private file "Level". The constructor walks the whole
 * document once and fills a Level only from tags inside the requested level; gibLevel then hands
 * that Level out. gibLevelzahl counts levels in a second pass over the same resource, using the
 * MainActivity that only the constructor assigns. copyToSpeicher and restoreSpeicher write and
 * read the save list through speichern and laden.
 */
package com.alnetec.mikro;

import android.content.Context;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlLader {

    MainActivity ma;
    Level level; //level in dem der Rest gespeichert wird
    private XmlPullParserFactory xmlFactoryObject;
    private XmlPullParser myParser; //Zum lesen und tokenisieren der XML sourcen
    /**
     * This list is serialized as a whole into the file, and laden replaces it with whatever list
     * the file holds.
     */
    ArrayList<Speicher> speicheral = new ArrayList<Speicher>();



    /**
     * The Step being filled between a step start tag and its end tag. Register, aktion and timing
     * tags write into it, so they must follow a step start tag of the chosen level.
     */
    Step schritt;  //ein Level besteht aus vielen Steps, das sind Zahlenwerte die hintereinander
    //geprüft werden







    public int gibLevelzahl()
    {  int nummer=0;
        // Counts every level start tag in the whole resource. On a parse or IO error a message is
        // shown and the count reached so far is returned.
        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
        }
        catch(XmlPullParserException e0){
            new Meldung(ma, e0.toString());
        }
        try {
            myParser = xmlFactoryObject.newPullParser();
            try {
                InputStream stream = ma.getResources()
                        .openRawResource(R.raw.levels);

                myParser.setInput(stream, null);
                int event = myParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {//end of file
                    name = myParser.getName();
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (name.equals("level")) nummer++;
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = myParser.next();
                }
                stream.close();
            } catch (IOException e) {
                new Meldung(ma, e.toString());
            }

        } catch (XmlPullParserException e) {
            new Meldung(ma, e.toString());
        }

return(nummer);
    }

    String name;
    String name2; //das aktuelle Tag, bei dem gerade der Wert für das Feld verlesen wird

    /**
     * levelcnt is zero-based: actlevelcnt starts at -1 and becomes 0 at the first level tag. Tags
     * are therefore ignored until the level whose index equals levelcnt is being read, and all
     * later levels are ignored again.
     */
    public XmlLader(MainActivity a, int levelcnt) {
        ma=a;
        level = new Level();
        int actlevelcnt=-1;
        int regcnt=0;
        int acncnt=0;

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
        }
        catch(XmlPullParserException e0){
            new Meldung(ma, e0.toString());
        }
         try {
             myParser = xmlFactoryObject.newPullParser();
             try {
                 InputStream stream = ma.getResources()
                         .openRawResource(R.raw.levels);

                 myParser.setInput(stream, null);
                 int event = myParser.getEventType();
                 while (event != XmlPullParser.END_DOCUMENT) {//end of file
                     name = myParser.getName();
                     switch (event) {
                         case XmlPullParser.START_DOCUMENT:
                             break;
                         case XmlPullParser.START_TAG:
                             name2=name;

                             if (name.equals("level"))actlevelcnt++;
                             // Only the first attribute of microns is stored, and it is kept as a
                             // string.
                             if (name.equals("microns")&& actlevelcnt==levelcnt)level.microns=myParser.getAttributeValue(0);


                             if (name.equals("step")&& actlevelcnt==levelcnt){
                                 schritt = new Step();
                                 // regcnt and acncnt hold the index of the entry about to be
                                 // appended, so get(regcnt) addresses the new Register. Both
                                 // restart at zero with each step.
                                 regcnt=0; //noch kein register gefunden
                                 acncnt=0; // dito
                             }

                             if (name.equals("register")&& actlevelcnt==levelcnt){
                                schritt.dieRegister.add(schritt.createRegister());
                                 // Attributes are read by position, not by name: the first goes to
                                 // name, the second to sollwert and the third to maske.
                                 schritt.dieRegister.get(regcnt).name=myParser.getAttributeValue(0);
                                 schritt.dieRegister.get(regcnt).sollwert=myParser.getAttributeValue(1);
                                 schritt.dieRegister.get(regcnt).maske=myParser.getAttributeValue(2);
                                 regcnt++;
                             }
                             if (name.equals("aktion")&& actlevelcnt==levelcnt){
                                 schritt.aktionen.add(schritt.createAktion());
                                 schritt.aktionen.get(acncnt).register=myParser.getAttributeValue(0);
                                 schritt.aktionen.get(acncnt).wert=myParser.getAttributeValue(1);
                                 schritt.aktionen.get(acncnt).maske=myParser.getAttributeValue(2);
                                  acncnt++;
                             }

                             if (name.equals("wdh")&& actlevelcnt==levelcnt){
                                 schritt.wdh=myParser.getAttributeValue(0);
                             }

                             if (name.equals("stack")&& actlevelcnt==levelcnt){
                                 schritt.stackpointer=myParser.getAttributeValue(0);
                             }

                             if (name.equals("zeit")&& actlevelcnt==levelcnt){
                                 schritt.Zeitstring=myParser.getAttributeValue(0);
                             }
                             if (name.equals("setzeit")&& actlevelcnt==levelcnt){
                                 schritt.setzeit=myParser.getAttributeValue(0);
                             }


                             break;

                         case XmlPullParser.END_TAG:

                             // A step reaches the level only at its end tag, so a step that is
                             // never closed is not added.
                             if(name.equals("step")&& actlevelcnt==levelcnt){
                                 level.steps.add(schritt);
                             }
                             break;

                         case XmlPullParser.TEXT:
                              if(name2.equals("titel")&& actlevelcnt==levelcnt) {
                                  level.aufgabenstellung.title = myParser.getText();
                              }
                             if(name2.equals("todo")&& actlevelcnt==levelcnt){
                                 level.aufgabenstellung.todo = myParser.getText();
                               }

                             if(name2.equals("loesung")&& actlevelcnt==levelcnt){
                                level.loesung = myParser.getText();
                              }
                             if(name2.equals("hilfe")&& actlevelcnt==levelcnt){
                                 level.hilfe = myParser.getText();
                             }

                             // Clearing name2 makes only the first text event after a start tag
                             // count, so text between later tags cannot overwrite a field.
                             name2="";
                             break;
                     }
                     event = myParser.next();
                 }
                 stream.close();
                 } catch  (IOException e) {
                 // Any IO or parse error ends the loop after a message, and the level keeps
                 // whatever was filled up to that point.
                 new Meldung(ma, e.toString());
             }

         } catch (XmlPullParserException e) {
             new Meldung(ma, e.toString());
         }

    }


    /**
     * Returns the Level object the constructor built, not a copy.
     */
    Level gibLevel() //zum auslesen nach erfolgreichem Konstruktor
    {
        return level;
    }

    /**
     * Replaces the save list with a single Speicher whose opc is empty, so a later restoreSpeicher
     * returns that opc.
     */
    public void copyToSpeicher(){   //legt ein leeres Speicherobjekt an und sichert es
        speicheral.clear(); //alterSpeicher löschen
        Speicher saveObject= new Speicher();
        saveObject.opc="";

        speicheral.add(saveObject); //der einzige Inhalt der Datei ist jetzt dieses Speicherobjekt

        speichern(); //// ins File


    }

    /**
     * Loads the file first, then reads the opc text of the last list entry.
     */
    public String restoreSpeicher(){

        laden();

        // This returns the last entry. If laden failed, the list from before the load is used, and
        // an empty list gives "".
        if (speicheral.isEmpty())
            return "";
        Speicher saveLoad = (Speicher) speicheral.toArray()[speicheral.size()-1];

        return(saveLoad.opc);
    }

//hier quick&Dirty Dateizugriff für alle
    private void speichern(){
        // MODE_PRIVATE replaces the earlier file content on each save, and the whole ArrayList is
        // written as one object.
        try{
            FileOutputStream fos = ma.openFileOutput("Level",Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(speicheral); //speichert sie in der Datei "Level"

            os.close();
            fos.close();

            Toast toast = Toast.makeText(ma, "Level gesichert", Toast.LENGTH_SHORT);
            toast.show();


        } catch(Exception e){
            // Any failure, including an entry that cannot be serialized, only produces a message;
            // the list in memory is unchanged.
            Meldung m = new Meldung(ma, "Level sichern fehler "+e.toString());
        }

    }



    /**
     * Try-with-resources closes both streams even when reading fails.
     */
    private void laden(){
        try (FileInputStream fis=ma.openFileInput("Level");
             ObjectInputStream is = new ObjectInputStream(fis)) {
            // speicheral is replaced only if the file deserializes into an ArrayList. On any
            // exception the previous list stays.
            speicheral = (ArrayList) is.readObject(); //liest eine Arrayliste aus dem file

            Toast toast = Toast.makeText(ma, "Level geladen", Toast.LENGTH_SHORT);
            toast.show();

        }catch (Exception e){
            Meldung m = new Meldung(ma, "Level: Laden fehlgeschlahen "+e.toString());
        }
    }

}
