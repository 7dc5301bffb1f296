/*
 * Fetches one URL with an HTTP GET on a background thread and tells an optional listener, on the
 * main thread, whether a body came back. doInBackground hands its arguments to fetchContent, which
 * returns the body only for status 200 and null for any other status or any protocol or I/O error.
 * onPostExecute maps a non-null result to the success callback and null to the failure callback.
 */
package com.velrator.sdk.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class UrlFetchTask extends AsyncTask<String, Void, String> {

	public IAsyncResult listener = null;
	private int timeoutMillis = 3000;

	/**
	 * The timeout is given in seconds and stored in milliseconds, so 3 becomes 3000; it bounds
	 * both connecting and each socket read.
	 */
	public UrlFetchTask(int timeoutSeconds) {
		this.timeoutMillis = timeoutSeconds * 1000;
	}

	private String fetchContent(String... urlStrings) {

		String result = null;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParameters, this.timeoutMillis);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponse response = null;
		HttpGet httpget;

		try {
			// Only the first argument is fetched; any further URLs are ignored.
			httpget = new HttpGet(urlStrings[0]);
			response = client.execute(httpget);
			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				result = out.toString();
			} else {
				response.getEntity().getContent().close();
				// Thrown so that a non-200 response lands in the IOException handler below and
				// result stays null.
				throw new IOException(status.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Runs on success and failure alike so the client's connections are released.
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	@Override
	protected final String doInBackground(String... urlStrings) {
		return fetchContent(urlStrings);
	}

	@Override
	protected final void onPostExecute(String result) {
		if ((listener != null) && (result != null)) {
			listener.onTrackBackSuccess();
		} else if (listener != null) {
			listener.onTrackBackFailure();
		}
	}
}
