package com.alnetec.mikro;

/**
 * Records which piece a branch leads to and through which entry and exit it passes.
 */
class WieWeiter{ //für eine der Abzweigungen einer Gabel
    public Gleisstueck gs;
    public int Ein;
    public int Aus;
}
