/*
 * Rebuilds the neighbour links of every track piece from grid positions. All links are cleared
 * first. Then each exit side of each piece is matched against every other piece that sits next to
 * it on that side and has an entry facing back.
 */
package com.alnetec.mikro;

import java.util.ArrayList;

public class Steuerung {   //verknüpft die Gleisstücke der Strecke mit ihren Nachbarn
    MainActivity GUI;
    ArrayList<Gleisstueck> Strecke;


    public Steuerung(ArrayList<Gleisstueck> Strecke,MainActivity GUI){
        this.Strecke=Strecke;
        this.GUI=GUI;
    }

    public void verknuepfe() {
        for(Gleisstueck eins:Strecke) {
            eins.ruecksetzen();
        }

        for(Gleisstueck eins:Strecke) {
            for (int aus = 0; aus < 4; aus++) {  //aus-schalter
                int einsX=eins.gibX();
                int einsY=eins.gibY();
                String actual = eins.gibEinAus(aus);
                if(actual=="Aus" || actual=="EinAus"){
                    for(Gleisstueck noechste:Strecke){
                        if(noechste != eins){
                          int noechsteX=noechste.gibX();
                          int noechsteY=noechste.gibY();
                          // Sides are numbered 0 top, 1 right, 2 bottom and 3 left, so (aus+2)%4
                          // is the facing side. For example, a piece at (3,5) with an exit on side
                          // 1 links to a piece at (4,5) that has an entry on side 3.
                          actual=noechste.gibEinAus((aus+2)%4);
                            if(actual=="Ein" || actual=="EinAus"){
                              if(aus==0 && einsX == noechsteX && einsY == noechsteY+1)eins.setNachbar(aus,noechste); //oben
                              if(aus==2 && einsX == noechsteX && einsY == noechsteY-1)eins.setNachbar(aus,noechste); //unten
                              if(aus==1 && einsX == noechsteX-1 && einsY == noechsteY)eins.setNachbar(aus,noechste); //rechts
                              if(aus==3 && einsX == noechsteX+1 && einsY == noechsteY)eins.setNachbar(aus,noechste); //links
                          }
                        }
                    }

                }
            }
        }
    }

}
