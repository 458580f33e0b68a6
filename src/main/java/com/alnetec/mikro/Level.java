/*
 * Plain data holder for a level: a nested title and task text, three more strings and a list of
 * steps.
 */
package com.alnetec.mikro;

import java.util.ArrayList;

public class Level {
	class Aufgabenstellung {
		public String title;
		public String todo;

		public Aufgabenstellung() {}
	}
	  public Aufgabenstellung aufgabenstellung = new Aufgabenstellung();
	  public String hilfe;
	  public String loesung;
	  public String microns;
	  public ArrayList<Step> steps=new ArrayList<Step>();
}
