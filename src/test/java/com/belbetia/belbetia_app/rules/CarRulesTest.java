package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.AppTestRunner;
import com.belbetia.belbetia_app.host.HeadUnit;
import com.belbetia.belbetia_app.jobs.CarSteps;
import com.belbetia.belbetia_app.jobs.ParkingSteps;
import com.belbetia.belbetia_app.model.Settings;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.sdl_sync.service.SdlRouterService;
import com.belbetia.sdl_sync.service.SdlService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThru;
import com.smartdevicelink.proxy.rpc.Speak;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import parkingapi.ParkingApiServer;

/** The rules the car jobs (45 to 50) rest on: who may use the app in the car, starting it, search, booking, voice. */
@RunWith(AppTestRunner.class)
public class CarRulesTest {

    private AppRun run;
    private HeadUnit car;
    private CarSteps steps;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        car = new HeadUnit(run);
        steps = new CarSteps(run, car);
    }

    @After
    public void tearDown() {
        steps.finish();
        run.stop();
    }

    /** Not logged in, the car says so and starts nothing; logged in without a card, it names the card. */
    @Test
    public void carNamesWhatTheDriverLacks() throws Exception {
        steps.connect();
        assertEquals(lines(R.string.must_login), alert());
        assertTrue(car.sent(GetVehicleData.class, 0).isEmpty());

        steps.logIn(steps.driver(false));
        car.hmi(HMILevel.HMI_NONE, false);
        car.hmi(HMILevel.HMI_FULL, false);
        assertEquals(lines(R.string.sdl_error_credit_card), alert());
        assertTrue(car.sent(GetVehicleData.class, 0).isEmpty());
    }

    /** A car connecting by Bluetooth starts the car service only while the SDL feature is on. */
    @Test
    public void bluetoothStartsTheCarServiceOnlyWithTheFeatureOn() {
        featureFromTheServer(false);
        bluetoothConnected();
        List<String> started = startedServices();
        assertTrue(started.contains(SdlRouterService.class.getName()));
        assertFalse(started.contains(SdlService.class.getName()));

        featureFromTheServer(true);
        bluetoothConnected();
        assertTrue(startedServices().contains(SdlService.class.getName()));
    }

    /** A car without a GPS fix searches around the phone; without a fix there either, the phone's later own fix is still read. */
    @Test
    public void carWithoutGpsLeavesThePhoneItsOwnPosition() throws Exception {
        steps.logIn(steps.driver(true));
        steps.connect();
        car.listener().onGetVehicleDataResponse(car.answer(car.last(GetVehicleData.class), new GetVehicleDataResponse(), true));
        run.idle();
        assertEquals(run.app.getString(R.string.sdl_speak_error_request_grant_permission),
                car.last(Speak.class).getTtsChunks().get(0).getText());

        new ParkingSteps(run).devicePosition(52.5250, 13.3690);
        assertEquals(52.5250, GeolocationService.getInstance().getCurrentGeolocation().getLatitude(), 1e-6);
    }

    /** Results are capped at twenty car parks. */
    @Test
    public void carListsAtMostTwentyCarParks() throws Exception {
        JsonArray locations = run.api.getSeed().getAsJsonArray("locations");
        JsonObject station = locations.get(0).getAsJsonObject();
        for (int i = 1; i <= 25; i++) {
            JsonObject copy = station.deepCopy();
            copy.addProperty("id", "loc-copy-" + i);
            copy.addProperty("street_number", String.valueOf(100 + i));
            copy.addProperty("latitude", 52.5250 + i * 0.0004);
            for (JsonElement group : copy.getAsJsonArray("parking_space_groups")) {
                group.getAsJsonObject().addProperty("id", group.getAsJsonObject().get("id").getAsString() + "-" + i);
            }
            locations.add(copy);
        }
        steps.logIn(steps.driver(true));
        steps.connect();
        steps.parkNearTheStation();

        car.press(1017);
        assertEquals(20, car.last(CreateInteractionChoiceSet.class).getChoiceSet().size());
    }

    /** When the last spaces go to others before the driver confirms, the car shows an error and nothing is booked. */
    @Test
    public void refusedBookingShowsAnError() throws Exception {
        steps.logIn(steps.driver(true));
        steps.connect();
        steps.parkNearTheStation();
        for (String other : Arrays.asList("token-other-1", "token-other-2")) {
            ParkingApiServer.Booking taken = steps.booking(other, "loc-central", "grp-central-indoor", 0);
            taken.start = OffsetDateTime.now(CarSteps.BERLIN).minusHours(1);
            taken.end = taken.start.plusHours(4);
        }

        car.press(1018);
        car.choose(0);
        car.choose(0);
        car.press(1022);

        assertTrue(run.waitFor(() -> run.app.getString(R.string.sdl_error_general_text).equals(car.last(Alert.class).getAlertText1())));
        assertEquals(2, run.api.getBookings().size());
    }

    /** A start time the app can't read is asked for once more; a second miss ends with "no matches" and the details again. */
    @Test
    public void unreadableStartTimeIsAskedOnceMore() throws Exception {
        steps.logIn(steps.driver(true));
        steps.connect();
        String shown = steps.parkNearTheStation().getMainField2();

        car.command(1013);
        car.say("blue");
        assertEquals(lines(R.string.sdl_whenpark_nexttry), Arrays.asList(
                car.last(PerformAudioPassThru.class).getAudioPassThruDisplayText1(),
                car.last(PerformAudioPassThru.class).getAudioPassThruDisplayText2()));
        int from = car.mark();
        car.say("blue");
        assertEquals(run.app.getString(R.string.sdl_no_matches_error), car.last(Alert.class).getAlertText1());
        assertEquals(shown, steps.shownSince(from).getMainField2());
    }

    private List<String> lines(int resource) {
        return Arrays.asList(run.app.getString(resource).split("\n"));
    }

    private List<String> alert() {
        Alert alert = car.last(Alert.class);
        return Arrays.asList(alert.getAlertText1(), alert.getAlertText2());
    }

    /** The parking API's settings switch the SDL feature; the app loads them and its feature switch follows. */
    private void featureFromTheServer(boolean enabled) {
        steps.sdlFeature(enabled);
        Settings before = AppSettings.getInstance().getApiSettings();
        AppSettings.getInstance().updateApiSettings();
        assertTrue(run.waitFor(() -> AppSettings.getInstance().getApiSettings() != before
                && AppSettings.getInstance().getApiSettings().getFeatureEnabled(FeatureSwitcher.SDL_ENABLED_KEY) == enabled
                && FeatureSwitcher.getInstance().isSdlEnabled() == enabled));
        // What the app itself starts on the switch (its feature event) is not the car's doing.
        run.idle();
        startedServices();
    }

    private void bluetoothConnected() {
        run.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).setPackage(run.app.getPackageName()));
        run.idle();
    }

    /** The services the app asked the system to start since the last look. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent));
        }
        return names;
    }
}
