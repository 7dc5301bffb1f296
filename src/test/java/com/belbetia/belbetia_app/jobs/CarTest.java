/*
 * Tests the app's SmartDeviceLink screens on a car head unit simulated by HeadUnit. setUp builds
 * the AppRun, the HeadUnit bound to it and CarSteps, which sets the Berlin time zone and the SDL
 * feature, then seeds a driver with a card. Most tests log in and call connect, which launches the
 * app and takes the head unit to full HMI; some then report a position near the station. They
 * drive the app with car.press, car.command and car.say, and check the RPC requests the app sent,
 * read back through car.sent and car.last. tearDown disconnects the car before stopping the run.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.AppTestRunner;
import com.belbetia.belbetia_app.host.HeadUnit;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.sdl_sync.ui.LockScreenActivity;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThru;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.SendLocation;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.Speak;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import parkingapi.ParkingApiServer;

/** Jobs 45 to 50: the app on the car's head unit (SmartDeviceLink), played by HeadUnit. */
@RunWith(AppTestRunner.class)
public class CarTest {

    /**
     * Created per test; HeadUnit and CarSteps are both built on this same run.
     */
    private AppRun run;
    private HeadUnit car;
    /**
     * Holds the time-zone setup done in its constructor and the step methods every test uses.
     */
    private CarSteps steps;
    /**
     * The seeded driver with two vehicles, two phone numbers and a card, shared by logIn and the
     * booking seeds.
     */
    private ParkingApiServer.User driver;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        car = new HeadUnit(run);
        steps = new CarSteps(run, car);
        driver = steps.driver(true);
    }

    @After
    public void tearDown() {
        // Disconnects the car first, while the run it belongs to is still up.
        steps.finish();
        run.stop();
    }

    @Test
    public void connectSetsUpTheCarScreen() throws Exception {
        steps.logIn(driver);
        steps.connect();

        // The six uploaded image names are sorted, so the check does not depend on upload order.
        assertEquals(Arrays.asList("ic_ford_app.png", "ic_ford_placeholder.png", "ic_ford_speaking.png",
                        "ic_transparent.png", "sdl_loading.png", "sdl_welcome_screen.png"),
                sorted(car.sent(PutFile.class, 0), r -> ((PutFile) r).getSdlFileName()));
        // Six requests after the first PutFile is the request right after the six uploads when
        // they go out back to back; there the app icon is set.
        assertEquals("SetAppIcon", functionNames().get(functionNames().indexOf("PutFile") + 6));
        assertEquals("sdl_welcome_screen.png", car.last(Show.class).getGraphic().getValue());
        // Kept in send order, so this also checks the order in which the voice commands are added.
        assertEquals(Arrays.asList(1017, 1012, 1013, 1014, 1015), ids(car.sent(AddCommand.class, 0), r -> ((AddCommand) r).getCmdID()));
        // Compares only the first TTS chunk of the latest Speak (see spoken).
        assertEquals(run.app.getString(R.string.sdl_speak_welcome_text), spoken());
        assertTrue(functionNames().containsAll(Arrays.asList("SetDisplayLayout", "SubscribeVehicleData", "GetVehicleData")));
    }

    @Test
    public void parkingNearTheCarPagesWithArrows() throws Exception {
        steps.logIn(driver);
        steps.connect();
        Show details = steps.parkNearTheStation();

        // The message is passed as the assertion text, so a failure prints the actual line.
        assertTrue(details.getMainField2(), details.getMainField2().startsWith("€3.00 for 1h 00min"));
        // Soft buttons in the order the app lays them out on the car park screen.
        assertEquals(Arrays.asList(1015, 1014, 1017, 1016, 1023, 1018), ids(details.getSoftButtons(), b -> ((SoftButton) b).getSoftButtonID()));
        // Button 1014 moves to another nearby car park and 1015 moves back to the first one.
        car.press(1014);
        assertEquals("Seestraße 40, Berlin", car.last(Show.class).getMainField1());
        car.press(1015);
        assertEquals("Bahnhofstraße 12, Berlin", car.last(Show.class).getMainField1());
    }

    @Test
    public void bookFromTheCar() throws Exception {
        steps.logIn(driver);
        steps.connect();
        steps.parkNearTheStation();

        // Button 1018 starts a booking; choose(1) picks the entry at index 1, whose label is
        // numbered "2. ".
        car.press(1018);
        String vehicle = car.choose(1);
        String phone = car.choose(1);
        // The confirmation alert carries buttons 1022 and 1024; 1022 confirms the booking.
        assertEquals(Arrays.asList(1022, 1024), ids(car.last(Alert.class).getSoftButtons(), b -> ((SoftButton) b).getSoftButtonID()));
        car.press(1022);

        // SendLocation goes to the car only after the booking is made, so it marks the end of the
        // flow.
        assertTrue(run.waitFor(() -> car.last(SendLocation.class) != null));
        // No booking was seeded in this test, so the server's first booking is the one made from
        // the car.
        ParkingApiServer.Booking booking = run.api.getBookings().get(0);
        assertEquals("grp-central-indoor", booking.group_id);
        // The chosen labels must name the vehicle and phone that the server booking actually
        // carries.
        assertEquals("2. " + booking.license_plate, vehicle);
        assertEquals("2. " + booking.phone_number, phone);
        assertEquals(run.app.getString(R.string.sdl_booking_successful_message), spoken());
        Show bookings = car.last(Show.class);
        assertEquals("Bahnhofstraße 12, Berlin", bookings.getMainField1());
        // The bookings screen shown after the booking offers button 1011.
        assertTrue(ids(bookings.getSoftButtons(), b -> ((SoftButton) b).getSoftButtonID()).contains(1011));
    }

    @Test
    public void bookingsInTheCarPageShowDetailsAndNavigate() throws Exception {
        // Seeds two bookings, one and two days ahead, before logging in, so the app loads both at
        // its start.
        steps.booking(driver.token, "loc-central", "grp-central-indoor", 1);
        steps.booking(driver.token, "loc-market", "grp-market-patio", 2);
        steps.logIn(driver);
        steps.connect();
        // The phone has loaded the driver's bookings (Home does on its start).
        assertTrue(run.waitFor(() -> BookingService.getInstance().getOffstreetBookingsCount() == 2));

        // Voice command 1015 opens the bookings pages; 1014 and 1015 then step between the two
        // bookings.
        car.command(1015);
        assertEquals("Bahnhofstraße 12, Berlin", car.last(Show.class).getMainField1());
        car.press(1014);
        assertEquals("Am Markt 3, Berlin", car.last(Show.class).getMainField1());
        car.press(1015);
        assertEquals("Bahnhofstraße 12, Berlin", car.last(Show.class).getMainField1());
        // Button 1016 shows the booking's details as a scrollable message; 1019 then sends its
        // location to the car's navigation.
        car.press(1016);
        assertTrue(car.last(ScrollableMessage.class).getScrollableMessageBody().startsWith("Covered garage"));
        car.press(1019);
        SendLocation navigation = car.last(SendLocation.class);
        // Coordinates are compared to within 1e-6 degrees.
        assertEquals(52.5250, navigation.getLatitudeDegrees(), 1e-6);
        assertEquals(13.3690, navigation.getLongitudeDegrees(), 1e-6);
    }

    @Test
    public void voiceCommandsChangeStartTimeAndDuration() throws Exception {
        steps.logIn(driver);
        steps.connect();
        steps.parkNearTheStation();

        // Command 1013 asks for the start time; the mark taken before speaking lets shownSince
        // skip screens sent earlier.
        car.command(1013);
        assertEquals("When do you want to park?", car.last(PerformAudioPassThru.class).getAudioPassThruDisplayText1());
        int before = car.mark();
        car.say("tomorrow at 10 am");
        assertTrue(run.waitFor(() -> steps.shownSince(before) != null));
        assertTrue(steps.shownSince(before).getMainField2(), steps.shownSince(before).getMainField2().endsWith("Tomorrow 10:00 AM"));

        // Command 1014 asks for the duration; two hours doubles the one-hour price of €3.00 to
        // €6.00.
        car.command(1014);
        int after = car.mark();
        car.say("2 hours");
        assertTrue(run.waitFor(() -> steps.shownSince(after) != null));
        assertEquals("€6.00 for 2h 00min, Tomorrow 10:00 AM", steps.shownSince(after).getMainField2());
    }

    @Test
    public void lockScreenShowsWhileTheCarSaysSo() throws Exception {
        steps.logIn(driver);
        steps.connect();

        // REQUIRED makes the app start its lock screen; startedLockScreen finds and builds it, and
        // OFF then finishes it.
        car.lockScreen(LockScreenStatus.REQUIRED);
        Activity lockScreen = startedLockScreen();
        assertNotNull(lockScreen);
        car.lockScreen(LockScreenStatus.OFF);
        assertTrue(lockScreen.isFinishing());
    }

    /** The lock screen the app started over its screen, built and shown; null when it started none. */
    private Activity startedLockScreen() throws Exception {
        Intent intent;
        // getNextStartedActivity removes each started intent as it is read, so other intents
        // before the lock screen are discarded; run.start builds and shows the match.
        while ((intent = shadowOf(run.app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && LockScreenActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return run.start(intent);
            }
        }
        return null;
    }

    private List<String> functionNames() {
        List<String> names = new ArrayList<>();
        // Every request the car received, in send order; indexes here line up with those used by
        // car.sent(type, from).
        for (RPCRequest request : car.sent()) {
            names.add(request.getFunctionName());
        }
        return names;
    }

    private String spoken() {
        // Only the first TTS chunk is read; any later chunks are ignored.
        return car.last(Speak.class).getTtsChunks().get(0).getText();
    }

    /**
     * Maps each item in list order; the function casts the item, so a wrong element type fails
     * with a ClassCastException.
     */
    private static <T> List<T> ids(List<?> items, Function<Object, T> id) {
        List<T> result = new ArrayList<>();
        for (Object item : items) {
            result.add(id.apply(item));
        }
        return result;
    }

    private static List<String> sorted(List<?> items, Function<Object, String> name) {
        List<String> result = ids(items, name);
        // A null comparator sorts the names in their natural, alphabetical order.
        result.sort(null);
        return result;
    }
}
