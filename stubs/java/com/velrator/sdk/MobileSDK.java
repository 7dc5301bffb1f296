// Stand-in for com.velrator.sdk.MobileSDK of the velrator mobile tracking SDK, whose other classes
// are only partly in src/main/java (no registry serves the SDK). Plain: only the members the app
// calls, built on the SDK classes that are present (TrackingStorage, UrlFetchTask).
package com.velrator.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velrator.sdk.net.IAsyncResult;
import com.velrator.sdk.net.UrlFetchTask;
import com.velrator.sdk.utils.TrackingStorage;

public final class MobileSDK {

	private static final int TIMEOUT_SECONDS = 3;

	private static MobileSDK instance = null;

	private Context context = null;

	private MobileSDK(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MobileSDK getInstance(Context context) {
		if (instance == null) {
			instance = new MobileSDK(context);
		}
		return instance;
	}

	/**
	 * Sends every lead url queued in the tracking storage. A url is taken off the queue once its
	 * request succeeds; a failed one stays queued for the next call.
	 */
	public void sendQueuedLead() {
		final TrackingStorage storage;
		try {
			storage = new TrackingStorage(context);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MobileSDK", "Could not access the app resources");
			return;
		}

		for (final String cachedUrl : storage.getCachedUrls()) {
			if (cachedUrl == null) {
				continue;
			}

			UrlFetchTask task = new UrlFetchTask(TIMEOUT_SECONDS);
			task.listener = new IAsyncResult() {
				@Override
				public void onTrackBackSuccess() {
					storage.removeCachedUrl(cachedUrl);
				}

				@Override
				public void onTrackBackFailure() {
					Log.i("MobileSDK", "Queued lead not sent, kept for later");
				}
			};
			task.execute(cachedUrl);
		}
	}
}
