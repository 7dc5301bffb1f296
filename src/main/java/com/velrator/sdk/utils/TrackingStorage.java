/*
 * Reads and writes the tracking state kept in the same preferences file as ReferralListener: the
 * TDUID, a separate IAT TDUID, an LTV expiry time and up to 20 cached URLs. The TDUID is stored
 * under a key equal to the app's app_name string resource, so the constructor loads that name
 * first and every TDUID method depends on it. The constructor throws NameNotFoundException when
 * package info can't be read, and DeviceIdentifier catches it. clearTracking wipes the referral
 * values together with this class's own keys.
 */
package com.velrator.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public final class TrackingStorage {

	private static final String TRACKING_FILE = "td-app-download-tracking.dat";

	private Context context = null;
	private String appName = null;
	private ReferralListener referralListener = null;
	private SignatureGenerator signer = null;
	/**
	 * Static, so every instance shares one in-memory value; it is never written to preferences.
	 */
	private static String storedValue = null;

	public TrackingStorage(Context context) throws PackageManager.NameNotFoundException {
		this.context = context;
		this.appName = this.loadAppName();
		this.referralListener = new ReferralListener(context);
		this.signer = new SignatureGenerator();
	}

	public static String getStoredValue() {
		return TrackingStorage.storedValue;
	}

	public final void setStoredValue(String value) {
		TrackingStorage.storedValue = value;
	}

	/**
	 * A null argument writes nothing, leaving any earlier value in place.
	 */
	public final void saveIatTduid(String iatTduid) {
		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		if (iatTduid != null) {
			 editor.putString("iatTduid", iatTduid);
		}
		editor.commit();
	}

	public final void saveTduid(String tduid, int ltvTimeWindow) {
		// Save the params into the shared preferences
		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		editor.putString(this.appName, tduid);
		// Widened to long so the millisecond product below doesn't overflow an int: 60 days gives
		// 60*24*60*60*1000 = 5,184,000,000, above the int maximum.
		long tdLtvTimeWindow = ltvTimeWindow;
		long nowId = System.currentTimeMillis();
		if (storage != null) {
			// the expiry is only set once; the window defaults to 60 days
			String ltvExpiryLsStr = storage.getString("ltvExpiry", "");
			// The expiry is written only when none exists yet, so later saves replace the TDUID
			// but keep the first window; a window of zero or less falls back to 60 days.
			if ("".equals(ltvExpiryLsStr)) {
				if (tdLtvTimeWindow <= 0) {
					tdLtvTimeWindow = 60;
				}
				long expireDate = nowId + ( tdLtvTimeWindow * 60 * 60 * 24 * 1000 );
				ltvExpiryLsStr = "" + expireDate;
				editor.putString("ltvExpiry", ltvExpiryLsStr);
			}
		}
		editor.commit();
	}

	public final boolean hasStoredTduid() {
		SharedPreferences storage = this.context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		String tduidStr = storage.getString(this.appName, "");

		// An empty stored string counts the same as no TDUID.
		return ((tduidStr != null) && (tduidStr.length() > 0)) ? true : false;
	}

	public final boolean clearTracking( Context ctx) {
		String program = this.referralListener.getProgram();
		String affiliate = this.referralListener.getAffiliate();

		SharedPreferences storage = ctx.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		// Putting null removes each key, as remove would; clearTduid then removes the TDUID key
		// again through the constructor's context.
		editor.putString(ReferralListener.PROGRAM, null);
		editor.putString(ReferralListener.AFFILIATE, null);
		editor.putString(ReferralListener.TDUID, null);
		editor.putString( "ltvExpiry", null );
		editor.putString( "iatTduid", null );
		editor.remove( this.appName );
		editor.commit();
		ctx.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		this.clearTduid();

		return true;
	}

	public final String loadAppName() throws PackageManager.NameNotFoundException {

		Resources resources = context.getResources();
		// The resource is looked up by name in the app's own package; if app_name is absent,
		// getIdentifier returns 0 and getText throws Resources.NotFoundException.
		this.appName = resources.getText(resources.getIdentifier("app_name", "string", context.getPackageName())).toString();
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

		return this.appName;
	}

	public final void clearTduid() {
		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		editor.putString(this.appName, null);
		editor.remove( this.appName );
		editor.commit();
	}

	public final String getTduid() {
		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		String tpo = storage.getString(this.appName, null);
		return tpo;
	}

	public final String getIatTduid() {
		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		String tpo = storage.getString("iatTduid", null);
		return tpo;
	}
	public final void addCachedUrl(String encodedUrl) {

		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		String key = null;

		// store the url in the first free slot
		for (int i = 0; i < 20; i++) {
			key = "cachedUrl" + i;
			if (storage.getString(key, null) == null) {
				editor.putString(key, encodedUrl);
				break;
			}
		}
		editor.commit();
	}

	public final String getAppVersion() throws PackageManager.NameNotFoundException {
		// Every non-digit is stripped, so a version name of "2.1.3-beta" becomes "213".
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.replaceAll("[^0-9]", "");
	}

	public final void removeCachedUrl(String encodedUrl) {

		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		String key = null;
		String cachedUrl = null;

		for (int i = 0; i < 20; i++) {
			key = "cachedUrl" + i;
			cachedUrl = storage.getString(key, null);

			// Matching ignores case, and every slot holding the URL is cleared, not just the
			// first.
			if ((cachedUrl != null) && (encodedUrl != null)) {

				if (encodedUrl.equalsIgnoreCase(cachedUrl)) {
					editor.remove("cachedUrl" + i);
				}
			}
		}
		editor.commit();
	}

	public final String[] getCachedUrls() {
		// Always 20 entries; empty slots are null, so callers must skip nulls.
		String[] cachedUrls = new String[20];
		SharedPreferences storage = context.getSharedPreferences(TRACKING_FILE, Context.MODE_PRIVATE);
		String key = null;

		for (int i = 0; i < 20; i++) {
			key = "cachedUrl" + i;
			cachedUrls[i] = storage.getString(key, null);
		}

		return cachedUrls;
	}

}
