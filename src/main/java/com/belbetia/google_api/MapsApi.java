/*
 * Wraps HTTP calls to the Maps web services (directions, geocoding and place autocomplete) under
 * one API key. Each request method builds a URI template and a map of variables, then hands both
 * to a new RestTemplate with a Gson converter, which fills the placeholders and parses the JSON
 * into model classes. Most failures are caught and returned as null or empty results. Two calls
 * run a Callable on a one-thread executor and block on its result. Autocomplete can also run
 * through an AsyncTask, where each new request cancels the previous one kept in
 * lastAutoCompleteWaitTask.
 */
package com.belbetia.google_api;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.google_api.interfaces.OnPlacesAutoCompleteResult;
import com.belbetia.google_api.model.Address;
import com.belbetia.google_api.model.CompoundAddressResult;
import com.belbetia.google_api.model.DirectionLeg;
import com.belbetia.google_api.model.DirectionResult;
import com.belbetia.google_api.model.GeometryResult;
import com.belbetia.google_api.model.MultipleWaypointsDirectionResult;
import com.belbetia.google_api.model.PlacesAutoCompleteResult;
import com.belbetia.google_api.model.Prediction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MapsApi extends Base {
    public static final String ENDPOINT = "https://maps.googleapis.com/maps/api";
    /**
     * Margin in degrees. It pads the bias box built from an offset point and widens the returned
     * geocoding box on every side.
     */
    private static final double DELTA = 0.003;
    public static final int KM_IN_METERS = 1000;
    /**
     * 500 × 1000 = 500000 meters.
     */
    public static final int DEFAULT_AUTOCOMPLETE_RADIUS = KM_IN_METERS * 500;
    private String apiKey;
    /**
     * Most recently started autocomplete task. It is read and replaced only inside
     * synchronized(this), so a new request can cancel it.
     */
    private MapsApi.PlacesAutoCompleteResultTask lastAutoCompleteWaitTask;

    //region Directions API

    public MapsApi(String apiKey) {
        this.apiKey = apiKey;
    }

    public List<LatLng> pointsFromDirection(LatLng A, LatLng B) {
        DirectionResult dirRes = null;
        // The request runs on a one-thread pool, but get() makes the caller wait for it. An
        // interrupted or failed call leaves dirRes null, and the pool is shut down after each
        // call.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            dirRes = executor.submit(new GoogleDirectionCaller(A.latitude, A.longitude,
                    B.latitude, B.longitude)).get();
        } catch (InterruptedException | ExecutionException ignore) {
        }
        executor.shutdown();
        List<LatLng> path = null;
        // Only the first route's overview polyline is decoded. With no response or no routes the
        // method returns null.
        if (dirRes != null && dirRes.routes.size() > 0) {
            path = decodePolyLine(dirRes.routes.get(0).overview_polyline.points);
        }
        return path;
    }

    public List<List<LatLng>> routeThroughPoints(List<LatLng> points) {
        // An origin and a destination are required, so fewer than two points gives null.
        if (points.size() < 2) {
            return null;
        }
        Map<String, String> vars = new HashMap<>();
        vars.put("origin", getUrlString(points.get(0)));
        vars.put("destination", getUrlString(points.get(points.size() - 1)));
        StringBuilder waypointsBuilder = new StringBuilder("");
        // Points between the first and last become waypoints joined by '|'. For four points p0..p3
        // the loop appends 'p1|' and the final append adds 'p2'. With exactly two points the value
        // stays empty.
        if (points.size() > 2) {
            int i = 1;
            for (; i < points.size() - 2; i++) {
                waypointsBuilder.append(getUrlString(points.get(i))).append("|");
            }
            waypointsBuilder.append(getUrlString(points.get(i)));
        }
        vars.put("waypoints", waypointsBuilder.toString());
        // RestTemplate fills the braced placeholders from vars and URL-encodes the values. The key
        // is formatted straight into the string.
        String requestString = String.format("%s/directions/json?origin={origin}&destination={destination}&waypoints={waypoints}&sensor=true&key=%s", ENDPOINT, getApiKey());

        RestTemplate restTemplate = new RestTemplate();
        List<DirectionLeg> legs;
        List<List<LatLng>> result;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            MultipleWaypointsDirectionResult response = restTemplate.getForObject(requestString, MultipleWaypointsDirectionResult.class, vars);
            // Only the first route's legs are used. A missing response or an empty route list
            // yields null, as does any exception during the request.
            if (response != null && response.routes.size() > 0) {
                legs = response.routes.get(0).legs;
            } else {
                return null;
            }
            result = new ArrayList<>(legs.size());
        } catch (Exception e) {
            return null;
        }
        // Each leg becomes one list of points, made by joining the decoded polylines of its steps
        // in order. An exception here stops the loop, and the legs decoded so far are returned.
        try {
            for (int i = 0; i < legs.size(); i++) {
                List<LatLng> legResult = new ArrayList<>();
                DirectionLeg leg = legs.get(i);
                for (int j = 0; j < leg.steps.size(); j++) {
                    legResult.addAll(decodePolyLine(leg.steps.get(j).polyline.points));
                }
                result.add(legResult);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public String getAddressFromLocation(LatLng location) {
        Map<String, String> vars = new HashMap<>();
        String locationStr = location.toString();
        // Keeps the text between the first '(' and ')' of the LatLng's toString and strips its
        // whitespace, leaving 'lat,lng' for the latlng parameter.
        locationStr = locationStr.substring(locationStr.indexOf('(') + 1, locationStr.indexOf(')'));
        vars.put("latlng", locationStr.replaceAll("\\s", ""));
        String requestString = String.format("%s/geocode/json?latlng={latlng}&sensor=true&key=%s", ENDPOINT, getApiKey());

        RestTemplate restTemplate = new RestTemplate();
        CompoundAddressResult response;
        // Stays empty when the request fails or returns no results; otherwise it becomes the first
        // result's formatted address.
        String result = "";
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            response = restTemplate.getForObject(requestString, CompoundAddressResult.class, vars);
            if (response != null && response.results.size() > 0) {
                result = response.results.get(0).formatted_address;
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    public DirectionResult getDirections(String from, String to) {
        Map<String, String> vars = new HashMap<>();
        // Spaces become '+' before RestTemplate encodes the value.
        vars.put("origin", from.replaceAll(" ", "+"));
        vars.put("destination", to.replaceAll(" ", "+"));
        String requestString = String.format("%s/directions/json?origin={origin}&destination={destination}&sensor=false&key=%s", ENDPOINT, getApiKey());

        RestTemplate restTemplate = new RestTemplate();
        DirectionResult response = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            response = restTemplate.getForObject(requestString, DirectionResult.class, vars);
            // A status other than OK gives null. A null response throws here, the exception is
            // caught, and null is returned as well.
            if (!response.status.equalsIgnoreCase("ok")) {
                return null;
            }
        } catch (Exception ignored) {
        }
        return response;
    }

    public DirectionResult getDirections(LatLng from, LatLng to) {
        Map<String, String> vars = new HashMap<>();
        // Locale.US keeps '.' as the decimal separator on any device locale. Five decimals are
        // kept, so 48.858370,2.294481 becomes '48.85837,2.29448'.
        vars.put("origin", String.format(Locale.US, "%.5f,%.5f", from.latitude, from.longitude));
        vars.put("destination", String.format(Locale.US, "%.5f,%.5f", to.latitude, to.longitude));
        String requestString = String.format("%s/directions/json?origin={origin}&destination={destination}&sensor=true&key=%s", ENDPOINT, getApiKey());

        RestTemplate restTemplate = new RestTemplate();
        DirectionResult response = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            response = restTemplate.getForObject(requestString, DirectionResult.class, vars);
            if (!response.status.equalsIgnoreCase("ok")) {
                return null;
            }
        } catch (Exception ignored) {
        }
        return response;
    }

    public DirectionResult getDirectionsForWalking(LatLng from, LatLng to) {
        Map<String, String> vars = new HashMap<>();
        // Six decimals are used here, and mode=walking is added to the query.
        vars.put("origin", String.format(Locale.US, "%.6f,%.6f", from.latitude, from.longitude));
        vars.put("destination", String.format(Locale.US, "%.6f,%.6f", to.latitude, to.longitude));
        String requestString = String.format("%s/directions/json?origin={origin}&destination={destination}&mode=walking&sensor=true&key=%s", ENDPOINT, getApiKey());

        RestTemplate restTemplate = new RestTemplate();
        DirectionResult response = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            response = restTemplate.getForObject(requestString, DirectionResult.class, vars);
            if (!response.status.equalsIgnoreCase("ok")) {
                return null;
            }
        } catch (Exception ignored) {
        }
        return response;
    }

    /**
     * Callable that pointsFromDirection runs on its executor. As an inner class it reads the outer
     * API key through getApiKey.
     */
    private class GoogleDirectionCaller implements Callable<DirectionResult> {

        private double _latA;
        private double _lngA;
        private double _latB;
        private double _lngB;

        public GoogleDirectionCaller(double latA, double lngA, double latB, double lngB) {
            _latA = latA;
            _lngA = lngA;
            _latB = latB;
            _lngB = lngB;
        }

        @Override
        public DirectionResult call() {
            Map<String, String> vars = new HashMap<>();
            // Double.toString always writes '.', so no locale is needed, and the values keep full
            // precision.
            vars.put("latA", Double.toString(_latA));
            vars.put("lngA", Double.toString(_lngA));
            vars.put("latB", Double.toString(_latB));
            vars.put("lngB", Double.toString(_lngB));
            String requestString = String.format(
                    "%s/directions/json?origin={latA},{lngA}&destination={latB},{lngB}&sensor=false&key=%s",
                    ENDPOINT, getApiKey());

            RestTemplate restTemplate = new RestTemplate();
            DirectionResult response = null;
            try {
                restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
                // There is no status check here. A failed request returns null, and
                // pointsFromDirection checks the route list itself.
                response = restTemplate.getForObject(requestString, DirectionResult.class, vars);
            } catch (Exception ignored) {
            }

            return response;
        }
    }

    //endregion

    //region Geocoding API

    public CompoundAddressResult geocodePrediction(Prediction prediction) {
        CompoundAddressResult compoundAddressResult = null;
        // Uses the same blocking pattern as pointsFromDirection: the caller waits on get(), and
        // null comes back if the call fails or is interrupted.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            compoundAddressResult = executor.submit(new GooglePlaceCaller(prediction)).get();
        } catch (InterruptedException | ExecutionException ignore) {
        }
        executor.shutdown();
        return compoundAddressResult;
    }

    private class GooglePlaceCaller implements Callable<CompoundAddressResult> {

        private Prediction prediction;

        public GooglePlaceCaller(Prediction prediction) {
            this.prediction = prediction;
        }

        @Override
        public CompoundAddressResult call() {
            Map<String, String> vars = new HashMap<>();
            vars.put("placeId", prediction.getPlaceId());
            String requestString = String.format("%s/geocode/json?place_id={placeId}&sensor=false&key=%s", ENDPOINT, getApiKey());
            // The place id is substituted by hand only for the log line, with the key masked. The
            // request itself is expanded by RestTemplate.
            log("Reverse geocoding: %s", withoutApiKey(requestString.replace("{placeId}", vars.get("placeId"))));

            RestTemplate restTemplate = new RestTemplate();
            CompoundAddressResult response = null;
            try {
                restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
                response = restTemplate.getForObject(requestString, CompoundAddressResult.class, vars);
            } catch (Exception e) {
                log(e);
            }
            return response;
        }
    }

    /**
     * Returns the Address of the first geocoding result, or null when the request failed or found
     * nothing.
     */
    public Address getAddressByPrediction(Prediction prediction) {
        CompoundAddressResult compoundAddressResult = geocodePrediction(prediction);
        if (compoundAddressResult != null && compoundAddressResult.results != null && !compoundAddressResult.results.isEmpty()) {
            return compoundAddressResult.results.get(0).getAddress();
        }
        return null;
    }

    public LatLngBounds geocodeAddressForBounds(String address, LatLng offset) {
        Map<String, String> vars = new HashMap<>();
        // Each whitespace character becomes '+'.
        vars.put("address", address.replaceAll("\\s", "+"));
        String requestString = String.format("%s/geocode/json?address={address}&sensor=false&key=%s", ENDPOINT, getApiKey());

        if (offset != null) {
            // A box of ±DELTA around offset biases the search. For offset (10.0, 20.0) this gives
            // '9.9970,19.9970|10.0030,20.0030'. Without an offset no bounds parameter is sent.
            vars.put("bounds", String.format(Locale.US, "%.4f,%.4f|%.4f,%.4f",
                    offset.latitude - DELTA, offset.longitude - DELTA,
                    offset.latitude + DELTA, offset.longitude + DELTA));
            requestString += "&bounds={bounds}";
            log("Reverse geocoding: %s", withoutApiKey(requestString.replace("{address}", vars.get("address")).replace("{bounds}", vars.get("bounds"))));
        } else {
            log("Reverse geocoding: %s", withoutApiKey(requestString.replace("{address}", vars.get("address"))));
        }

        RestTemplate restTemplate = new RestTemplate();
        LatLngBounds bounds = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            CompoundAddressResult response = restTemplate.getForObject(requestString, CompoundAddressResult.class, vars);
            if (response != null && response.results.size() > 0) {
                GeometryResult geometry = response.results.get(0).geometry;
                // The result's bounds are preferred, with its viewport as fallback. Either one is
                // widened by DELTA on each side, and with neither the method returns null.
                if (geometry.bounds != null) {
                    LatLng northeastNew = new LatLng(
                            geometry.bounds.northeast.lat.doubleValue() + DELTA,
                            geometry.bounds.northeast.lng.doubleValue() + DELTA);
                    LatLng swNew = new LatLng(
                            geometry.bounds.southwest.lat.doubleValue() - DELTA,
                            geometry.bounds.southwest.lng.doubleValue() - DELTA);

                    bounds = new LatLngBounds(swNew, northeastNew);
                } else if (geometry.viewport != null) {
                    LatLng northeastNew = new LatLng(
                            geometry.viewport.northeast.lat.doubleValue() + DELTA,
                            geometry.viewport.northeast.lng.doubleValue() + DELTA);
                    LatLng swNew = new LatLng(
                            geometry.viewport.southwest.lat.doubleValue() - DELTA,
                            geometry.viewport.southwest.lng.doubleValue() - DELTA);

                    bounds = new LatLngBounds(swNew, northeastNew);
                }
            }
        } catch (Exception e) {
            log(e);
        }
        return bounds;
    }

    //endregion

    //region Places Autocomplete API

    public PlacesAutoCompleteResult getPlacesAutoComplete(String queryString) {
        // Sends no location bias, radius or strict bounds.
        return getPlacesAutoComplete(queryString, null, null, false);
    }

    public PlacesAutoCompleteResult getPlacesAutoComplete(String queryString, LatLng around, Integer radius, boolean strict) {
        Map<String, String> vars = getPlacesAutocompleteParams(queryString, around, radius, strict);
        String requestUrl = getPlacesAutocompleteUrl(vars);

        RestTemplate restTemplate = new RestTemplate();
        PlacesAutoCompleteResult response = null;
        try {
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            // Runs synchronously on the calling thread. The AsyncTask path calls this method from
            // doInBackground.
            response = restTemplate.getForObject(requestUrl, PlacesAutoCompleteResult.class, vars);
        } catch (Exception e) {
            log(e);
        }
        return response;
    }

    private String getPlacesAutocompleteUrl(Map<String, String> vars) {
        // One '&name={name}' placeholder is added per variable, so RestTemplate fills in and
        // encodes the values. A parallel string with the raw values is logged with the key masked.
        // Parameter order follows HashMap iteration.
        String url = String.format("%s/place/autocomplete/json?key=%s", MapsApi.ENDPOINT, getApiKey());
        String log = url;
        for (String key : vars.keySet()) {
            url += String.format("&%s={%s}", key, key);
            log += String.format("&%s=%s", key, vars.get(key));
        }
        log(withoutApiKey(log));
        return url;
    }

    public MapsApi getPlacesAutoComplete(String query, OnPlacesAutoCompleteResult handler) {
        return getPlacesAutoComplete(query, null, handler);
    }

    public MapsApi getPlacesAutoComplete(String query, Long delay, OnPlacesAutoCompleteResult handler) {
        return getPlacesAutoComplete(query, delay, null, null, false, handler);
    }

    public MapsApi getPlacesAutoComplete(String query, Long delay, LatLng around, Integer radius, boolean strict, OnPlacesAutoCompleteResult handler) {
        synchronized (this) {
            // Cancelling the previous task interrupts its delay sleep. Under AsyncTask rules its
            // onPostExecute then does not run, so a superseded query that has not finished never
            // reaches its handler.
            if (lastAutoCompleteWaitTask != null) {
                lastAutoCompleteWaitTask.cancel(true);
            }
            lastAutoCompleteWaitTask = new MapsApi.PlacesAutoCompleteResultTask(handler, delay, around, radius, strict);
            // Returns this so calls can be chained.
            lastAutoCompleteWaitTask.execute(query);
            return this;
        }
    }

    /**
     * Waits for the optional delay, fetches one autocomplete query in the background, and passes
     * the predictions to the handler on completion.
     */
    public class PlacesAutoCompleteResultTask extends AsyncTask<String, Void, PlacesAutoCompleteResult> {

        private Long delay;
        private OnPlacesAutoCompleteResult handler;
        private String query;
        private LatLng around;
        private Integer radius;
        private boolean strict;

        public PlacesAutoCompleteResultTask(OnPlacesAutoCompleteResult handler) {
            this.handler = handler;
        }

        public PlacesAutoCompleteResultTask(OnPlacesAutoCompleteResult handler, Long delay, LatLng around, Integer radius, boolean strict) {
            this(handler);
            this.delay = delay;
            this.around = around;
            this.radius = radius;
            this.strict = strict;
        }

        @Override
        protected PlacesAutoCompleteResult doInBackground(String... query) {
            // The delay is in milliseconds. If the sleep is interrupted, the exception is logged
            // and the request still goes out.
            if (delay != null) try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                log(e);
            }
            // Only the first argument is used. It is stored so onPostExecute can pass it to the
            // handler.
            this.query = query[0];
            return getPlacesAutoComplete(this.query, around, radius, strict);
        }

        @Override
        protected void onPostExecute(PlacesAutoCompleteResult result) {
            // A failed request, which returns null, never reaches the handler.
            if (result == null) {
                return;
            }
            super.onPostExecute(result);
            handler.onResult(query, result.predictions);
        }
    }

    private Map<String, String> getPlacesAutocompleteParams(String queryString, LatLng around, Integer radius, boolean strict) {
        Map<String, String> vars = new HashMap<>();
        vars.put("input", queryString.replaceAll("\\s", "+"));
        // The language comes from the device's default locale, for example 'en_US'.
        vars.put("language", Locale.getDefault().toString());

        // A location bias needs both around and radius. strictbounds is sent only together with
        // them.
        if (around != null && radius != null) {
            vars.put("location", String.format(Locale.US, "%.5f,%.5f", around.latitude, around.longitude));
            vars.put("radius", radius.toString());
            if (strict) {
                vars.put("strictbounds", "true");
            }
        }
        return vars;
    }

    public MapsApi searchPlacesAutoComplete(String query, int deep, OnPlacesAutoCompleteResult resultListener) {
        ArrayList<String> queries = new ArrayList<>();
        queries.add(query);
        return this;
    }

    public MapsApi searchPlacesAutoComplete(final ArrayList<String> queries, final int index, final int maxResults, OnPlacesAutoCompleteResult resultListener) {
        return searchPlacesAutoComplete(queries, index, maxResults, null, null, false, resultListener);
    }

    public MapsApi searchPlacesAutoComplete(final ArrayList<String> queries, final int index, final int maxResults,
                                            LatLng around, Integer radius, boolean strict, final OnPlacesAutoCompleteResult listener) {

        // An empty query list answers at once with a null query and an empty list, and no request
        // is made.
        if (queries.isEmpty()) {
            listener.onResult(null, new ArrayList<Prediction>());
        } else this.getPlacesAutoComplete(queries.get(index), null, around, radius, strict, new OnPlacesAutoCompleteResult() {
            @Override
            public void onResult(String query, List<Prediction> predictions) {

                int c = 0;
                int resultCount = 0;
                if (predictions != null) {
                    c = predictions.size();
                    resultCount = c;
                }
                // resultCount keeps the full count for the fallback test, while c is capped at
                // maxResults.
                c = Math.min(c, maxResults);
                // Nothing found: fall back to the next query, if there is one
                if (resultCount == 0 && queries.size() >= index + 2) {
                    log("No results by '%s'. Trying next.", queries.get(index));
                    searchPlacesAutoComplete(queries, index + 1, maxResults, around, radius, strict, listener);
                    return;
                }
                // The list is trimmed in place. With 7 predictions and maxResults 5, the
                // response's own list is cleared and refilled with its first 5 entries before
                // being passed on.
                if (predictions != null && c < predictions.size()) {
                    List<Prediction> resultPredictions = new ArrayList<>();
                    for (int i = 0; i < c; i++) {
                        resultPredictions.add(predictions.get(i));
                    }
                    predictions.clear();
                    predictions.addAll(resultPredictions);

                }
                // The logged count is the capped value c.
                log("%s results from %s", c, query);
                listener.onResult(query, predictions);
            }
        });
        return this;
    }

    //endregion

    //region Util methods

    private String getApiKey() {
        return apiKey;
    }

    // Hides the API key in URLs that are written to the log
    private String withoutApiKey(String url) {
        String key = getApiKey();
        return key == null || key.isEmpty() ? url : url.replace(key, "***");
    }

    /**
     * Plain concatenation of Double.toString values, so the decimal point is always '.' and
     * nothing is rounded, for example '52.1,4.3'.
     */
    private static String getUrlString(LatLng point) {
        return point.latitude + "," + point.longitude;
    }

    // Decodes a polyline in Google's encoded polyline format
    private List<LatLng> decodePolyLine(final String poly) {
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        int lat = 0;
        int lng = 0;

        // Each point holds two signed deltas, latitude then longitude, which are added to the
        // running totals lat and lng.
        while (index < len) {
            int shift = 0;
            int result = 0;
            int b;
            // Each character minus 63 carries 5 data bits, lowest chunk first. A value of 0x20 or
            // more means another chunk follows.
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit marks a negative value: result 4 gives 2, and result 3 gives ~1 = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The totals are in units of 1e-5 degrees, so 3850000 becomes 38.5.
            LatLng p = new LatLng(((double) lat / 1E5), ((double) lng / 1E5));
            decoded.add(p);
        }
        return decoded;
    }

    //endregion
}
