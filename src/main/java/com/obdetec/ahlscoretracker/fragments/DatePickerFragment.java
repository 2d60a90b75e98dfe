/*
 * Shows a date picker dialog seeded from the fragment's "Year", "Month" and "Day" arguments and
 * reports the chosen date to the host activity. The activity is captured as the listener in
 * onAttach and released in onDetach. Below API 16 the dialog calls that listener itself. From API
 * 16 up the dialog gets no listener, and hand-made OK and Cancel buttons take over.
 */
package com.obdetec.ahlscoretracker.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener dateSetListener;
	
	private static boolean isJellyBeanOrLater() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	private DatePickerDialog.OnDateSetListener getDateSetListener() {
		// Returning null from API 16 up leaves the dialog with no date-set callback, so the OK
		// button set in onCreateDialog is the only path to onDateSet.
		return isJellyBeanOrLater() ? null : this.dateSetListener;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    // The host activity must implement OnDateSetListener, or this cast throws
	    // ClassCastException.
	    this.dateSetListener = (DatePickerDialog.OnDateSetListener)activity;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	    Bundle args = getArguments();
	    // Missing keys read as 0, and the arguments Bundle must be set. Month goes straight to
	    // DatePickerDialog, which counts months from 0, so January is 0.
	    final int year = args.getInt("Year");
	    final int month = args.getInt("Month");
	    final int day = args.getInt("Day");

	    final DatePickerDialog dialog = new DatePickerDialog(
	            getActivity(),
	            getDateSetListener(), year, month, day);
	    
	    // On API 16+ the dialog gets no listener, so the OK button
	    // reports the picked date itself
	    if (isJellyBeanOrLater()) {
		    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), 
		    	    new Dialog.OnClickListener() {
		    	        @Override
		    	        public void onClick(DialogInterface dialogInterface, int which) {
		    	        	DatePicker picker = dialog.getDatePicker();
		    	        	// Reads the picker's current values at click time and sends them to
		    	        	// the activity stored in onAttach.
		    	        	dateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), 
		    	        			picker.getDayOfMonth());
		    	        }
		    	    });
		    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), 
		    	    new Dialog.OnClickListener() {
		    	        @Override
		    	        public void onClick(DialogInterface dialogInterface, int which) {
		    	        	// Do Nothing
		    	        }
		    	    });
	    }
	    
	    return dialog;
	}
	
	@Override
	public void onDetach() {
		// Clears the activity reference before detaching, so the fragment no longer holds the old
		// activity.
		this.dateSetListener = null;
	    super.onDetach();
	}
}
