package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.BarrierBox;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.barrier.activities.ScanQRActivity;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.user.UserService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import parkingapi.ParkingApiServer;

/**
 * Job 30: a user with a booking now at a car park with a gate scans the gate's QR code on the scan
 * screen, and the barrier opens through the box at the gate (Bluetooth) or through the parking API.
 */
@RunWith(AppTestRunner.class)
public class BarrierTest {

    private static final String GATE = "GATE-CENTRAL-IN";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // a phone with Bluetooth LE, switched on
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void scannedGateOpensThroughTheBox() throws Exception {
        ParkingApiServer.User user = loggedInWithBookingNow();
        BarrierBox box = new BarrierBox("PRK-CENTRAL-1", GATE, user.token);
        View scanner = openScanner();
        assertTrue("the app scans for boxes", run.waitFor(box::advertise));

        scan(scanner, GATE);

        assertTrue(run.waitFor(() -> isShown(scanner, R.id.gate_opening_text)));
        JSONObject handshake = box.received.get(0), open = box.received.get(1);
        assertEquals(GATE, handshake.getString("ID"));
        assertEquals(user.token, handshake.getString("TK"));
        assertEquals("OP", open.getString("T"));
        assertTrue(open.has("MID") && open.getJSONObject("A").length() == 0);
        assertTrue(run.api.getGateOpenings().isEmpty());

        // the app lets go of the box once the gate opens; that is no failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(isShown(scanner, R.id.gate_opening_text));
    }

    @Test
    public void scannedGateOpensThroughTheApiAndOtherCodesAreRefused() throws Exception {
        ParkingApiServer.User user = loggedInWithBookingNow();
        View scanner = openScanner();

        scan(scanner, "GATE-ELSEWHERE");
        run.idle();
        assertEquals(run.app.getString(R.string.open_barrier_booking_does_not_match_gate), ShadowToast.getTextOfLatestToast());

        scan(scanner, GATE);

        assertTrue(run.waitFor(() -> isShown(scanner, R.id.gate_opening_text)));
        assertEquals(1, run.api.getGateOpenings().size());
        assertEquals(GATE, run.api.getGateOpenings().get(0).gate);
        assertEquals(user.token, run.api.getGateOpenings().get(0).userToken);
    }

    /**
     * A user registered on the stand-in with a booking at the car park of GATE from ten minutes ago
     * for two hours, logged in on the login screen, the app holding the booking.
     */
    private ParkingApiServer.User loggedInWithBookingNow() throws Exception {
        ParkingApiServer.User user = new ParkingApiServer.User();
        user.token = "token-barrier-user";
        user.code = "BARRIER1";
        user.email = "gate.user@example.com";
        user.password = "secret-password";
        user.firstname = "Gate";
        user.lastname = "User";
        user.country = "DE";
        user.currency = "EUR";
        run.api.getUsers().add(user);

        ParkingApiServer.Booking booking = new ParkingApiServer.Booking();
        booking.id = "900";
        booking.type = "offstreet";
        booking.status = "active";
        booking.reference = "BK-900";
        booking.license_plate = "B-GU 100";
        booking.group_id = "grp-central-indoor";
        booking.userToken = user.token;
        booking.locationId = "loc-central";
        booking.start = OffsetDateTime.now(ZoneId.of(run.api.getSeed().get("time_zone").getAsString()))
                .truncatedTo(ChronoUnit.MINUTES).minusMinutes(10);
        booking.end = booking.start.plusHours(2);
        run.api.getBookings().add(booking);

        if (UserService.getInstance().isLoggedIn()) {
            // a user an earlier test in this run left logged in
            UserService.getInstance().logout(this);
        }
        Activity login = run.start(new Intent(run.app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_login)).setText(user.email);
        ((EditText) login.findViewById(R.id.input_password)).setText(user.password);
        login.findViewById(R.id.login).performClick();
        assertTrue(run.waitFor(() -> user.token.equals(UserService.getInstance().getUserManager().getToken())));

        BookingService.getInstance().updateBookingsList(false, true, null);
        assertTrue(run.waitFor(() -> BookingService.getInstance().getCurrentOffstreetBooking() != null));
        return user;
    }

    /** The scan screen as booking details open it for the current booking; its scanner's view. */
    private View openScanner() throws Exception {
        OffstreetBooking booking = BookingService.getInstance().getCurrentOffstreetBooking();
        run.start(new Intent(run.app, ScanQRActivity.class).putExtra(NavigationService.DATA_CARRIER_KEY_BOOKING, booking));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Plays the camera: the scanner view decodes a QR code and hands it to its result handler. */
    private void scan(View scanner, String code) {
        ZXingScannerView camera = scanner.findViewById(R.id.cameraPreview);
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(camera, "mResultHandler");
        handler.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** Whether the scanner's overlay shows the message with that id. */
    private static boolean isShown(View scanner, int id) {
        ViewFlipper overlay = scanner.findViewById(R.id.overlay);
        return overlay.getCurrentView() == scanner.findViewById(id).getParent();
    }
}
