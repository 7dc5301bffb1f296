package com.belbetia.belbetia_app.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.MapHost;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.views.offsteet.ParkingLocationCompactInfoView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import parkingapi.ParkingApiServer;

/** Steps the finding-parking job tests share: Home with its maps served, the map's car parks, taps, the device position. */
public class ParkingSteps {

    private final AppRun run;
    final MapHost map = new MapHost(new LatLng(52.52, 13.405), 13);

    public ParkingSteps(AppRun run) {
        this.run = run;
    }

    /** Launcher → Home, its maps served by the map host and Play services connected. */
    HomeActivity home() throws Exception {
        run.launch(null);
        HomeActivity home = (HomeActivity) run.next();
        map.attach(home);
        run.googleApisConnected();
        return home;
    }

    /** The car parks (location ids) the map shows now. */
    Set<String> carParks() {
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> marker : new ArrayList<>(map.markers())) {
            if (marker.get("Title") != null && !Boolean.FALSE.equals(marker.get("Visible"))) {
                ids.add((String) marker.get("Title"));
            }
        }
        return ids;
    }

    /** Waits until the map shows exactly these car parks. */
    boolean mapShows(String... ids) {
        Set<String> expected = new HashSet<>(Arrays.asList(ids));
        return run.waitFor(() -> carParks().equals(expected));
    }

    /** The fragment of the type among the screen's fragments and theirs. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger on the view and off again, for the views that act on touches. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first address line of each row the list shows, top to bottom. */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.valueOf(((ParkingLocationCompactInfoView) list.getChildAt(i)).addressLine.getText()));
        }
        return rows;
    }

    /** The device knows its position from GPS (a fresh fix), and the app may read it. */
    public void devicePosition(double latitude, double longitude) {
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * A driver the stand-in knows, with a car, a phone number and a card, logged in through the
     * app's login screen (closed again, as the system does once it finishes).
     */
    ParkingApiServer.User loggedInDriver() throws Exception {
        ParkingApiServer.User user = new ParkingApiServer.User();
        user.email = "ola.berg@example.com";
        user.password = "secret1";
        user.firstname = "Ola";
        user.lastname = "Berg";
        user.token = "token0driver0ola0berg00000000000";
        user.code = "OLABERG1";
        user.notification_topic = "user_" + user.code;
        user.country = "DE";
        user.currency = "EUR";
        ParkingApiServer.Car car = new ParkingApiServer.Car();
        car.id = 11;
        car.license_plate = "B-OB 123";
        car.vehicle = "Golf";
        car.country = "DE";
        user.cars.add(car);
        ParkingApiServer.Phone phone = new ParkingApiServer.Phone();
        phone.id = 12;
        phone.phone_number = "+4930123456";
        user.phone_numbers.add(phone);
        ParkingApiServer.PaymentMethod card = new ParkingApiServer.PaymentMethod();
        card.id = "pm_ola";
        card.provider_type = "stripe";
        card.primary = true;
        card.post_payment = true;
        card.provider = JsonParser.parseString("{\"customer_id\":\"cus_ola\",\"source_id\":\"card_4242\","
                + "\"instrument_type\":\"credit_card\",\"instrument\":{\"number\":\"4242\",\"type\":\"Visa\",\"country\":\"DE\"}}").getAsJsonObject();
        card.fee = run.api.getSeed().getAsJsonObject("payment_fees").getAsJsonObject("stripe");
        user.paymentMethods.add(card);
        run.api.getUsers().add(user);
        run.logIn(user);
        shadowOf(run.app).clearNextStartedActivities();
        return user;
    }
}
