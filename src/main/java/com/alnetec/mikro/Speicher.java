package com.alnetec.mikro;

import java.io.Serializable;

/**
 * One saved entry; XmlLader writes a list of these to the file "Level".
 */
public class Speicher  implements  Serializable{
    private static final long serialVersionUID = 6140108420927270291L;

    public float x, y;
    int background;
    String[] EinAus = new String[4];
    String opc;


}
