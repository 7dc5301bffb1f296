/*
 * Tracks the device position and turns it into addresses and route estimates for offstreet
 * bookings. A position comes from Android's LocationManager, or from setLocation when an external
 * GPS provider is used. A fix is kept only while it is accurate and recent enough, and it is
 * shared through the geolocation field, which getCurrentGeolocation, onLocationChanged,
 * setLocation and hasLocationFix all rewrite. Bookings asked for before any fix exists wait in a
 * queue until onLocationChanged drains it. calculateEstimation builds a Google Directions request,
 * DownloadTask fetches it off the UI thread, and ParserTask fills a GeolocationEvent and posts it
 * on the event bus.
 */
package com.belbetia.belbetia_service.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.utils.DirectionsJSONParser;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.event.GeolocationEvent;
import com.belbetia.belbetia_service.event.LocationRequestEvent;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.json.JSONObject;

public class GeolocationService
extends Base
implements LocationListener
{
	/**
	 * Holder class: INSTANCE is built once, the first time getServiceTask touches CREATOR.
	 */
	private static final class CREATOR
	{
		private static final ServiceTask INSTANCE = new ServiceTask(GeolocationService.class);
	}

	/**
	 * Casts whatever the shared ServiceTask currently holds to this type.
	 */
	public static GeolocationService getInstance()
	{
		return (GeolocationService)getServiceTask().get();
	}

	public static ServiceTask getServiceTask()
	{
		return CREATOR.INSTANCE;
	}

	/**
	 * Provider status callbacks are ignored; only onLocationChanged reacts to the location
	 * manager.
	 */
	@Override public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override public void onProviderEnabled(String provider) {}

	@Override public void onProviderDisabled(String provider) {}

	private static final String GOOGLE_API_URL = "https://maps.googleapis.com/maps/api/directions";
	/**
	 * Last accepted fix, or null when no valid fix is known; many methods read and replace it.
	 */
	private Geolocation geolocation = null;
	/**
	 * latitude and longitude cache the last coordinates read, so the getters still return them
	 * after geolocation becomes null; they are 0.0 before any fix.
	 */
	private double latitude;
	private double longitude;
	private Address address = null;
	/**
	 * Set whenever geolocation is replaced from a last-known location; cleared once the async
	 * geocode for it has been started.
	 */
	private boolean addressNeedsUpdate = true;

	private LocationManager locationManager;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	/**
	 * When true, getCurrentGeolocation returns the stored fix without asking any provider, and
	 * isValid skips the age check.
	 */
	private boolean usesExternalGpsProvider = false;
	/**
	 * Bookings passed to calculateEstimation while no fix existed; each one is estimated and then
	 * cleared on the next accepted fix.
	 */
	private List<OffstreetBooking> offstreetBookingWaitingForCalculations = new ArrayList<>();

	// The minimum distance to request updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 10;

	/**
	 * While false, onLocationChanged unregisters the listener after one accepted fix, so provider
	 * requests act as one-shot.
	 */
	private boolean continuousUpdate = false;

	private static final int DEFAULT_VALID_DURATION_MINUTES = 60;
	private static final float DEFAULT_MIN_ACCURACY = 1000;
	/**
	 * Sentinel returned by the getDistance overloads when either position is unknown.
	 */
	private static final Float DISTANCE_NOT_AVAILABLE = Float.valueOf(-1);

	private GeolocationService()
	{
		super();
		locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
		try
		{
			// If registration fails, the error is only logged and the service still builds, but it
			// never receives LocationRequestEvent.
			getEventBus().register(this);
		}
		catch (Exception ex)
		{
			log(ex);
		}
		log("Service created");
	}

	public GeolocationService init()
	{
		// The first lookup may register for provider updates and start an address lookup.
		getCurrentGeolocation();
		return this;
	}

	@Override
	public void shutdown()
	{
		log();
		// The listener is removed before the base shutdown, so no location callback can arrive
		// while the service is torn down.
		locationManager.removeUpdates(this);
		super.shutdown();
		getServiceTask().cancel();
	}

	public GeolocationService useExternalGpsProvider(boolean usesExternalGpsProvider)
	{
		this.usesExternalGpsProvider = usesExternalGpsProvider;
		return this;
	}

	public boolean usesExternalGpsProvider()
	{
		return usesExternalGpsProvider;
	}

	public float getDistance(ParkingLocation location)
	{
		float distance;
		// Goes through getCurrentGeolocation, so a distance query can itself register for provider
		// updates or start geocoding.
		Geolocation currentLocation = getCurrentGeolocation();
		Geolocation locationToCheck = location.getGeolocation();
		if((currentLocation == null) ||(locationToCheck == null))
		{
			distance = DISTANCE_NOT_AVAILABLE.floatValue();
		}
		else
		{
		 	distance = currentLocation.distanceTo(locationToCheck);
		}
		return distance;
	}

	public float getDistance(OffstreetBooking booking)
	{
		float distance;
		Geolocation currentLocation = getCurrentGeolocation();
		Geolocation locationToCheck = booking.getGeolocation();
		if((currentLocation == null) ||(locationToCheck == null))
		{
			distance = DISTANCE_NOT_AVAILABLE.floatValue();
		}
		else
		{
			distance = currentLocation.distanceTo(locationToCheck);
		}
		return distance;
	}

	// receiving LocationRequest event
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onLocationUpdateRequestEvent(LocationRequestEvent event)
	{
		// Runs on a background thread; the posted value is null when no valid fix is known.
		postEvent(getCurrentGeolocation());
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Null fixes and fixes with a latitude or longitude of exactly zero are dropped silently,
		// with no fresh lookup.
		if( ! canCheckLocationChange(location))
		{
			return;
		}

		// A fix that is too coarse or too old triggers a fresh lookup, which may register the
		// listener again.
		if( ! isValid(location))
		{
			log("Received non valid geolocation");
			getCurrentGeolocation();
			return;
		}

		geolocation = Geolocation.from(location);
		// Geocoding here is synchronous and runs on the main Looper, which is where
		// requestLocationUpdates delivers callbacks.
		updateAddress();
		logCurrentLocation();

		// The fix just stored passes isValid, so hasLocationFix inside calculateEstimation
		// succeeds and no booking is queued again while the list is being iterated.
		if(offstreetBookingWaitingForCalculations.size() > 0)
		{
			for(OffstreetBooking b : offstreetBookingWaitingForCalculations)
			{
				calculateEstimation(b);
			}
			offstreetBookingWaitingForCalculations.clear();
		}

		postEvent(geolocation);

		// The listener is removed only when a location permission is held.
		if((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
		{
			// Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION was granted
			Log.d(getContext(), "LOCATION permission was NOT granted.");
		}
		else
		{
			if( ! continuousUpdate)
			{
				locationManager.removeUpdates(this);
			}
		}
	}

	private boolean canCheckLocationChange(Location location)
	{
		// A coordinate of exactly zero is treated as a missing fix.
		return (location != null) && (location.getLatitude() != 0) && (location.getLongitude() != 0);
	}

	/**
	 * GPS is preferred and network is used only when GPS is off. Without permission it returns
	 * before setting the flag. If both providers are off, the flag is set but nothing is
	 * registered.
	 */
	public GeolocationService startContinuousUpdate()
	{
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
		{
			// Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION was granted
			Log.d(getContext(), "LOCATION permission was NOT granted.");
			return this;
		}

		continuousUpdate = true;
		log("Continuous location update started.");

		if(isGPSEnabled)
		{
			requestLocationUpdates(LocationManager.GPS_PROVIDER);
		}
		else if(isNetworkEnabled)
		{
			requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
		}
		return this;
	}

	public GeolocationService stopContinuousUpdate()
	{
		// A call while updates are stopped does nothing. Otherwise removeUpdates also cancels any
		// one-shot request made by getCurrentGeolocation.
		if(continuousUpdate)
		{
			continuousUpdate = false;
			log("Continuous location update stopped.");
			locationManager.removeUpdates(this);
		}
		return this;
	}

	/**
	 * An external provider returns the stored fix unchecked. Otherwise providers are consulted
	 * only while the stored fix is invalid, so a fix still inside its lifetime comes back
	 * unchanged without new requests. An invalid result is returned as null.
	 */
	public Geolocation getCurrentGeolocation()
	{
		if(usesExternalGpsProvider)
		{
			return geolocation;
		}
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
		{
			// Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION was granted
			Log.d(getContext(), "LOCATION permission was NOT granted.");
		}
		else
		{
			// Because of the else-if, network is tried only when GPS is disabled, not when the GPS
			// last-known fix is invalid; that case falls through to the passive provider below.
			if(( ! isValid(geolocation)) && isGPSEnabled)
			{
				// First try the GPS provider
				geolocation = Geolocation.from(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
				addressNeedsUpdate = true;
				requestLocationUpdates(LocationManager.GPS_PROVIDER);
			}
			else if(( ! isValid(geolocation)) && isNetworkEnabled)
			{
				// Otherwise fall back to the network provider
				geolocation = Geolocation.from(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				addressNeedsUpdate = true;
				requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
			}

			if( ! isValid(geolocation))
			{
				log("Getting stored locations");
				// The passive provider is only read; no updates are requested from it.
				geolocation = Geolocation.from(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
				addressNeedsUpdate = true;
			}
		}

		if( ! isValid(geolocation))
		{
			// Callers get null rather than a stale or inaccurate fix.
			geolocation = null;
		}
		else if(addressNeedsUpdate)
		{
			updateAddressAsync();
			// The flag is cleared at once, before the background geocode finishes, so each new
			// last-known fix is geocoded at most once here.
			addressNeedsUpdate = false;
		}

		logCurrentLocation();
		return geolocation;
	}

	public GeolocationService setGeolocation(Location location)
	{
		setLocation(Geolocation.from(location));
		return this;
	}

	public GeolocationService setLocation(Geolocation geolocation)
	{
		// Stores the fix without validation or address refresh; with an external provider this is
		// the only way a position arrives.
		this.geolocation = geolocation;
		return this;
	}

	public LatLng getCurrentLatLng()
	{
		return getLatLng(getCurrentGeolocation());
	}

	public Address getCurrentAddress()
	{
		// Geocodes synchronously only when no address exists yet; otherwise the cached address is
		// returned, even if it belongs to an earlier fix.
		if(address == null)
		{
			updateAddress();
		}
		return address;
	}

	public Address getLocationAddress(Geolocation geolocation)
	{
		Address address = null;
		List<Address> addresses = getAddresses(geolocation);
		if((addresses != null) &&( ! addresses.isEmpty()))
		{
			// getAddresses asks for at most one result; null or empty gives null.
			address = addresses.get(0);
		}
		return address;
	}

	public boolean isGPSEnabled()
	{
		// Reflects the last refresh in getCurrentGeolocation or startContinuousUpdate, not the
		// live provider state.
		return isGPSEnabled;
	}

	public boolean isNetworkEnabled()
	{
		return isNetworkEnabled;
	}

	public boolean isValid(Location location)
	{
		boolean result = false;
		if(location == null)
		{
			return result; // false
		}
		// Either setting may be null, and then the defaults below apply: accuracy 1000 and 60
		// minutes.
		Float minAccuracy = AppSettings.getInstance().getGpsLocationAccuracy();
		Integer durationInMinutes = AppSettings.getInstance().getGpsLocationTimeToLive(); // validity time

		if(minAccuracy == null)
		{
			minAccuracy = DEFAULT_MIN_ACCURACY;
		}

		if(durationInMinutes == null)
		{
			durationInMinutes = DEFAULT_VALID_DURATION_MINUTES;
		}

		// The Joda time's fields are copied into a Calendar started from the current millis, so
		// the milliseconds of now are kept and the cutoff stays within a second of dtNow.
		DateTime dtNow = DateTime.now().minusMinutes(durationInMinutes); // always subtract minutes
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.YEAR, dtNow.getYear());
		c.set(Calendar.DAY_OF_YEAR, dtNow.getDayOfYear());
		c.set(Calendar.HOUR_OF_DAY, dtNow.getHourOfDay());
		c.set(Calendar.MINUTE, dtNow.getMinuteOfHour());
		c.set(Calendar.SECOND, dtNow.getSecondOfMinute());
		Long validTimeFrom = c.getTimeInMillis();

		// An external GPS provider skips the age check
		result =
			(location.getAccuracy() <(minAccuracy))
			&&(usesExternalGpsProvider ||(location.getTime() >(validTimeFrom)));
		return result;
	}

	public double getLatitude()
	{
		if(geolocation != null)
		{
			// Refreshes the cache only while a fix exists; otherwise the last cached value, or
			// 0.0, is returned.
			latitude = geolocation.getLatitude();
		}
		return latitude;
	}

	public double getLongitude()
	{
		if(geolocation != null)
		{
			longitude = geolocation.getLongitude();
		}
		return longitude;
	}

	public GeolocationService calculateEstimation(OffstreetBooking booking)
	{
		// hasLocationFix refreshes geolocation. A booking added twice is estimated twice when the
		// queue drains.
		if( ! hasLocationFix())
		{
			offstreetBookingWaitingForCalculations.add(booking);
			return this;
		}
		// A booking without a geolocation gives a null destination, so no estimation is requested
		// for it.
		LatLng origin = getLatLng(getCurrentGeolocation());

		LatLng destination = getLatLng(booking.getGeolocation());
		if(destination == null)
		{
			return this;
		}

		// Getting URL to the Google Directions API
		String url = getDirectionsUrl(origin, destination);

		GeolocationEvent event = new GeolocationEvent();
		// Straight-line distance, or -1 when unavailable, stored on the booking before the route
		// request.
		booking.setDirectDistanceFromUser(getDistance(booking));

		// The event carries the booking and its endpoints through both background tasks until
		// ParserTask posts it.
		event
			.setOffstreetBooking(booking)
			.setBookingId(booking.getId())
			.setOrigin(origin)
			.setDestination(destination);

		if(booking != null)
		{
			// The offset from the local start time is added to the system clock, so a booking
			// starting in two hours gives now plus 7,200. The value is in seconds.
			url
				+=
				String
					.format("&arrival_time=%s",((booking.getLocalStartDateTime().getMillis()
						- DateTime.now().getMillis())
						+ System.currentTimeMillis()) / 1000);
		}
		log("GET: %s", url);

		// Start downloading json data from Google Directions API
		DownloadTask downloadTask = new DownloadTask(event);
		// Returns at once; the result arrives later as a GeolocationEvent on the bus.
		downloadTask.execute(url);
		return this;
	}

	public GeolocationService requestLocationUpdates(String provider)
	{
		if((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
		{
			// Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION was granted
			Log.d(getContext(), "LOCATION permission was NOT granted.");
		}
		else
		{
			// Callbacks are delivered on the main Looper, so they arrive even when the calling
			// thread never loops; a Looper is still prepared on plain background threads.
			if(Looper.myLooper() == null)
			{
				try
				{
					Looper.prepare();
				}
				catch (Exception ex)
				{
					log(ex);
				}
			}
			// Updates come at most every 10 seconds and after 10 metres of movement.
			locationManager.requestLocationUpdates(provider,(MIN_TIME_BW_UPDATES),(MIN_DISTANCE_CHANGE_FOR_UPDATES), this, Looper.getMainLooper());
		}
		return this;
	}

	public boolean hasLocationFix()
	{
		boolean result = false;
		// Has the side effects of getCurrentGeolocation, including possibly setting geolocation to
		// null.
		geolocation = getCurrentGeolocation(); // make sure we have updated location from GPS provider
		if(geolocation != null)
		{
			result = true;
		}
		return result;
	}

	public LatLng getLatLng(Geolocation location)
	{
		LatLng latLng = null;
		if(location != null)
		{
			latLng = location.getLatLng();
		}
		return latLng;
	}

	public void updateAddress()
	{
		// Blocks on the Geocoder. A null or empty result leaves the old address in place and posts
		// nothing.
		List<Address> addresses = getAddresses();
		if((addresses != null) &&( ! addresses.isEmpty()))
		{
			address = addresses.get(0); // Only the first match in the list will be displayed.
			postEvent(address);
		}
	}

	public GeolocationService updateAddressAsync()
	{
		// Geocoding runs in the background, and the address field is assigned and posted in
		// onPostExecute on the UI thread.
		new AsyncTask<Void, Integer, List<Address>>()
		{
			@Override
			protected List<Address> doInBackground(Void... params)
			{
				// Reads geolocation when the background work runs, not when the task was created.
				return getAddresses();
			}

			@Override
			protected void onPostExecute(List<Address> addresses)
			{
				if((addresses != null) &&( ! addresses.isEmpty()))
				{
					address = addresses.get(0); // Only the first match in the list will be displayed.
					postEvent(address);
				}
			}
		}.execute();
		return this;
	}

	private List<Address> getAddresses()
	{
		return getAddresses(geolocation);
	}

	private List<Address> getAddresses(Geolocation geolocation)
	{
		if(geolocation == null)
		{
			return null;
		}

		// Asks for a single result in the device locale.
		Geocoder geocoder = new Geocoder(SystemService.getInstance().getContext(), Locale.getDefault());
	 	List<Address> addresses;

	 	try
		{
			addresses =
				geocoder
					.getFromLocation(geolocation.getLatitude(), geolocation.getLongitude(), 1);
		}
	 	catch (IOException ex)
		{
			// An IOException yields null, which callers treat the same as no match.
			addresses = null;
		}

		return addresses;
	}

	/**
	 * Static, so the task holds only the event and no reference to the service.
	 */
	private static class DownloadTask extends AsyncTask<String, Void, String>
	{
		private GeolocationEvent geoEvent;

		public DownloadTask(GeolocationEvent geoEvent)
		{
			this.geoEvent = geoEvent;
		}

		@Override // Downloading data in non-ui thread
		protected String doInBackground(String... url)
		{
			// For storing data from web service
			String data = "";
			try
			{
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			}
			catch (Exception ex)
			{
				// Any failure leaves data empty, and that empty string is still handed to
				// ParserTask.
				Log.d("Background Task", ex.toString());
			}
			return data;
		}

		@Override // Executes in UI thread, after the execution of
		// doInBackground()
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread and starts the parse as a second background task.
			new ParserTask(this.geoEvent).execute(result);
		}
	}

	private static class ParserTask extends AsyncTask
	<
		String,
		Integer,
		List
		<
			List
				<HashMap<String, String>>
		>
	>
	{
		private GeolocationEvent geoEvent;

		public ParserTask(GeolocationEvent geoEvent)
		{
			this.geoEvent = geoEvent;
		}

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData)
		{
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;
			try
			{
				// An empty download makes the JSONObject constructor throw; routes stay null and
				// no event is posted.
				jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();

				// Starts parsing data
				routes = parser.parse(jObject);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return routes;
		}

		@Override
		protected void onPostExecute(List<List
			<HashMap<String, String>>
		> result)
		{
			PolylineOptions lineOptions = null;
			List< HashMap<String, String> > path;
			String distanceText = "";
			String durationText = "";
			Integer distanceValue = 0;
			Integer durationValue = 0;

			// Null or empty routes post nothing, so listeners for this booking get no answer.
			if(result == null || result.size() < 1)
			{
			}
			else
			{
				// Traversing through all the routes
				ArrayList<LatLng> points = null;
				// Each route overwrites points, lineOptions, distance and duration, so only the
				// last route reaches the event.
				for(int i = 0 ; i < result.size() ; i++)
				{
					points = new ArrayList<>();
					lineOptions = new PolylineOptions();

					// Fetching i-th route
					path = result.get(i);

					// Fetching all the points in i-th route
					for(int j = 0 ; j < path.size() ; j++)
					{
						HashMap<String, String> point = path.get(j);

						// Entry 0 of a path holds distance and entry 1 holds duration; the rest
						// are points. A path of 5 entries yields 3 points.
						if(j == 0) // Get distance from the list
						{
							distanceText = point.get("distance-text");
							distanceValue = Integer.parseInt(point.get("distance-value"));
						}
						else if(j == 1) // Get duration from the list
						{
							durationText = point.get("duration-text");
							durationValue = Integer.parseInt(point.get("duration-value"));
						}
						else
						{
							double lat = Double.parseDouble(point.get("lat"));
							double lng = Double.parseDouble(point.get("lng"));
							LatLng position = new LatLng(lat, lng);
							points.add(position);
						}
					}
					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
				}
				geoEvent
					.setPoints(points)
					.setLineOptions(lineOptions)
					.setDistanceText(distanceText)
					.setDurationText(durationText)
					.setDistance(distanceValue)
					.setDuration(durationValue);

				// Posted on the shared event bus; setBookingId lets listeners tell estimates
				// apart.
				EventService.getInstance().getEventBus().post(geoEvent);
			}
		}
	}

	/**
	 * Builds base/json?origin=lat,lng&destination=lat,lng&sensor=false. For example, origin
	 * 52.1,21.0 gives "origin=52.1,21.0". Both arguments must be non-null.
	 */
	private String getDirectionsUrl(LatLng origin,LatLng dest)
	{

		// Origin of route
		String strOrigin = String.format("origin=%s,%s", origin.latitude, origin.longitude);

		// Destination of route
		String strDest = String.format("destination=%s,%s", dest.latitude, dest.longitude);

		// Sensor parameter
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = String.format("%s&%s&%s", strOrigin, strDest, sensor);

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = String.format("%s/%s?%s", GOOGLE_API_URL, output, parameters);
		return url;
	}

	/** A method to download json data from url */
	private static String downloadUrl(String strUrl) throws IOException
	{
		String data = "";
		URL url = new URL(strUrl);

		// Creating an http connection to communicate with url
		HttpURLConnection urlConnection =(HttpURLConnection)url.openConnection();
		try (InputStream iStream = urlConnection.getInputStream())
		{
			// Reading data from url
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuilder sb = new StringBuilder();

			String line = "";
			while((line = br.readLine()) != null)
			{
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		}
		catch (Exception ex)
		{
			Log.d("Exception while downloading url ", ex.toString());
		}
		finally
		{
			urlConnection.disconnect();
		}
		return data;
	}

	private void logCurrentLocation()
	{
		// Logs only when a fix exists.
		if(geolocation != null)
		{
			log
				(
					"Current geolocation (%s): %s :: %s",
					geolocation.getProvider(),
					geolocation.getLatitude(),
					geolocation.getLongitude()
				);
		}
	}

	private Context getContext()
	{
		// Uses the application context, so the service works without any activity.
		return BelbetiaApplication.getContext();
	}

}
