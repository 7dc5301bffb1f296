package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.jobs.SystemSteps;
import com.belbetia.belbetia_service.barrier.BarrierFlowService;
import com.belbetia.belbetia_service.barrier.BarrierService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;

/** The order in which the barrier flow tries the endpoints of the codes it is given. */
@RunWith(AppTestRunner.class)
public class BarrierRulesTest {

    private static final String GATE = "GATE-CENTRAL-IN";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * While a code's first endpoint fails, two more codes come: the box of the first of them is out
     * of range, so the flow hands on to the last code, once, and that one opens.
     */
    @Test
    public void aBoxOutOfRangeHandsOnToTheNextCodeOnce() throws Exception {
        loggedInWithBookingNow();
        BarrierFlowService flow = BarrierService.getInstance().getBarrierFlowService();
        flow.useBluetooth(true);
        List<String> states = new ArrayList<>();
        flow.addStateListener((state, id, type, error) -> {
            states.add(state + " " + id);
            if (states.size() == 1) {
                flow.startOpenFlow(code("GATE-AWAY", BarrierService.Endpoint.BOX));
                flow.startOpenFlow(code(GATE, BarrierService.Endpoint.API));
            }
        });

        flow.startOpenFlow(code("GATE-UNKNOWN", BarrierService.Endpoint.API, BarrierService.Endpoint.API));

        assertTrue(run.waitFor(() -> states.contains("NOT_RUNNING null")));
        assertEquals(Arrays.asList("FAILURE GATE-UNKNOWN", "FAILURE GATE-UNKNOWN", "SUCCESS " + GATE, "NOT_RUNNING null"), states);
        assertEquals(GATE, run.api.getGateOpenings().get(0).gate);
    }

    private BarrierService.IdentifierEntity code(String id, BarrierService.Endpoint... endpoints) {
        BarrierService barrierService = BarrierService.getInstance();
        BarrierService.IdentifierEntity code = barrierService.new IdentifierEntity();
        code.id = id;
        code.type = BarrierService.IdentifierType.QRCODE;
        for (BarrierService.Endpoint endpoint : endpoints) {
            BarrierService.EndpointEntity entity = barrierService.new EndpointEntity();
            entity.endpoint = endpoint;
            entity.name = endpoint == BarrierService.Endpoint.BOX ? "PRK-AWAY" : "central-api";
            code.endpointFlow.add(entity);
        }
        return code;
    }

    /** A user registered on the stand-in with a booking now at the car park of GATE, logged in. */
    private void loggedInWithBookingNow() throws Exception {
        SystemSteps.addBooking(run, run.loggedInUser("gate.rules@example.com", "secret-password"), "901", -10, 110);
    }
}
