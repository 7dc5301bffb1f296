/*
 * Turns the current offstreet bookings into a table of gate identifiers (beacon or QR code), each
 * with an ordered list of gateway endpoints, and hands those entries to a BarrierFlowService to
 * open barriers. setup() fetches the bookings, resets the table, the box map and the stage, then
 * walks every barrier through collectGatesFromBooking and collectIdentifiers. It finally tells the
 * flow service whether Bluetooth boxes were found. Flow progress comes back through flowListener,
 * which maps it to a numeric stage and applies it on the UI thread via goToStage. goToStage posts
 * a BarrierEvent only when the stage actually changes. The single instance is held by the
 * ServiceTask in the nested CREATOR holder.
 */
package com.belbetia.belbetia_service.barrier;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.offstreet.Gate;
import com.belbetia.belbetia_app.model.offstreet.Gateway;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.BarrierEvent;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.interfaces.BoxListener;
import com.belbetia.belbetia_service.interfaces.FlowListener;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Barrier service
 */

public class BarrierService extends Base {
    public static String ENDPOINT_API = "api";
    public static String ENDPOINT_BOX = "box";
    // Maps the flow state to a barrier stage (0 none, 1 waiting for id, 2 running/failure, 3 final failure, 4 success)
    private FlowListener flowListener = (state, id, type, error) -> {
        Integer barrierState = 0;

        switch (state) {
            case WAITING_FOR_ID:
                barrierState = 1;
                break;
            case RUNNING:
                barrierState = 2;
                break;
            case FAILURE:
                barrierState = 2;
                break;
            case FINAL_FAILURE:
                barrierState = 3;
                break;
            case SUCCESS:
                barrierState = 4;
                break;
        }

        // The lambda needs an effectively final copy, because the local stage was reassigned
        // inside the switch.
        final Integer finalBarrierState = barrierState;
        // Applying the stage on the UI thread means barrierState and lastActionState are written,
        // and events posted, from there rather than from the flow service's thread.
        SystemService.getInstance().runOnUiThread(() -> {
            goToStage(finalBarrierState, id, type, error);
        });
    };
    /**
     * Static, so the current stage is shared by every instance; goToStage compares against it to
     * suppress repeated events.
     */
    private static Integer barrierState = 0;
    private EventBus eventBus;
    private BarrierFlowService barrierFlowService;
    private BookingService bookingService;
    private List<Gate> gates = new ArrayList<>();
    /**
     * Keyed by gate identifier; a later gate with the same identifier replaces the earlier entry
     * through put.
     */
    private HashMap<String, IdentifierEntity> identifiers = new HashMap<>();

    /**
     * Set only when a BOX gateway is seen while Bluetooth is usable. reset() clears it, so each
     * setup() call starts from false.
     */
    private boolean hasSesam2Boxes = false;
    /**
     * Stays null until stage 3 or 4 is first reached, and reset() does not clear it, so it keeps
     * the outcome of the last finished attempt.
     */
    private Integer lastActionState = null;
    /**
     * Gateway name to the identifiers reachable through that box; setBoxEntry keeps each
     * identifier at most once per name.
     */
    private Map<String, List<String>> boxes = new HashMap<>();
    private String currentBookingId;

    /**
     * The flow service needs the event bus at construction, and flowListener is registered right
     * after, so stage updates are wired before any flow can start.
     */
    private BarrierService() {
        bookingService = (BookingService) ServiceFactory.get(ServiceFactory.Service.BOOKING);
        eventBus = EventService.getInstance().getEventBus();
        barrierFlowService = new BarrierFlowService(eventBus);
        barrierFlowService.addStateListener(flowListener);
    }

