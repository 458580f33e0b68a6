/*
 * Checkbox that takes its number from a static counter shared by all instances, which then rises
 * by one.
 */
package com.alnetec.mikro;

import android.widget.CheckBox;

public class Ports extends CheckBox {
static public int Nr=0;
int meineNr=Nr;
public Ports(MainActivity m_a,Instruktion i) {
	super(m_a);
	Nr++;
}

public int gibNr() {
	return meineNr;
}
}
