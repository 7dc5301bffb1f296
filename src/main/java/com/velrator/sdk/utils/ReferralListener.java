/*
 * Receives the install referral broadcast, takes comma-separated program, affiliate and TDUID
 * values out of the referrer extra, and stores them in the preferences file that TrackingStorage
 * also reads. onReceive first reads the stored program and affiliate through the getters, which
 * need the context field set, and saves new values only if either of them is still empty. After
 * every broadcast, whether or not anything was saved, it asks the SDK to send a queued lead.
 */
package com.velrator.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrator.sdk.MobileSDK;

/**
 * This class implements listener for the market broadcast intent filter and
 * persists, and monitors up the referral parameters of the app download
 * transaction.
 * 
 */
public class ReferralListener extends BroadcastReceiver {

	private final static String TRACKING_FILE = "td-app-download-tracking.dat";

	public final static String PROGRAM = "program";
	public final static String AFFILIATE = "affiliate";
	public final static String TDUID = "tduid";

	private final static String REFERRER_PREFIX = "tdparams:";

	private Context context = null;

	/**
	 * The system creates a manifest-declared receiver through this constructor, so the getters
	 * work only after onReceive has set the context.
	 */
	public ReferralListener() {
		super();
	}

	public ReferralListener(Context context) {
		super();
		this.context = context;
	}

	private void saveParams(String params, Context context) {

		// For "123,456,abc" this stores program 123, affiliate 456 and TDUID abc; fewer than three
		// parts saves nothing, and parts after the third are dropped.
		String[] pairs = params.split(",");
		if (pairs.length < 3) {
			return;
		}

		// Save the params to shared preferences
		SharedPreferences mPrefs = context.getSharedPreferences(TRACKING_FILE, 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();

		mEditor.putString(PROGRAM, pairs[0]);
		mEditor.putString(AFFILIATE, pairs[1]);
		mEditor.putString(TDUID, pairs[2]);
		mEditor.commit();
	}

	public String getAffiliate() {
		SharedPreferences settings = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);

		if (settings != null) {
			// An absent key yields the empty string, which onReceive treats as not set.
			return settings.getString(ReferralListener.AFFILIATE, "");
		}

		return null;
	}

	public String getProgram() {
		SharedPreferences settings = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);

		if (settings != null) {
			return settings.getString(ReferralListener.PROGRAM, "");
		}

		return null;
	}

	public String getTDUID() {
		SharedPreferences settings = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);

		if (settings != null) {
			return settings.getString(ReferralListener.TDUID, "");
		}

		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("MobileSDK", "ReferralListener: triggered by broadcast");

		this.context = context;

		String referrer = intent.getStringExtra("referrer");
		String storedProgram = getProgram();
		String storedAffiliate = getAffiliate();

		boolean areReferralParamsAlreadySet = ((storedProgram != null) && (storedProgram.length() > 0))
				&& ((storedAffiliate != null) && (storedAffiliate.length() > 0));

		if (areReferralParamsAlreadySet)
			Log.i("MobileSDK", "ReferralListener: the referral already exists");

		if (!areReferralParamsAlreadySet && (referrer != null) && (referrer.indexOf(REFERRER_PREFIX) >= 0)) {
			// Everything after the first "tdparams:" is kept, so "x=1&tdparams:1,2,3" gives
			// "1,2,3".
			String params = referrer.substring(referrer.indexOf(REFERRER_PREFIX) + REFERRER_PREFIX.length());
			Log.i("MobileSDK", "ReferralListener: tdparams: " + params);
			saveParams(params, context);
		}

		MobileSDK.getInstance(context).sendQueuedLead();
	}
}
