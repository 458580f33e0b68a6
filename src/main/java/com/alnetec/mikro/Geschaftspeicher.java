/*
 * Serializable record holding a list of level strings and an integer balance, stored as one
 * object.
 */
package com.alnetec.mikro;

import java.io.Serializable;
import java.util.ArrayList;

public class Geschaftspeicher implements Serializable {
	public ArrayList<String> geschafteLevels = new ArrayList<String>();
	public int guthaben = 0;

	private static final long serialVersionUID = 6140108420927270291L;

}
