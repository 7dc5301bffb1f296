/*
 * Fetches a page of bookings, filtered through count, offset and status placeholders in the query,
 * and splits the returned JSON array into on-street and off-street lists. Each element is first
 * read as a BaseBooking only to ask isOffstreet, then parsed again into its concrete type. The
 * three BookingsListener callbacks then fire in a fixed order: the off-street list, then the
 * on-street list, then the combined count.
 */
package com.belbetia.belbetia_api.bookings;

import com.google.gson.Gson;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingsRequest extends GetJsonArrayRequest<Object> {

    private static final String URL = "/bookings?count={count}&offset={offset}&status={status}";

    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_ALL = "all";

    public static final String TYPE_ONSTREET = "onstreet";
    public static final String TYPE_OFFSTREET = "offstreet";
    public static final String TYPE_ALL = "all";


    public interface BookingsListener {
        void OnOnstreetBookingsReceived(List<OnstreetBooking> bookings);
        void OnOffBookingsReceived(List<OffstreetBooking> bookings);
        void OnTotalBookingsReceived(int count);
    }

    public BookingsRequest(BookingsListener listener, ApiErrorListener errorListener) {

        super(URL, (JSONArray jsonArray) -> {

            Log.functionCall(BookingsRequest.class);

            List<OnstreetBooking> onstreetBookingsList = new ArrayList<>();
            List<OffstreetBooking> offstreetBookingsList = new ArrayList<>();
            Gson gson = new Gson();
            for(int i = 0; i < jsonArray.length(); ++i) {

                try {

                JSONObject booking = jsonArray.getJSONObject(i);
                // This is a light first pass: the element's JSON text is parsed as BaseBooking
                // only to choose the concrete class for the second parse.
                BaseBooking baseBooking = gson.fromJson(booking.toString(), BaseBooking.class);


                    if(baseBooking.isOffstreet()) {
                        offstreetBookingsList.add(gson.fromJson(booking.toString(), OffstreetBooking.class));
                    } else {
                        onstreetBookingsList.add(gson.fromJson(booking.toString(), OnstreetBooking.class));
                    }
                } catch (Exception ex) {
                    // A malformed element is logged and skipped, so one bad entry does not lose
                    // the rest of the page.
                    Log.e(ex);
                }
            }

            listener.OnOffBookingsReceived(offstreetBookingsList);
            listener.OnOnstreetBookingsReceived(onstreetBookingsList);
            // The total counts only the elements parsed here. For example, five elements with one
            // failing give 4, not a total held by the server.
            listener.OnTotalBookingsReceived(offstreetBookingsList.size() + onstreetBookingsList.size());
        }, errorListener);
    }
}
