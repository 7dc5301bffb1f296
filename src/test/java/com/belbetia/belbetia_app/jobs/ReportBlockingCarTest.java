/*
 * Reports the car blocking a booked space, from Home through the bookings list and the booking's
 * details to the report screen. There the plate and comment are filled in, and item 1 of the
 * add-photo dialog is chosen. The storage permission is granted and its callback delivered by
 * hand, then the ACTION_PICK intent the app sent out is answered with a PNG written to the cache
 * dir. The test checks the preview and the relabelled button, submits, and verifies the success
 * toast and the violation stored on the server's booking. setUp puts the phone in the car-park
 * zone before each test.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ReportBlockingCarActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 26: reporting the car that blocks a running booking's space, with a photo from the gallery. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportBlockingCarTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        BookingSteps.phoneInCarParkZone(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void reportWithAPhotoFromTheGallery() throws Exception {
        ParkingApiServer.User user = driver(run, "DE");
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 0, 60, null);
        run.launch(null);
        Activity home = run.next();
        // Drawer item 106 is expected to lead to the BookingsActivity opened next.
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        BookingSteps.tapRow(run, (RecyclerView) bookings.findViewById(R.id.transaction_list), 1);
        BookingDetailsActivity details = open(run, BookingDetailsActivity.class);
        // The details screen's report button is waited for until visible before it is tapped.
        assertTrue(run.waitFor(() -> details.reportBlockingCar.getVisibility() == View.VISIBLE));
        details.reportBlockingCar.performClick();

        ReportBlockingCarActivity report = open(run, ReportBlockingCarActivity.class);
        report.licencePlateEditText.setText("M-XY 999");
        report.commentEditText.setText("Parked across my space");
        report.addPhotoButton.performClick();
        // Picks item 1 of the newest alert dialog, the one the add-photo button opened; idling
        // then lets the choice be handled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        run.idle();
        // The phone asks for the storage permission; the user allows it.
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        report.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Fetches the intent the app sent out with this action; it is the request receiveResult
        // answers.
        Intent pick = BookingSteps.outside(run, Intent.ACTION_PICK);
        // The gallery hands back the picture the user chose.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        // The visible preview and the change-photo label show the picked file was taken in.
        assertEquals(View.VISIBLE, report.previewImageView.getVisibility());
        assertEquals(report.getString(R.string.report_blocking_car_change_photo), report.addPhotoButton.getText().toString());

        report.reportButton.performClick();
        // The activity finishes once the report is sent, and only then are the toast and stored
        // violation checked.
        assertTrue(run.waitFor(report::isFinishing));
        assertEquals(report.getString(R.string.report_blocking_car_report_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("M-XY 999", booking.violation.license_plate);
        assertEquals("Parked across my space", booking.violation.comment);
        // Only a non-empty image is required; its bytes are not compared with the file.
        assertTrue(booking.violation.image.length > 0);
    }

    private Uri photo() throws Exception {
        // Builds a solid red 1200×900 bitmap and writes it as PNG. The quality of 100 has no
        // effect, since PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(run.app.getCacheDir(), "blocking-car.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI is handed back as the result's data, as a gallery would return it.
        return Uri.fromFile(file);
    }
}
