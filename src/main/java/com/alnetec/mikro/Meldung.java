/*
 * Shows alert dialogs over the activity. The one-argument constructor builds and shows a fixed
 * Yes/No dialog on the calling thread, and both buttons just close it. The two-argument
 * constructor posts a runnable through runOnUiThread, so it can be called from any thread, and
 * that runnable shows the given text with a single ok button. The Meldung object keeps no
 * reference to what it shows.
 */
package com.alnetec.mikro;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class Meldung{
	public Meldung(MainActivity ma) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ma);
		builder.setMessage("Write your message here.");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes",
				new YesButtonListener());
		builder.setNegativeButton("No",
				new NoButtonListener());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The dialog is built inside the posted runnable, because Android dialogs must be created on
	 * the UI thread.
	 */
	public Meldung(final MainActivity m_a, final String s) {
		m_a.runOnUiThread(new MessageDialogRunnable(m_a, s));
	}


	class YesButtonListener implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}

	class NoButtonListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}
	
	class MessageDialogRunnable implements Runnable
	{
		private final MainActivity activity;
		private final String message;
		
		MessageDialogRunnable(final MainActivity a, final String m)
		{
			activity=a;
			message=m;
		}

	    public void run() 
	    {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setMessage(message);
	    	builder.setCancelable(true);
	    	builder.setPositiveButton("ok", new OkButtonListener());
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
	    }
		
		class OkButtonListener implements
		DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}	    
	};	
}
