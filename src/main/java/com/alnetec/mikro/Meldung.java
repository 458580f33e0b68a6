package com.alnetec.mikro;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows modal alert dialogs on the given activity.
 */
public class Meldung{
	public Meldung(MainActivity ma) {
		final MainActivity m_a = ma;
		AlertDialog.Builder builder1 = new AlertDialog.Builder(m_a);
		builder1.setMessage("Write your message here.");
		builder1.setCancelable(true);
		builder1.setPositiveButton("Yes",
				new YesButtonListener());
		builder1.setNegativeButton("No",
				new NoButtonListener());

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Posts the dialog to the UI thread, so this constructor may be used from the timer or other
	 * worker threads.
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
	    	AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
	    	builder1.setMessage(message);
	    	builder1.setCancelable(true);
	    	builder1.setPositiveButton("ok", new OkButtonListener());
	    	AlertDialog alert11 = builder1.create();
	    	alert11.show();
	    }
		
		class OkButtonListener implements
		DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}	    
	};	
}
