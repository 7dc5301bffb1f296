package com.velrator.sdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.velrator.sdk.utils.TrackingStorage;

import java.util.Random;
import java.util.UUID;

public final class DeviceIdentifier {

	private Context context = null;
	private static String cachedDeviceId = null;

	public DeviceIdentifier(Context context) {
		super();
		this.context = context;
		DeviceIdentifier.cachedDeviceId = null;
	}

	public static void clearCachedDeviceId() {
      DeviceIdentifier.cachedDeviceId = null;
    }

	/**
	 * Returns an ID, particular to this device.
	 * Works as follows:
	 *  - if the stored TDUID equals the Android ID and no refresh is forced, that value is cached and returned
	 *  - if a refresh is forced and either the stored TDUID equals the Android ID or no ID is cached yet,
	 *    a new random UUID is generated
	 *  - otherwise, if no ID is cached and no refresh is forced, the Android ID is used
	 *
	 * @param forceRefresh - if set to true, a new id may be generated even if a TDUID is stored
	 * @return the device id
	 */
	public final String getDeviceIdentifier(boolean forceRefresh) {

		boolean newId = false;
		String androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.v("**", "getDeviceIdentifier="+androidDeviceId);
		String tduid = null;

		try {
			tduid = new TrackingStorage(context).getTduid();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MobileSDK", "Could not access the app resources");
		}

		// if aid already used as TDUID, return the previous value
		if ((tduid != null) && (androidDeviceId != null) && (tduid.equals(androidDeviceId))) {

			if (!forceRefresh) {
				DeviceIdentifier.cachedDeviceId = tduid;
			} else {
				newId = true;
			}
		}


		// otherwise generate a random id and cache it
        if (newId || (forceRefresh && (DeviceIdentifier.cachedDeviceId == null))) {
	        Random random = new Random(System.currentTimeMillis());
	        String longId = Double.toString(random.nextDouble() * 1000.0);
	        longId += androidDeviceId;

	        UUID uuid = new UUID(longId.hashCode(), random.hashCode());
	        DeviceIdentifier.cachedDeviceId = uuid.toString();
       }

       if ((DeviceIdentifier.cachedDeviceId == null) && (!forceRefresh)) {
        	DeviceIdentifier.cachedDeviceId = androidDeviceId;
       }

       return DeviceIdentifier.cachedDeviceId;
	}
}
