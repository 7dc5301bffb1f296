package com.belbetia.belbetia_app.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.belbetia.logger.Log;

/**
 * Custom Base AsyncTask
 * @param <Params> Type of the input for the procedure AsyncTask
 * @param <Result> Type of the output of the procedure AsyncTask
 */
public abstract class BaseAsyncTaskCustomResult<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Null when the dialog is turned off or failed to show; onPostExecute checks for this.
     */
    private ProgressDialog dialog;
    private Context context;
    /**
     * Defaults to true, so the one-argument constructor always tries to show a dialog.
     */
    private boolean mShowPregressDialog = true;

	public BaseAsyncTaskCustomResult(Context mContext) {
		this.context = mContext;
	}

    /**
     * Instantiates a new base AsyncTask.
     *
     * @param mContext the m context
     * @param showProgressDialog whether to show default progress dialog or not
     */
    public BaseAsyncTaskCustomResult(Context mContext, boolean showProgressDialog) {
        this.context = mContext;
        mShowPregressDialog = showProgressDialog;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mShowPregressDialog){
            // Showing fails when the context cannot host a window, such as a non-Activity context.
            // The error is logged and the task runs on without a dialog.
            try {
                dialog = ProgressDialog.show(context, null, null);
                ProgressBar progressView = new ProgressBar(context);
                progressView.setIndeterminate(true);
                dialog.setContentView(progressView);
            } catch (Exception e){
                Log.e(e);
            }
        }
    }

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
    @Override
    protected void onPostExecute(Result result) {
        if(dialog != null) {
            try {
                dialog.dismiss();
            } catch ( Exception e){
                Log.e(e);
            }

        }
    }
	
}
