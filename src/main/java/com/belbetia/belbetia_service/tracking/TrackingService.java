/*
 * Sends analytics events to Firebase Analytics for bookings, checkout, purchases, login, sign-up
 * and search. Each track method builds a map of string parameters from its arguments and hands it
 * to pushEvent. pushEvent copies the map into a Bundle, logs it and calls logEvent under the given
 * event name. pushEvent and every track method return this, so calls can be chained on the
 * instance from getInstance.
 */
package com.belbetia.belbetia_service.tracking;

import android.os.Bundle;
import android.text.format.DateFormat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class TrackingService extends Base
{
	/**
	 * Taken from the application context when the service object is built, and used by every event
	 * this class sends.
	 */
	private FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BelbetiaApplication.getContext());

	private TrackingService()
	{
	}

	//--------------------------------------------------------------------------------

	public static TrackingService getInstance()
	{
		return (TrackingService)getServiceTask().get();
	}

	public static ServiceTask getServiceTask()
	{
		return CREATOR.INSTANCE;
	}

	//--------------------------------------------------------------------------------

	@Override
	public void shutdown()
	{
		log();
		super.shutdown();

		getServiceTask().cancel();
	}

	//--------------------------------------------------------------------------------

	public FirebaseAnalytics getFirebaseAnalytics()
	{
		return firebaseAnalytics;
	}

	//--------------------------------------------------------------------------------

	public TrackingService pushEvent(String eventKey, Map<String, String> params)
	{
		Bundle bundle = new Bundle();

		// Keys are copied as given. String.valueOf turns a null value into the text "null" rather
		// than leaving the key out, and an empty map sends the event with an empty bundle.
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}

		log(eventKey, params);

		getFirebaseAnalytics().logEvent(eventKey, bundle);
		// Returning this lets callers chain further track calls.
		return this;
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackBookingCreated(OffstreetBooking booking)
	{
		ParkingLocation parkingLocation = booking.getParkingLocation();

		HashMap<String, String> params = new HashMap<>();
		// BigDecimal.toString keeps the scale, so an amount of 12.50 is sent as "12.50". Created
		// and cancelled send the booking's stored amount and currency.
		params.put("price", booking.getAmount().toString());
		params.put("currency", booking.getCurrency());
		params.put("country", parkingLocation.getCountry());
		params.put("city", parkingLocation.getCity());

		return pushEvent("booking_created", params);
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackBookingExtended(OffstreetBooking booking, double price, String currency)
	{
		ParkingLocation parkingLocation = booking.getParkingLocation();

		Map<String, String> params = new HashMap<>();
		// The extended event takes price and currency from the arguments, not from the booking.
		// Double.toString always shows a decimal part: 5 becomes "5.0" and 4.5 becomes "4.5".
		params.put("price", Double.toString(price));
		params.put("currency", currency);
		params.put("country", parkingLocation.getCountry());
		params.put("city", parkingLocation.getCity());

		return pushEvent("booking_extended", params);
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackBookingCancelled(OffstreetBooking booking)
	{
		ParkingLocation parkingLocation = booking.getParkingLocation();

		HashMap<String, String> params = new HashMap<>();
		params.put("price", booking.getAmount().toString());
		params.put("currency", booking.getCurrency());
		params.put("country", parkingLocation.getCountry());
		params.put("city", parkingLocation.getCity());

		return pushEvent("booking_cancelled", params);
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackBeginCheckout(ParkingLocation parkingLocation, BigDecimal price, String currency, DateTime startDate, DateTime endDate)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("price", price.toString());
		params.put("currency", currency);
		params.put("start_date", getFormattedDate(startDate));
		params.put("end_date", getFormattedDate(endDate));
		// Produces "City, Country", city first, from the parking location.
		params.put("destination", String.format("%s, %s", parkingLocation.getCity(), parkingLocation.getCountry()));

		return pushEvent("begin_checkout", params);
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackPurchase(OffstreetBooking booking, boolean isBookingExtended)
	{
		HashMap<String, String>  params = new HashMap<>();
		params.put("price", booking.getAmount().toString());
		params.put("currency", booking.getCurrency());
		// Same "City, Country" text as checkout, but under the key location.
		params.put("location", String.format("%s, %s", booking.getParkingLocation().getCity(), booking.getParkingLocation().getCountry()));

		if (isBookingExtended)
		{
			// Only extensions carry a value parameter, with the fixed text booking_extended; a
			// first purchase sends three parameters.
			params.put("value", "booking_extended");
		}

		return pushEvent("ecommerce_purchase", params);
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackPurchaseRefund(OffstreetBooking booking)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("price", booking.getAmount().toString());
		params.put("currency", booking.getCurrency());
		params.put("location", String.format("%s, %s", booking.getParkingLocation().getCity(), booking.getParkingLocation().getCountry()));

		// Sends the booking's full stored amount as the refunded price.
		return pushEvent("purchase_refund", params);
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackLogin(boolean viaFacebook)
	{
		// An anonymous HashMap subclass whose initializer adds the single method entry: "facebook"
		// when viaFacebook is true, otherwise "email".
		Map<String, String> params = new HashMap<String, String>()
		{
			{
				put("method", viaFacebook ? "facebook" : "email");
			}
		};

		// The return value of pushEvent is dropped; returning this afterwards gives the same
		// chaining as the other track methods.
		pushEvent("login", params);
		return this;
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackRegisterDone(boolean viaFacebook)
	{
		Map<String, String> params = new HashMap<String, String>()
		{
			{
				put("method", viaFacebook ? "facebook" : "email");
			}
		};

		pushEvent("sign_up", params);
		return this;
	}

	//--------------------------------------------------------------------------------

	public TrackingService trackSearch(String searchTerm)
	{
		Map<String, String> params = new HashMap<String, String>()
		{
			{
				// The search term is passed through unchanged; a null term reaches Firebase as
				// "null" through pushEvent.
				put("search_term", searchTerm);
			}
		};

		pushEvent("view_search_results", params);
		return this;
	}

	//--------------------------------------------------------------------------------

	private static String getFormattedDate(DateTime dateTime)
	{
		// Formats in the device's default time zone as day / month / year followed by 24-hour time
		// with seconds. The trailing space in the pattern is kept in the sent text.
		return DateFormat.format("dd / MM / yyyy HH:mm:ss ", dateTime.toDate()).toString();
	}

	//--------------------------------------------------------------------------------
	private static final class CREATOR
	{
		/**
		 * Same lazy holder as in the other services: the task is built on the first call to
		 * getServiceTask.
		 */
		private static final ServiceTask INSTANCE = new ServiceTask(TrackingService.class);
	}

	//---------------------------------------------------------------------------------
}
