/*
 * Walks each route's legs and their steps in one pass, adding up the leg distances and durations
 * while decoding every step polyline into a separate points list. The route list is built only
 * after all legs are read, so the two summary entries can go in front of the points. The parser
 * keeps no state between calls.
 */
package com.belbetia.belbetia_app.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Google Directions API reply. Each route becomes one list: first an entry with
 * "distance-text"/"distance-value" (metres), then one with "duration-text"/"duration-value"
 * (seconds), both summed over the route's legs, then one "lat"/"lng" entry per point of the
 * decoded step polylines.
 */
public class DirectionsJSONParser {

    /**
     * Any missing key among routes, legs, steps, distance, duration or polyline makes a getJSON
     * call throw JSONException, so one malformed route aborts the whole parse. An empty routes
     * array gives an empty list.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jsonRoutes = json.getJSONArray("routes");

        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONArray legs = jsonRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> points = new ArrayList<>();
            // Totals are summed as ints over the legs: legs of 1200 m and 800 m give "2000".
            int distance = 0;
            int duration = 0;
            String distanceText = "";
            String durationText = "";

            for (int j = 0; j < legs.length(); j++) {
                JSONObject leg = legs.getJSONObject(j);
                distance += leg.getJSONObject("distance").getInt("value");
                duration += leg.getJSONObject("duration").getInt("value");
                // Texts are the API's own wording; with several legs the last one is kept.
                distanceText = leg.getJSONObject("distance").getString("text");
                durationText = leg.getJSONObject("duration").getString("text");

                JSONArray steps = leg.getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String polyline = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // PolyUtil.decode turns the encoded points string into LatLng values in path
                    // order.
                    for (LatLng point : PolyUtil.decode(polyline)) {
                        HashMap<String, String> entry = new HashMap<>();
                        // Coordinates are kept as text, so readers must parse them back into
                        // numbers.
                        entry.put("lat", Double.toString(point.latitude));
                        entry.put("lng", Double.toString(point.longitude));
                        points.add(entry);
                    }
                }
            }

            // Readers take index 0 and index 1 as the summaries and read coordinates from index 2
            // on, so this order must not change.
            List<HashMap<String, String>> path = new ArrayList<>();
            HashMap<String, String> distanceEntry = new HashMap<>();
            distanceEntry.put("distance-text", distanceText);
            distanceEntry.put("distance-value", Integer.toString(distance));
            path.add(distanceEntry);

            HashMap<String, String> durationEntry = new HashMap<>();
            durationEntry.put("duration-text", durationText);
            durationEntry.put("duration-value", Integer.toString(duration));
            path.add(durationEntry);

            path.addAll(points);
            routes.add(path);
        }

        return routes;
    }
}
