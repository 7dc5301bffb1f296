/*
 * Loads a bitmap from a URL on a background thread and reports it to a listener on completion. The
 * base class is told not to show a progress dialog. doInBackground remembers the URL and delegates
 * loading to ImageLoader, and onPostExecute passes the bitmap, or null after any failure, together
 * with that URL to the listener.
 */
package com.belbetia.belbetia_app.connection;

import android.content.Context;
import android.graphics.Bitmap;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.APIRequestBase;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.image.ImageLoader;
import com.belbetia.belbetia_service.system.SystemService;

import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class DownloadImageAsyncTask extends BaseAsyncTaskCustomResult<String, Bitmap>{

	private OnDownloadImageListener mListener;
    private String bitmapUrl;
	
	public interface OnDownloadImageListener{
		public void onDownloadImageFinished(Bitmap bitmap, String url);
	}
	
	public DownloadImageAsyncTask(Context context, OnDownloadImageListener listener) {
		super(context, false);
		this.mListener = listener;
	}

	
	@Override
	protected Bitmap doInBackground(String... bitmapUrl) {
        // Only the first argument is used; it is kept in a field so onPostExecute, running later
        // on the main thread, can return it alongside the result.
        this.bitmapUrl = bitmapUrl[0];
        Bitmap bitmap = null;
        try {
            URL url = new URL(this.bitmapUrl);
            ImageLoader imageLoader = new ImageLoader(SystemService.getInstance().getContext(), url);
            bitmap = imageLoader.getBitmap();
        } catch (Exception e){
            Log.e(e);
            CrashlyticsHelper.logException(e);
        }
        return bitmap;
    }

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Runs after the base class's dismiss logic; result is null when loading threw.
		mListener.onDownloadImageFinished(result, bitmapUrl);
	}

    /**
     * Copies each header from APIRequestBase.getCustomHeaders onto the connection, overwriting any
     * property with the same name.
     */
    private void setupCustomHeader(URLConnection urlConnection){

        Map<String,String> customHeaders = APIRequestBase.getCustomHeaders();

        for(String key : customHeaders.keySet()) {
            String value = customHeaders.get(key);
            urlConnection.setRequestProperty( key, value );
        }
    }
}
