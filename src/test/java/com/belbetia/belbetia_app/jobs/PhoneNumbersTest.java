/*
 * Adds two phone numbers and deletes one from the account screen, driving the app through
 * UserSteps against the API server of a fresh AppRun. After each change the test waits for the
 * server's record and for UserService's list before it uses the pop-up again. phoneList reopens
 * the pop-up when it is no longer on screen, and checks that its row count equals the phones plus
 * one.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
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

/** Job 11: phone numbers. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneNumbersTest {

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

    /** Profile → phone numbers row: add two (POST /phone_numbers), the list shows them, delete one (DELETE /phone_numbers/{id}). */
    @Test
    public void addTwoDeleteOne() throws Exception {
        Activity account = steps.drawerTo(steps.homeLoggedIn("erik@example.com", "secret1"), 105);
        // The server's own user record: the waits below read its phone_numbers to see each change
        // land.
        ParkingApiServer.User erik = run.api.findUserByEmail("erik@example.com");

        steps.tap(account, R.id.phone_numbers_layout);
        addPhone("+49 170 1234567");
        assertTrue(run.waitFor(() -> erik.phone_numbers.size() == 1));
        ListView list = phoneList(account, 1);
        // With one phone, row 0 is that phone and row 1 is the add row, so this click opens the
        // input again.
        list.getAdapter().getView(1, null, list).performClick();
        run.idle();
        addPhone("+41 79 7654321");
        assertTrue(run.waitFor(() -> erik.phone_numbers.size() == 2));

        list = phoneList(account, 2);
        // The number is stored without spaces: "+49 170 1234567" comes back as "+491701234567" in
        // row 0, the first added.
        assertEquals("+491701234567", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.phone_number)).getText().toString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_action).performClick();
        run.idle();
        // The deletion only goes ahead once the confirmation alert is accepted.
        steps.alert("Delete this phone number?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(run.waitFor(() -> erik.phone_numbers.size() == 1));
        // The remaining number is the second one added, again without spaces.
        assertEquals("+41797654321", erik.phone_numbers.get(0).phone_number);
        phoneList(account, 1);
    }

    /** Taps the phone numbers row once the app's list holds the count; the pop-up lists them and an "add" row. */
    private ListView phoneList(Activity account, int phones) {
        // Waits for UserService first, so the pop-up is built from an up-to-date list.
        assertTrue(run.waitFor(() -> {
            List<?> known = UserService.getInstance().getPhones();
            return known != null && known.size() == phones;
        }));
        if (onScreen(R.id.phone_list) == null) {
            steps.tap(account, R.id.phone_numbers_layout);
        }
        // The adapter holds one row for each phone plus the add row: two phones give 3.
        assertTrue(run.waitFor(() -> ((ListView) onScreen(R.id.phone_list)).getAdapter().getCount() == phones + 1));
        return onScreen(R.id.phone_list);
    }

    private void addPhone(String number) {
        ((EditText) onScreen(R.id.input_phone)).setText(number);
        onScreen(R.id.forward_action).performClick();
        run.idle();
    }
}
