/*
 * Drives barrier-opening attempts for queued identifiers, trying each identifier's endpoints in
 * order: a BOX endpoint over Bluetooth when it is allowed and the box is in range, and an API
 * endpoint by a network request when the device is online. Results from the Bluetooth box listener
 * and from the API callbacks all pass through goToNextState. It informs the FlowListeners, then
 * falls back to the next endpoint, then to the next queued identifier, and finally reports
 * FINAL_FAILURE. SUCCESS or FINAL_FAILURE ends the flow through stopFlow. Boxes coming into range
 * are also posted to the EventBus as BarrierInRangeEvent.
 */
package com.belbetia.belbetia_service.barrier;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.android.volley.Response;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.gates.OpenBarrierRequest;
import com.belbetia.belbetia_app.model.NoResponse;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.interfaces.BoxListener;
import com.belbetia.belbetia_service.interfaces.FlowListener;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.BluetoothService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BarrierFlowService extends Base
{
    /**
     * Identifier entities by id. The queue and currentId hold only ids and look the entity up
     * here, so once this map is cleared the current id resolves to nothing.
     */
    private HashMap<String, BarrierService.IdentifierEntity> identifiers = new HashMap<String, BarrierService.IdentifierEntity>();
    /**
     * First-in, first-out ids waiting to be tried; setupNextFromQueue takes from the head.
     */
    private List<String> queue = new ArrayList<String>();

    private String currentId;
    private List<FlowListener> stateListeners = new ArrayList<FlowListener>();
    private boolean useBluetooth;
    private boolean isStarted = false;
    private boolean wasBluetoothEnabled = false;
    private boolean bluetoothSwitchedOn;
    private boolean canUseBluetoothFeatures = true;
    /**
     * Created only when the device supports Bluetooth; null otherwise.
     */
    private BarrierBluetoothService barrierBTService;
    private BluetoothAdapter bluetoothAdapter;
    private EventBus eventBus;

    /**
     * Only NOT_RUNNING and WAITING_FOR_ID let startOpenFlow begin at once; in any other state a
     * new id just waits in the queue.
     */
    private FlowListener.FlowState currentState = FlowListener.FlowState.NOT_RUNNING;

    /**
     * Maps box reports for the current id onto flow states. DISABLED, ERROR, REFUSED and NOT_FOUND
     * become FAILURE and so trigger the fallback to the next endpoint, IDLE returns to
     * WAITING_FOR_ID, and SUCCESS ends the flow.
     */
    private BoxListener boxListener = new BoxListener()
    {
        @Override
        public void onBoxStateChanged(BoxState state)
        {
            switch (state)
            {
                case DISABLED:
                    Log.d("BOX STATUS DISABLED");
                    goToNextState(FlowListener.FlowState.FAILURE, currentId, null);
                    break;
                case IDLE:
                    Log.d("BOX STATUS IDLE");
                    goToNextState(FlowListener.FlowState.WAITING_FOR_ID, currentId, null);
                    break;
                case RUNNING:
                    Log.d("BOX STATUS RUNNING");
                    goToNextState(FlowListener.FlowState.RUNNING, currentId, null);
                    break;
                case ERROR:
                    Log.d("BOX STATUS ERROR");
                    goToNextState(FlowListener.FlowState.FAILURE, currentId, null);
                    break;
                case REFUSED:
                    Log.d("BOX STATUS REFUSED");
                    goToNextState(FlowListener.FlowState.FAILURE, currentId, null);
                    break;
                case NOT_FOUND:
                    Log.d("BOX STATUS NOT_FOUND");
                    goToNextState(FlowListener.FlowState.FAILURE, currentId, null);
                    break;
                case SUCCESS:
                    Log.d("BOX STATUS SUCCESS");
                    goToNextState(FlowListener.FlowState.SUCCESS, currentId, null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBoxInRange(String boxName)
        {
            Log.d("Box in range: " + boxName);
            if (AppSettings.getInstance().isDevBarrierToastModeOn())
            {
                NotificationService.showToast(SystemService.getInstance().getCurrentLocalActivity(), "Box in range: " + boxName, 0);
            }
            BarrierInRangeEvent BarrierInRangeEvent = new BarrierInRangeEvent(boxName);
            eventBus.post(BarrierInRangeEvent);
        }
    };

    public BarrierFlowService(EventBus eventBus)
    {
        this.eventBus = eventBus;

        // Bluetooth support is read once here; when it is absent, useBluetooth stays false and the
        // listening methods return early.
        canUseBluetoothFeatures = getBluetoothService().isBluetoothSupported();
        if (canUseBluetoothFeatures)
        {
            setupBarrierBluetoothService();
        }
    }

    public void addBoxListener(BoxListener listener)
    {
        barrierBTService.addBoxListener(listener);
    }

    public void removeBoxListener(BoxListener listener)
    {
        barrierBTService.removeBoxListener(listener);
    }

    public boolean canUseBluetooth()
    {
        // In airplane mode Bluetooth is only usable when it is already enabled
        return getBluetoothService().isBluetoothSupported() && (!AppHelper.isAirplaneModeOn() || AppHelper.isAirplaneModeOn() && getBluetoothService().isBluetoothEnabled());
    }

    public void addStateListener(FlowListener listener)
    {
        if (!stateListeners.contains(listener))
        {
            stateListeners.add(listener);
        }
    }

    /**
     * Resetting the index to -1 makes the first startNextEndpointFlow step to endpoint 0. An id
     * already in the map keeps the entity stored first, and the same id can sit in the queue more
     * than once.
     */
    public void startOpenFlow(BarrierService.IdentifierEntity identifier)
    {
        if(!identifiers.containsKey(identifier.id))
        {
            identifiers.put(identifier.id, identifier);
        }

        identifier.currentEndpointIndex = -1;

        queue.add(identifier.id);

        if(currentState == FlowListener.FlowState.NOT_RUNNING || currentState == FlowListener.FlowState.WAITING_FOR_ID)
        {
            setupNextFromQueue();
        }
    }

    public void useBluetooth(Boolean use)
    {
        // Bluetooth can be turned on for the flow only on a device that supports it.
        useBluetooth = canUseBluetoothFeatures && use;
    }

    /**
     * Listeners receive NOT_RUNNING with a null id and type after the queue and map are emptied.
     */
    public void stopFlow()
    {
        stopListeningBoxes();
        queue.clear();
        identifiers.clear();
        goToNextState(FlowListener.FlowState.NOT_RUNNING, null, null);
    }

    public void switchBluetoothOn()
    {
        BluetoothService bluetoothService = getBluetoothService();
        if (bluetoothService.isBluetoothSupported() && !bluetoothService.isBluetoothEnabled())
        {
            bluetoothService.enableBluetooth();
        }
    }

    public void switchBluetoothOff()
    {
        BluetoothService bluetoothService = getBluetoothService();
        if (bluetoothService.isBluetoothSupported() && bluetoothService.isBluetoothEnabled())
        {
            barrierBTService.end();
            bluetoothService.disableBluetooth();
        }
    }

    /**
     * Enables Bluetooth and starts scanning only when the flow has been told to use it.
     * WAITING_FOR_ID is entered only when a scan actually starts, while hasStarted turns true
     * whenever Bluetooth features exist.
     */
    public void startListeningBoxes()
    {
        if (!canUseBluetoothFeatures)
        {
            return;
        }
        BluetoothService bluetoothService = getBluetoothService();

        if (useBluetooth && !bluetoothService.isBluetoothEnabled())
        {
            bluetoothService.enableBluetooth();
        }

        if (useBluetooth && !barrierBTService.isScanning())
        {
            barrierBTService.startScanning();
            goToNextState(FlowListener.FlowState.WAITING_FOR_ID, null, null);
        }

        isStarted = true;
    }

    public void stopListeningBoxes()
    {
        if (!canUseBluetoothFeatures)
        {
            return;
        }
        barrierBTService.end();
        BluetoothService bluetoothService = getBluetoothService();

        // Turns the adapter off only when the user had not enabled it, leaving the user's own
        // Bluetooth setting as it was.
        if (!bluetoothService.isBluetoothEnabledByUser() && bluetoothService.isBluetoothEnabled())
        {
            bluetoothService.disableBluetooth();
        }

        isStarted = false;
    }

    public boolean hasStarted()
    {
        return isStarted;
    }

    /**
     * Listeners hear every state, including an intermediate FAILURE, before the follow-up step
     * runs, and the type is read before stopFlow can clear the map. Trace: endpoints [BOX, API] at
     * index 1 and an empty queue; an API error gives FAILURE, there is no next endpoint (1 + 1 is
     * not below 2) and no queued id, so FINAL_FAILURE is reported, followed by NOT_RUNNING from
     * stopFlow.
     */
    private void goToNextState(FlowListener.FlowState state, String id, ApiError error)
    {
        currentState = state;
        BarrierService.IdentifierType type = null;
        BarrierService.IdentifierEntity identifier = (id!=null) ? identifiers.get(id) :null;
        if(identifier!=null)
        {
            type = identifier.type;
        }
        Log.d("New state: " + state.toString());
        for(FlowListener listener : stateListeners)
        {
            listener.onFlowStateChanged(state, id, type, error);
        }

        switch(state)
        {
            case FAILURE:
                if(hasNextEndpoint())
                {
                    startNextEndpointFlow();
                }
                else if(hasNextInQueue())
                {
                    setupNextFromQueue();
                }
                else
                {
                    goToNextState(FlowListener.FlowState.FINAL_FAILURE, id, error);
                }
                break;
            case SUCCESS:
            case FINAL_FAILURE:
                stopFlow();
                break;
        }
    }

    /**
     * The head is removed before it starts, so the dequeued id is not tried again unless it is
     * queued anew. Returns false when nothing is queued.
     */
    private boolean setupNextFromQueue()
    {
        if(hasNextInQueue())
        {
            Log.d("Moving to next in queue");
            currentId = queue.get(0);
            queue.remove(0);
            startNextEndpointFlow();
            return true;
        }

        return false;
    }

    /**
     * Advances to the next endpoint and dispatches it. When the current identifier has no
     * endpoints left, it moves to the next queued id, or reports FAILURE when none is queued, and
     * goToNextState turns that into FINAL_FAILURE. An endpoint that can be used neither by
     * Bluetooth nor by API also reports FAILURE, and goToNextState then goes on to the following
     * endpoint.
     */
    private void startNextEndpointFlow()
    {
        BarrierService.IdentifierEntity identifier = getCurrentIdentifier();

        if(hasNextEndpoint())
        {
            identifier.currentEndpointIndex++;
        }
        else
        {
            boolean hasNext = setupNextFromQueue();
            if(!hasNext)
            {
                goToNextState(FlowListener.FlowState.FAILURE, identifier.id, null);
                return;
            }
            else
            {
                return;
            }
        }

        log("Moving to next endpoint ( %s ) %s / %s", getCurrentEndpoint().endpoint.toString(), identifier.currentEndpointIndex+1, identifier.endpointFlow.size());

        if(canUseBluetooth() && useBluetooth && getCurrentEndpoint().endpoint == BarrierService.Endpoint.BOX)
        {
            openBarrierWithBluetooth();
        }
        else if(NetworkService.getInstance().isOnline() && getCurrentEndpoint().endpoint == BarrierService.Endpoint.API)
        {
            openBarrierWithApi();
        }
        else
        {
            goToNextState(FlowListener.FlowState.FAILURE, identifier.id, null);
        }
    }

    /**
     * An out-of-range box is not an error state: the flow steps straight to the next endpoint
     * without notifying listeners.
     */
    private void openBarrierWithBluetooth()
    {
        if (isBoxInRange(getCurrentEndpoint().name))
        {
            Log.d("Opening barrier via BT");
            barrierBTService.open(getCurrentEndpoint().name, getCurrentIdentifier().id);
        }
        else
        {
            Log.d("BOX " + getCurrentEndpoint().name + " not in range");
            startNextEndpointFlow();
        }
    }

    /**
     * Sets RUNNING directly without notifying listeners, so startOpenFlow calls made during the
     * request only queue their ids. The callbacks carry the id captured here, not currentId.
     */
    private void openBarrierWithApi()
    {
        Log.d("Opening barrier via API");
        String id = getCurrentIdentifier().id;
        currentState = FlowListener.FlowState.RUNNING;
        OpenBarrierRequest request = new OpenBarrierRequest(openBarrierApiListener(id), openBarrierApiErrorListener(id));
        request.addParam("sesam_id", id);
        getSystemService().getRequestQueue().add(request.init());
    }

    private Response.Listener<NoResponse> openBarrierApiListener(final String id)
    {
        return new Response.Listener<NoResponse>()
        {
            @Override
            public void onResponse(NoResponse response)
            {
                goToNextState(FlowListener.FlowState.SUCCESS, id, null);

                if (AppSettings.getInstance().isDevBarrierToastModeOn())
                {
                    NotificationService.showToast("OPENED VIA API");
                }
                Log.d("OPENED VIA API");
            }
        };
    }

    /**
     * Any API error reports FAILURE for that id together with the error, which starts the endpoint
     * and queue fallback.
     */
    public ApiErrorListener openBarrierApiErrorListener(final String id)
    {
        return error -> goToNextState(FlowListener.FlowState.FAILURE, id, error);
    }

    private BarrierService.IdentifierEntity getCurrentIdentifier()
    {
        return identifiers.get(currentId);
    }

    /**
     * Valid only after startNextEndpointFlow has moved the index to 0 or higher.
     */
    private BarrierService.EndpointEntity getCurrentEndpoint()
    {
        return getCurrentIdentifier().endpointFlow.get(getCurrentIdentifier().currentEndpointIndex);
    }

    private boolean isBoxInRange(String boxName)
    {
        return barrierBTService.isBoxInRange(boxName);
    }

    /**
     * Example: index -1 with two endpoints gives true (0 < 2), and index 1 gives false. Also false
     * when the current id is no longer in the map.
     */
    private boolean hasNextEndpoint()
    {
        BarrierService.IdentifierEntity identifier = getCurrentIdentifier();
        return ((identifier != null) && (identifier.currentEndpointIndex + 1 < identifier.endpointFlow.size()));
    }

    private boolean hasNextInQueue()
    {
        return queue.size() > 0;
    }

    private BluetoothService getBluetoothService()
    {
        return BluetoothService.getInstance();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setupBarrierBluetoothService()
    {
        barrierBTService = new BarrierBluetoothService();
        barrierBTService.addBoxListener(boxListener);
    }
}
