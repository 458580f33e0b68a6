package com.alnetec.mikro;

import java.io.Serializable;

/**
 * One saved track piece; a track is saved as a list of these, the last one holding the ROM text.
 */
public class Speicher  implements  Serializable{
    private static final long serialVersionUID = 6140108420927270291L;

    public float x, y;
    int background;
    String[] EinAus = new String[4];
    String opc;


}
