/*
 * Builds a dialog in the NewDialog style whose added content is a ProgressBar, and shows it at
 * once. The shorter factory overloads fill in defaults and hand off to the six-argument one. That
 * overload returns the dialog already showing, so the caller keeps it in order to dismiss it
 * later.
 */
package com.obdetec.ahlscoretracker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.NewDialog);
	}
	
	public static LoadingDialog showLoadingDialog(Context context, CharSequence title, CharSequence message) {
		return showLoadingDialog(context, title, message, false);
	}
	
	public static LoadingDialog showLoadingDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		// With these defaults the dialog cannot be cancelled by the user and has no cancel
		// listener.
		return showLoadingDialog(context, title, message, indeterminate, false, null);
	}
	
	public static LoadingDialog showLoadingDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;		
	}	
}
