/*
 * Shows a single app-wide progress dialog on whichever activity SystemService reports as current,
 * holding it in one static field. Every method is synchronized on the class, and both show methods
 * first hide any existing dialog, so only one is tracked at a time. If the current activity is
 * finishing, nothing is shown and the field stays null.
 */
package com.belbetia.belbetia_app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ProgressBar;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.system.SystemService;

public class ProgressDialogUtil {

	private static ProgressDialog progressDialog = null;

	public synchronized static void show(){
		show(false);
	}

	public synchronized static void show(boolean cancelable){
		if(progressDialog!= null)
			hide();
		
		Activity a = getCurrent();
		
		if(a.isFinishing()){
			return;
		}
		
		// The dialog is created with no title or message and then its content is replaced by a
		// bare indeterminate spinner.
		progressDialog = ProgressDialog.show(a, null, null);
		progressDialog.setCancelable(cancelable);

		// to display an image loading animation inside:

		progressDialog.show();
		
		ProgressBar spinner = new ProgressBar(a);
		spinner.setIndeterminate(true);

		progressDialog.setContentView(spinner);
	}

	public synchronized static void showLoading(){
		if(progressDialog!= null)
			hide();

		Activity a = getCurrent();

		if(a.isFinishing()){
			return;
		}

		// Unlike show, this keeps the standard dialog layout with a localized loading message and
		// is always cancelable.
		progressDialog = new ProgressDialog(a);
		progressDialog.setMessage(SystemService.getInstance().getString(R.string.com_facebook_loading));
		progressDialog.setCancelable(true);

		progressDialog.show();
	}

	public synchronized static void hide(){
		// Any exception while dismissing is logged instead of propagated, so callers can hide
		// without guarding.
		try{
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			progressDialog = null;
		} catch (Exception e){
			Log.e(e);
		}
	}

	public synchronized static void die(){
		if(progressDialog!= null)
			hide();
	}
	
	private synchronized static Activity getCurrent(){
		return SystemService.getInstance().getCurrentLocalActivity();
	}
}
