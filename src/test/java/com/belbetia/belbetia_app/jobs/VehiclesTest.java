/*
 * Drives the vehicle pop-up reached from the account screen: a logged-in user adds vehicles
 * through its form and deletes one through a confirm dialog. Each change is checked twice, on the
 * server's user record (its cars list, polled with run.waitFor because the request answers later)
 * and in the list the app shows. vehicleList waits for UserService's cached vehicles to reach a
 * count before reading the pop-up, so a stale list is never read. addVehicle and the checks find
 * views with onScreen, which also searches dialog windows.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_service.user.UserService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 10: vehicles. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehiclesTest {

    private AppRun run;
    private UserSteps steps;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        steps = new UserSteps(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Profile → vehicles row: an empty plate is refused with a message, add two (POST /cars), the list shows them, delete one (DELETE /cars/{id}). */
    @Test
    public void addTwoDeleteOne() throws Exception {
        // erik is the server's own record, so the waits below see its cars list change as the
        // app's requests arrive.
        Activity account = steps.drawerTo(steps.homeLoggedIn("erik@example.com", "secret1"), 105);
        ParkingApiServer.User erik = run.api.findUserByEmail("erik@example.com");

        // With no vehicle yet, tapping the row shows the add form at once.
        steps.tap(account, R.id.cars_layout);
        addVehicle("", "VW Golf");
        // The empty plate only sets an error on the plate's input layout; the form stays open, so
        // the next addVehicle fills the same fields.
        assertNotNull(((TextInputLayout) onScreen(R.id.input_license_plate_layout)).getError());
        addVehicle("B-AB 123", "VW Golf");
        // Only the second attempt reaches the server, so the count becomes 1, not 2.
        assertTrue(run.waitFor(() -> erik.cars.size() == 1));
        ListView list = vehicleList(account, 1);
        // With one vehicle the list has two rows, the vehicle at 0 and the add row at 1; clicking
        // the add row opens the form again.
        list.getAdapter().getView(1, null, list).performClick();
        run.idle();
        addVehicle("M-XY 42", "Audi A3");
        assertTrue(run.waitFor(() -> erik.cars.size() == 2));

        list = vehicleList(account, 2);
        // Rows keep the order of adding: VW Golf first, M-XY 42 second.
        assertEquals("VW Golf", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.model)).getText().toString());
        assertEquals("M-XY 42", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.licence_plate)).getText().toString());
        // The row's right action asks for confirmation first; only the dialog's positive button
        // sends the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_action).performClick();
        run.idle();
        steps.alert("Delete this vehicle?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(run.waitFor(() -> erik.cars.size() == 1));
        assertEquals("M-XY 42", erik.cars.get(0).license_plate);
        vehicleList(account, 1);
    }

    /** Taps the vehicles row once the app's list holds the count; the pop-up lists them and an "add" row. */
    private ListView vehicleList(Activity account, int vehicles) {
        assertTrue(run.waitFor(() -> {
            List<?> known = UserService.getInstance().getVehicles();
            return known != null && known.size() == vehicles;
        }));
        // The list is tapped open only when it isn't already shown, so a pop-up still open after
        // an add is read as it is.
        if (onScreen(R.id.vehicle_list) == null) {
            steps.tap(account, R.id.cars_layout);
        }
        // The adapter holds one row per vehicle plus the add row: two vehicles give three rows.
        assertTrue(run.waitFor(() -> ((ListView) onScreen(R.id.vehicle_list)).getAdapter().getCount() == vehicles + 1));
        return onScreen(R.id.vehicle_list);
    }

    private void addVehicle(String plate, String model) {
        ((EditText) onScreen(R.id.input_license_plate)).setText(plate);
        ((EditText) onScreen(R.id.input_mark_and_model)).setText(model);
        onScreen(R.id.forward_action).performClick();
        run.idle();
    }
}
