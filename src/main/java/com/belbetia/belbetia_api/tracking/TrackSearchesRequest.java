/*
 * Sends a batch of stored user searches to the tracking endpoint as a single JSON body. The
 * constructor copies the records into Gson-friendly Search objects under a Data wrapper holding
 * the user token. init then serializes that wrapper to a JSONObject and builds a Volley POST whose
 * success and error callbacks both do nothing, so the caller only has to queue it.
 */
package com.belbetia.belbetia_api.tracking;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.APIRequest;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackSearchesRequest {
    private static final String ENDPOINT = "/tracking/events";

    /**
     * Built once in the constructor; its field names become the JSON keys, so renaming them
     * changes the payload the server sees.
     */
    private Data data;

    public TrackSearchesRequest(List<UserSearchRecord> records) {
        data = new Data(records);
    }

    /**
     * The URL is the configured base URL plus /tracking/events, read at call time rather than at
     * construction.
     */
    public JsonObjectRequest init() {
        String url = AppSettings.getInstance().getBaseUrl() + ENDPOINT;
        Log.d(String.format("%s", url));

        return new JsonObjectRequest(url, data(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Response is ignored
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored
            }
        });
    }

    /**
     * Goes through Data.toString, which already produces JSON, then parses it back into a
     * JSONObject. On a parse failure the trace is printed and null is returned as the body.
     */
    private JSONObject data() {
        String data = this.data.toString();
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wrapper serialized as the request body: the user token plus the list of converted searches.
     */
    private class Data {
        private String user_token;
        private List<Search> searches;

        public Data(List<UserSearchRecord> searches) {
            // The token is read once here, so a token that changes after construction is not
            // reflected in the payload.
            this.user_token = APIRequest.getToken();

            this.searches = new ArrayList<>();

            // An empty record list gives an empty searches array, while a null list throws here.
            for (UserSearchRecord record: searches) {
                this.searches.add(new Search(record));
            }
        }

        @Override
        public String toString() {
            // Serializes the outer instance's data field, which is this same object.
            return new Gson().toJson(TrackSearchesRequest.this.data);
        }
    }

    /**
     * Flat copy of one UserSearchRecord whose snake_case field names are the JSON keys sent for
     * each search.
     */
    private class Search {
        private String searched_location;
        private String selected_address;
        private String searched_at;
        private double user_position_latitude;
        private double user_position_longitude;
        private double bounds_ne_latitude;
        private double bounds_ne_longitude;
        private double bounds_sw_latitude;
        private double bounds_sw_longitude;
        private double selected_latitude;
        private double selected_longitude;

        public Search(UserSearchRecord event) {
            this.searched_location      = event.getSearchedLocation();
            this.selected_address       = event.getSelectedAddress();
            this.searched_at            = event.getSearchedAt();
            this.user_position_latitude  = event.getUserPositionLatitude();
            this.user_position_longitude = event.getUserPositionLongitude();
            this.bounds_ne_latitude     = event.getBoundsNeLatitude();
            this.bounds_ne_longitude    = event.getBoundsNeLongitude();
            this.bounds_sw_latitude     = event.getBoundsSwLatitude();
            this.bounds_sw_longitude    = event.getBoundsSwLongitude();
            this.selected_latitude      = event.getSelectedLatitude();
            this.selected_longitude     = event.getSelectedLongitude();
        }
    }
}