    public static BarrierService getInstance() {
        return (BarrierService) getServiceTask().get();
    }


    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
        getServiceTask().cancel();
    }

    public BarrierFlowService getBarrierFlowService() {
        return barrierFlowService;
    }

    public void addBoxListener(BoxListener listener) {
        barrierFlowService.addBoxListener(listener);
    }

    public void removeBoxListener(BoxListener listener) {
        barrierFlowService.removeBoxListener(listener);
    }

    public Integer getBarrierState() {
        return barrierState;
    }

    public Integer getLastBarrierActionState() {
        return lastActionState;
    }

    /**
     * Identifiers not collected by setup() still get a flow: a fallback entry with one API
     * endpoint, no Bluetooth and a null type, so opening an unknown code goes straight to the API.
     */
    public void openBarrier(final String id) {
        IdentifierEntity entity = findByCode(id);

        if (null == entity) {
            entity = new IdentifierEntity();
            entity.id = id;
            entity.hasBT = false;
            EndpointEntity endpointEntity = new EndpointEntity();
            endpointEntity.endpoint = Endpoint.API;
            entity.endpointFlow.add(endpointEntity);
        }

        barrierFlowService.startOpenFlow(entity);
    }

    public void setup() {
        // The bookings are read before reset() so that the reset stage-0 event is posted before
        // the new table is built.
        List<OffstreetBooking> bookings = bookingService.getCurrentOffstreetBookings();
        reset();

        if (bookings.size() > 0) {
            log("Setup by offstreetBooking");
            for (OffstreetBooking booking : bookings) {
                collectGatesFromBooking(booking);
            }
        }

        // The flag is true only if at least one BOX gateway was seen while the flow service
        // reported Bluetooth as usable.
        barrierFlowService.useBluetooth(hasSesam2Boxes);
    }

    public boolean canUseBluetooth() {
        return hasSesam2Boxes && barrierFlowService.canUseBluetooth();
    }

    public void switchBluetoothOn() {
        barrierFlowService.switchBluetoothOn();
    }

    public void switchBluetoothOff() {
        barrierFlowService.switchBluetoothOff();
    }

    public void startListeningBoxes() {
        barrierFlowService.startListeningBoxes();
    }

    public void stopListeningBoxes() {
        barrierFlowService.stopListeningBoxes();
    }

    public boolean isListeningBoxes() {
        return barrierFlowService.hasStarted();
    }

    // Private helper methods
    private void reset() {
        log("RESET");
        identifiers.clear();
        boxes.clear();
        hasSesam2Boxes = false;
        // Moving to stage 0 posts an event only when the previous stage was non-zero; id, type and
        // error are all null.
        goToStage(0, null, null, null);
    }

    private IdentifierEntity findByCode(final String code) {
        if (null != identifiers && identifiers.containsKey(code)) {
            return identifiers.get(code);
        }

        return null;
    }

    private void collectIdentifiers(Gate gate) {
        // Gates of any other type are skipped and never enter the identifier table.
        if (!gate.getGateType().equals(Gate.TYPE_BEACON) && !gate.getGateType().equals(Gate.TYPE_QRCODE)) {
            return;
        }

        IdentifierEntity entity = new IdentifierEntity();
        entity.id = gate.getGateIdentifier();

        if (gate.getGateType().equals(Gate.TYPE_BEACON)) {
            entity.type = IdentifierType.BEACON;
        } else {
            entity.type = IdentifierType.QRCODE;
        }

        // Endpoints are appended in gateway order, which becomes the order of endpointFlow.
        if (!gate.getGateways().isEmpty()) {
            for (Gateway gateway : gate.getGateways()) {
                EndpointEntity endpointEntity = getConnectionEndpoint(gateway);
                entity.endpointFlow.add(endpointEntity);

                // A BOX gateway counts for Bluetooth only if the flow service can use it right
                // now; otherwise it is still listed as an endpoint but hasBT stays false.
                if (endpointEntity.endpoint == Endpoint.BOX && barrierFlowService.canUseBluetooth()) {
                    entity.hasBT = true;
                    setBoxEntry(endpointEntity, entity.id);
                    hasSesam2Boxes = true;
                }

                log("Collecting box entry ( %s : %s ) :: %s : %s",
                        entity.type.toString(),
                        entity.id,
                        endpointEntity.endpoint.toString(),
                        endpointEntity.name
                );

            }
        }

        identifiers.put(entity.id, entity);
    }

    private EndpointEntity getConnectionEndpoint(Gateway gateway) {
        EndpointEntity entity = new EndpointEntity();
        entity.name = gateway.getGatewayName();
        // Only an exact match with "box" gives BOX; every other gateway type, "api" included, maps
        // to API.
        entity.endpoint = (gateway.getGatewayType().equals(ENDPOINT_BOX)) ? Endpoint.BOX : Endpoint.API;
        return entity;
    }

    private boolean isBoxListed(EndpointEntity endpointEntity, String id) {
        return !boxes.isEmpty()
                && boxes.containsKey(endpointEntity.name)
                && !boxes.get(endpointEntity.name).isEmpty()
                && boxes.get(endpointEntity.name).contains(id);
    }

    private void setBoxEntry(EndpointEntity endpointEntity, String id) {
        if (isBoxListed(endpointEntity, id)) {
            return;
        }

        // Appends to the existing list for this box name, or creates a one-element list the first
        // time the name is seen.
        if (!boxes.isEmpty() && boxes.containsKey(endpointEntity.name)) {
            boxes.get(endpointEntity.name).add(id);
        } else {
            List<String> boxEntry = new ArrayList<>();
            boxEntry.add(id);
            boxes.put(endpointEntity.name, boxEntry);
        }
    }

    private void collectGatesFromBooking(OffstreetBooking booking) {
        if (null == booking) {
            return;
        }

        if (booking.getBarriers().isEmpty()) {
            return;
        }

        for (Gate gate : booking.getBarriers()) {
            collectIdentifiers(gate);
        }
    }

    /**
     * Example: the flow goes RUNNING then FAILURE, both mapping to 2, so only the first posts an
     * event; a later FINAL_FAILURE (3) posts again and sets lastActionState to 3.
     */
    private void goToStage(Integer state, final String id, final IdentifierType idType, ApiError error) {
        if (state != barrierState) {
            barrierState = state;
            log("New state: " + BarrierEvent.getStateString(barrierState));
            if (barrierState.intValue() == 4) {
                lastActionState = barrierState;
            } else if (barrierState.intValue() == 3) {
                lastActionState = barrierState;
            }
            postEvent(new BarrierEvent(this).setState(state).setType(idType).setId(id).setError(error));
        }
    }

    public enum Endpoint {
        BOX, API
    }

    public enum IdentifierType {
        QRCODE, BEACON
    }

    private static final class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(BarrierService.class);
    }

    /**
     * Non-static inner class, so every instance is tied to this service; currentEndpointIndex
     * starts at -1 and is not advanced here.
     */
    public class IdentifierEntity {
        public String id;
        public IdentifierType type;
        public boolean hasBT;
        public List<EndpointEntity> endpointFlow = new ArrayList<>();
        public int currentEndpointIndex = -1;
    }

    public class EndpointEntity {
        public Endpoint endpoint;
        public String name;
    }
}
