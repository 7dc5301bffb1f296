/*
 * Finds nearby barrier boxes through the TIO library, connects to one chosen box, exchanges a JSON
 * handshake and then an open request over its UART channel, and reports each step to registered
 * BoxListener objects. Nearly every library callback is wrapped in a TioEvent and posted on the
 * event bus, so onTioEvent is the central place where discovery, connection, received data and
 * disconnection are handled. Timeouts are CountDownTimers; when the connecting or communication
 * timer runs out, it posts a DISCONNECT event into that same path. Callers start with
 * startScanning so discovered boxes fill activePeripherals, then call open with a box name, and
 * call end to tear everything down. Timeout and retry limits are static fields, so every instance
 * shares them, and checkSettings rewrites them.
 */
package com.belbetia.belbetia_service.barrier;

import android.bluetooth.BluetoothAdapter;
import android.os.CountDownTimer;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.model.Settings;
import com.belbetia.belbetia_app.utils.UtilHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.interfaces.BoxListener;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.BluetoothService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;
import com.norlelin.shared.STTrace;
import com.norlelin.terminalIO.TIOManager;
import com.norlelin.terminalIO.TIOManagerCallback;
import com.norlelin.terminalIO.TIOPeripheral;
import com.norlelin.terminalIO.TIOPeripheralCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BarrierBluetoothService extends Base {

    /**
     * A peripheral counts as a box when its name contains this prefix anywhere, with matching
     * case.
     */
    private static final String BOX_NAME_PREFIX = "PRK-";

    /**
     * These limits are static and are overwritten by checkSettings or checkSettingOverrides. The
     * defaults are 2 connect attempts and 2000 ms per timeout.
     */
    private static Integer MAX_CONNECTION_TRIALS = 2;
    private static Long CONNECTING_TIMEOUT_MS = 2000L;
    private static Long COMMUNICATION_TIMEOUT_MS = 2000L;
    /**
     * The BASE fields keep the configured timeouts before the offline multiplier is applied. The
     * non-BASE fields hold the values the timers actually use.
     */
    private static Long CONNECTING_TIMEOUT_BASE_MS = 2000L;
    private static Long COMMUNICATION_TIMEOUT_BASE_MS = 2000L;
    /**
     * Static, so it holds the last state set by any instance.
     */
    private static BoxListener.BoxState currentBoxState;
    /**
     * Without a usable network, both timeouts are multiplied by this. For example, 2000 ms becomes
     * 14000 ms.
     */
    private static final int NO_NETWORK_MULTIPLIER = 7;

    private static final String DENY = "DENY";
    private static final String OK = "OK";
    /**
     * An open request is built from these keys as {"MID": <uuid>, "T": "OP", "A": {}}.
     */
    private static final String TYPE_KEY = "T";
    private static final String MID_KEY = "MID";
    private static final String ARGS_KEY = "A";
    private static final String OPEN_KEY = "OP";
    private static final String USER_TOKEN_KEY = "TK";
    private static final String HANDSHAKE_KEY = "H";
    private static final String IDENTIFIER_KEY = "ID";
    /**
     * The handshake reply must carry "OK" under this key for the open request to be sent.
     */
    private static final String HANDSHAKE_RESPONSE_KEY = "I";
    private static final String ERROR = "ERROR";
    /**
     * Sets how long disconnect waits for the library to confirm before it treats the peripheral as
     * disconnected on its own.
     */
    private static final int DISCONNECTING_TIMEOUT_MS = 500;

    /**
     * Each timer is replaced through resetCountDownTimer. A field is null when its timer is not
     * active.
     */
    private CountDownTimer connectingTimeout;
    private CountDownTimer communicationTimeout;
    private CountDownTimer disconnectTimeout;

    private EventBus bus;
    private BluetoothAdapter adapter;
    /**
     * The peripheral being connected or talked to. stopListening sets it to null, and the retry
     * paths only reconnect while it is non-null.
     */
    private TIOPeripheral currentPerephiral;

    /**
     * Keyed by the upper-cased advertised name, so checkAndConnect and isBoxInRange find a box
     * whatever case the caller uses.
     */
    private Map<String, TIOPeripheral> activePeripherals = new HashMap<>();

    private Settings apiSettings;
    private List<BoxListener> boxListeners = new ArrayList<>();

    private String selectedBox;
    private String identifier;

    private Boolean isScanning = false;
    /**
     * True while a scan was requested but bluetooth is off. btStateListener starts the scan once
     * bluetooth reports on.
     */
    private Boolean waitForBluetooth = false;

    private Boolean btReceiverRegistered = false;
    private Boolean tioInitialized = false;

    /**
     * Collects the chunks of one reply until the chunk that carries the end marker arrives.
     */
    private List<String> buffer = new ArrayList<>();

    /**
     * Reset by each connect, so the first complete reply after connecting is handled as the
     * handshake answer and later replies as open answers.
     */
    private boolean isWaitingHandshake = true;
    /**
     * Doubles the communication timeout for the reply to the open request. It is cleared when
     * onTioEvent cancels the communication timer.
     */
    private boolean isOpenRequestSent = false;

    /**
     * Connect attempts since the last disconnectedCallback, counting the first attempt. It is
     * compared with MAX_CONNECTION_TRIALS before each retry.
     */
    private int connectionTrialCount = 0;

    /**
     * Only true between open and end. While false, only discoveries and timer cancellations are
     * processed.
     */
    private boolean listenTioEvents = false;

    /**
     * The bus is assigned before initTio, because the manager callback set up there posts
     * discoveries to it.
     */
    public BarrierBluetoothService() {
        this.adapter = getBluetoothService().getBluetoothAdapter();
        this.bus = EventService.getInstance().getMainThreadBus();
        bus.register(this);
        initTio();
        getEventBus().register(this);
    }

    /**
     * A listener already in the list, compared by equals, is not added a second time.
     */
    public void addBoxListener(BoxListener boxListener) {
        if (!boxListeners.contains(boxListener)) {
            boxListeners.add(boxListener);
        }
    }

    public void removeBoxListener(BoxListener boxListener) {
        if (boxListeners.contains(boxListener)) {
            boxListeners.remove(boxListener);
        }
    }

    /**
     * Clears stale boxes and reloads settings, then calls stopScanning so an earlier state
     * listener is removed before it is added again. isScanning becomes true even while waiting for
     * bluetooth, which lets btStateListener start the scan later.
     */
    public void startScanning() {
        clearBoxes();
        checkSettings();
        stopScanning();
        getBluetoothService().addStateListener(btStateListener);
        btReceiverRegistered = true;

        // BluetoothService reports 1 when bluetooth is on
        waitForBluetooth = getBluetoothService().getBluetoothState() != 1;

        if (!waitForBluetooth) {
            startTioScan();
            logEntry("Scanning started");
        } else {
            logEntry("Waiting for bluetooth to be on");
        }

        isScanning = true;
    }

    /**
     * Can be called when no scan is running; the state listener is only removed if it was
     * registered.
     */
    public void stopScanning() {
        stopTioScan();
        logEntry("Scanning ended");
        if (btReceiverRegistered) {
            getBluetoothService().removeStateListener(btStateListener);
            btReceiverRegistered = false;
        }
        isScanning = false;
    }

    public boolean isScanning() {
        return isScanning;
    }


    /**
     * Stores the box name and the identifier that createHandshake sends, then connects at once if
     * the box was already discovered. Otherwise the state becomes NOT_FOUND, and a later discovery
     * of that box does not connect by itself.
     */
    public void open(String selectedBox, String identifier) {
        this.selectedBox = selectedBox;
        this.identifier = identifier;
        logEntry("BOX Name: " + selectedBox + ", ID: " + identifier);

        listenTioEvents = true;
        checkAndConnect();
    }

    /**
     * Event handling is switched off first. disconnectedCallback, called right after disconnect,
     * resets the trial count, cancels all timers, drops the peripheral and leaves the state IDLE.
     */
    public void end() {
        logEntry("end");
        this.selectedBox = null;
        this.identifier = null;

        listenTioEvents = false;

        if (currentPerephiral != null) {
            disconnect();
            disconnectedCallback();
        }

        clearBoxes();
        stopScanning();
    }

    /**
     * Clears both the library's peripheral list and the local name map.
     */
    public void clearBoxes() {
        removeAllPeripherals();
        activePeripherals.clear();
    }

    /**
     * The key is matched as given, while addNew stores names upper-cased, so callers should pass
     * upper-case names.
     */
    public boolean isBoxInRange(String box) {
        return activePeripherals.containsKey(box);
    }

    /**
     * NEW events are handled whether or not open was called, so scanning fills the map beforehand.
     * Timer cancellation also runs regardless of listenTioEvents, so a pending timer stops once
     * its outcome is known.
     */
    @Subscribe
    public void onTioEvent(final TioEvent event) {
        Log.d("TioEvent::" + event.attributes.eventType.toString());

        if (event.attributes.eventType == tioEventTypes.NEW) {
            addNew(event.attributes);
        } else {
            final tioEventTypes type = event.attributes.eventType;
            // Any reply, disconnect or failure ends the wait for an answer. Clearing
            // isOpenRequestSent makes the next sendData use the single timeout again.
            if (this.communicationTimeout != null && (type == tioEventTypes.DATA_RECEIVED || type == tioEventTypes.DISCONNECTED || type == tioEventTypes.FAILED || type == tioEventTypes.DISCONNECT)) {
                this.communicationTimeout.cancel();
                this.communicationTimeout = null;
                isOpenRequestSent = false;
            }

            // The disconnect was confirmed or failed, so the fallback in disconnect is no longer
            // needed.
            if (this.disconnectTimeout != null && (type == tioEventTypes.DISCONNECTED || type == tioEventTypes.FAILED)) {
                this.disconnectTimeout.cancel();
                this.disconnectTimeout = null;
            }

            if (listenTioEvents) {
                switch (event.attributes.eventType) {
                    case NEW:
                        addNew(event.attributes);
                        break;
                    case RSSI:
                        tioPeripheralDidUpdateRSSI(event.attributes);
                        break;
                    case DATA_RECEIVED:
                        tioPeripheralDidReceiveUARTData(event.attributes);
                        break;
                    case CONNECTED:
                        tioPeripheralDidConnect(event.attributes);
                        break;
                    case DISCONNECTED:
                        tioPeripheralDidDisconnect(event.attributes);
                        break;
                    case FAILED:
                        tioPeripheralDidFailToConnect(event.attributes);
                        break;
                    // DISCONNECT is never produced by the library callbacks; it is posted by the
                    // connecting and communication timers when they finish.
                    case DISCONNECT:
                        disconnect();
                        break;
                }
            }

        }
    }


    /**
     * Settings arriving on the bus recompute the limits, unless developer overrides are active.
     */
    @Subscribe
    public void onApiSettingsReceived(final Settings settings) {
        checkSettings(settings);
    }

    private void logEntry(String message) {
        Log.d(message);
    }

    /**
     * For example, "PRK-12" and "GATE PRK-3" match, while "prk-12" and a peripheral with no name
     * do not.
     */
    private boolean isBelbetiaPeripheral(TIOPeripheral peripheral) {
        return (peripheral.getName() != null && peripheral.getName().contains(BOX_NAME_PREFIX));
    }

    /**
     * Stops the scan before connecting. selectedBox must be non-null here, because it is
     * upper-cased for the lookup.
     */
    private void checkAndConnect() {
        boolean found = false;

        if (activePeripherals.containsKey(selectedBox.toUpperCase())) {
            stopTioScan();
            connect(activePeripherals.get(selectedBox.toUpperCase()));
            found = true;
        }

        if (!found) {
            setState(BoxListener.BoxState.NOT_FOUND);
        }
    }

    /**
     * Listeners are notified synchronously, in the order they were added.
     */
    private void setState(BoxListener.BoxState state) {
        currentBoxState = state;

        logEntry("New state: " + currentBoxState.toString());

        for (BoxListener l : boxListeners) {
            l.onBoxStateChanged(currentBoxState);
        }
    }

    /**
     * Every call counts as one trial, including retries from the failure and disconnect handlers.
     * The peripheral listener is cleared and then set again before connecting, so callbacks are
     * delivered to peripheralCallback.
     */
    private void connect(TIOPeripheral peripheral) {

        if (peripheral == null) {
            return;
        }

        connectionTrialCount++;

        currentPerephiral = peripheral;

        currentPerephiral.setListener(null);
        currentPerephiral.setListener(peripheralCallback);

        logEntry("Connecting to: " + currentPerephiral.getName());

        if (AppSettings.getInstance().isDevBarrierToastModeOn()) {
            String name = currentPerephiral.getName();
            NotificationService.showToast(SystemService.getInstance().getCurrentLocalActivity(), "Connecting to: " + name, 0);
        }

        // When this timer finishes, the DISCONNECT event reaches disconnect. That leads to
        // tioPeripheralDidDisconnect, which retries while trials remain. With the defaults, two
        // attempts of 2000 ms each are made before the state becomes ERROR.
        connectingTimeout = resetCountDownTimer(connectingTimeout, CONNECTING_TIMEOUT_MS, new TimeoutInterface() {
            @Override
            public void onTick(final long millisUntilFinished) {
                logEntry("Connection timeout will fire in " + millisUntilFinished + " MS");
            }

            @Override
            public void onFinish() {
                Log.d("Connection timeout fired");

                final TioEventAttributes attributes = new TioEventAttributes();
                attributes.eventType = tioEventTypes.DISCONNECT;
                bus.post(new TioEvent(attributes));
            }
        });

        currentPerephiral.connect();
        connectingTimeout.start();

        // Set after connect is requested, so the first complete reply on this connection is parsed
        // as the handshake answer.
        isWaitingHandshake = true;
    }

    /**
     * A peripheral that is connected or connecting is asked to disconnect, and a 500 ms timer
     * stands in for the DISCONNECTED event if none arrives. An idle peripheral is handled as
     * disconnected straight away. With no peripheral at all, the state passes through IDLE and
     * ends as ERROR.
     */
    private void disconnect() {
        boolean toDisconnect = currentPerephiral != null && (currentPerephiral.isConnected() || currentPerephiral.isConnecting());

        try {

            if (toDisconnect) {
                Log.d("disconnect: " + currentPerephiral.getName());
                // On finish, this calls the disconnect handler directly rather than through the
                // bus, so it runs even while listenTioEvents is false.
                disconnectTimeout = resetCountDownTimer(disconnectTimeout, DISCONNECTING_TIMEOUT_MS, new TimeoutInterface() {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        logEntry("Disconnect timeout will fire in " + millisUntilFinished + " MS");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("Disconnect timeout fired");

                        TioEventAttributes attributes = new TioEventAttributes();
                        attributes.eventType = tioEventTypes.DISCONNECTED;
                        attributes.peripheral = currentPerephiral;
                        tioPeripheralDidDisconnect(attributes);
                    }
                });
                currentPerephiral.disconnect();
                disconnectTimeout.start();
            } else {
                if (currentPerephiral != null) {
                    TioEventAttributes attributes = new TioEventAttributes();
                    attributes.eventType = tioEventTypes.DISCONNECTED;
                    attributes.peripheral = currentPerephiral;
                    tioPeripheralDidDisconnect(attributes);
                } else {
                    disconnectedCallback();
                    setState(BoxListener.BoxState.ERROR);
                }
            }

        } catch (Exception e) {
            logEntry(e.getMessage());
        }
    }

    /**
     * Detaching the listener stops further callbacks from this peripheral from being posted.
     * Setting currentPerephiral to null stops the failure and disconnect handlers from retrying.
     */
    private void stopListening() {

        if (disconnectTimeout != null) {
            disconnectTimeout.cancel();
            disconnectTimeout = null;
        }

        if (communicationTimeout != null) {
            communicationTimeout.cancel();
            communicationTimeout = null;
        }

        if (connectingTimeout != null) {
            connectingTimeout.cancel();
            connectingTimeout = null;
        }

        if (currentPerephiral != null) {
            currentPerephiral.setListener(null);
            currentPerephiral = null;
            logEntry("Peripheral listener removed");
        }
    }

    /**
     * Expects a JSON object with key "I". "OK" leads to the open request, and any other value ends
     * the session as REFUSED. A missing key or invalid JSON throws; the state becomes ERROR before
     * the disconnect.
     */
    private void handshakeResponse(String handshake) {
        try {
            JSONObject message = new JSONObject(handshake);
            String responseCode = message.getString(HANDSHAKE_RESPONSE_KEY);

            if (responseCode.equals(OK)) {
                logEntry("Handshake ok");
                // createOpenRequest runs before sendData and sets isOpenRequestSent, so the reply
                // to the open request gets the doubled timeout, for example 4000 ms instead of
                // 2000 ms.
                sendData(createOpenRequest());
            } else {
                logEntry("Handshake denied");
                disconnect();
                disconnectedCallback();
                setState(BoxListener.BoxState.REFUSED);
            }
        } catch (Exception e) {
            logEntry(e.getMessage());
            setState(BoxListener.BoxState.ERROR);
            disconnect();
        }
    }

    /**
     * The value under "OP" decides the outcome. "OK" gives SUCCESS and keeps the connection.
     * "ERROR" gives ERROR and also keeps it. Any other value gives ERROR and disconnects. A reply
     * without "OP" gives REFUSED.
     */
    private void barrierResponseCallback(String response) {
        try {
            JSONObject message = new JSONObject(response);

            if (responseContainOpenKey(message)) {
                if (resposeOpenSuccess(message)) {
                    setState(BoxListener.BoxState.SUCCESS);

                    if (AppSettings.getInstance().isDevBarrierToastModeOn()) {
                        NotificationService.showToast("OPENED VIA BT");
                    }
                    Log.d("OPENED VIA BT");
                } else if (resposeOpenError(message)) {
                    setState(BoxListener.BoxState.ERROR);
                } else {
                    setState(BoxListener.BoxState.ERROR);
                    disconnect();
                }
            } else {
                setState(BoxListener.BoxState.REFUSED);
            }

        } catch (Exception e) {
            logEntry(e.getMessage());
            setState(BoxListener.BoxState.ERROR);
            disconnect();
        }
    }


    private boolean responseContainOpenKey(final JSONObject response) {
        return response.has(OPEN_KEY);
    }

    /**
     * Compares the string form of the value, so a non-string value only matches when its toString
     * equals "OK". A missing key yields false instead of throwing.
     */
    private boolean resposeOpenSuccess(final JSONObject response) {
        boolean success;

        try {
            success = response.get(OPEN_KEY).toString().equals(OK);
        } catch (JSONException e) {
            success = false;
        }

        return success;

    }

    private boolean resposeOpenError(final JSONObject response) {
        boolean success;

        try {
            success = response.get(OPEN_KEY).toString().equals(ERROR);
        } catch (JSONException e) {
            success = false;
        }

        return success;

    }

    /**
     * Resets the trial count so the next open gets the full number of attempts, then releases the
     * timers and the peripheral before reporting IDLE.
     */
    private void disconnectedCallback() {
        connectionTrialCount = 0;
        stopListening();
        setState(BoxListener.BoxState.IDLE);
    }

    /**
     * The connection succeeded, so the connect timer must not fire a DISCONNECT. createHandshake
     * also sets the state to RUNNING before the handshake is written.
     */
    private void connectionEstablishedCallback() {
        connectingTimeout.cancel();
        sendData(createHandshake());
    }


    /**
     * A random UUID for each request, carried under "MID".
     */
    private String getNextMessageId() {
        return UUID.randomUUID().toString();
    }

    private JSONObject createOpenRequestJson() {
        JSONObject req = new JSONObject();

        try {
            req.put(MID_KEY, getNextMessageId());
            req.put(TYPE_KEY, OPEN_KEY);
            req.put(ARGS_KEY, new JSONObject());
        } catch (Exception e) {
            logEntry(e.getMessage());
        }

        return req;
    }

    /**
     * The flag is set here, not in sendData, so it is already true by the time sendData reads it
     * for the open request.
     */
    private String createOpenRequest() {
        String request = "";

        try {
            request = createOpenRequestJson().toString();
            isOpenRequestSent = true;
        } catch (Exception e) {
            logEntry(e.getMessage());
        }

        return request;
    }

    /**
     * Builds {"H": build number, "ID": identifier, "TK": user token}. If building it throws, an
     * empty string is sent.
     */
    private String createHandshake() {
        setState(BoxListener.BoxState.RUNNING);
        String request = "";

        try {
            JSONObject obj = new JSONObject();
            obj.put(HANDSHAKE_KEY, String.valueOf(SystemService.getInstance().getBuildNumber()));
            obj.put(IDENTIFIER_KEY, identifier);
            obj.put(USER_TOKEN_KEY, UserService.getInstance().getUserManager().getToken());
            request = obj.toString();
        } catch (Exception e) {
            logEntry(e.getMessage());
        }

        return request;
    }

    /**
     * Each send replaces the previous communication timer. The timer is started even if the write
     * throws, so a failed write ends in a DISCONNECT. For example, offline with a 2000 ms base,
     * the handshake waits 14000 ms and the open request 28000 ms.
     */
    private void sendData(String data) {
        long timeout = COMMUNICATION_TIMEOUT_MS;

        if (isOpenRequestSent) {
            timeout = timeout * 2;
        }

        logEntry("Using comm timeout: " + timeout);

        communicationTimeout = resetCountDownTimer(communicationTimeout, timeout, new TimeoutInterface() {
            @Override
            public void onTick(final long millisUntilFinished) {
                logEntry("Communication timeout will fire in " + millisUntilFinished + " MS");
            }

            @Override
            public void onFinish() {
                Log.d("Communication timeout fired");

                final TioEventAttributes attributes = new TioEventAttributes();
                attributes.eventType = tioEventTypes.DISCONNECT;
                bus.post(new TioEvent(attributes));
            }
        });

        try {
            // the handshake carries the user token, so only the size is logged
            logEntry("Sending message of " + data.length() + " characters");
            // Chunks left over from an earlier exchange are dropped, so they cannot be joined onto
            // the new reply.
            buffer.clear();
            // Uses the same CP1252 charset that received data is decoded with.
            byte[] value = data.getBytes("CP1252");
            currentPerephiral.writeUARTData(value);
        } catch (Exception e) {
            logEntry(e.getMessage());
        }

        communicationTimeout.start();
    }

    /**
     * A chunk whose second-to-last character is a form feed is the last chunk of a reply. A chunk
     * shorter than two characters throws here; tioPeripheralDidReceiveUARTData catches the
     * exception and drops the chunk.
     */
    private boolean isEndOfTransmission(final String msg) {
        return msg.charAt(msg.length() - 2) == '\f';
    }

    /**
     * Strips the form feed and the character after it from the last chunk, and strips one trailing
     * character from every other chunk. For example, a 12-character final chunk keeps its first 10
     * characters.
     */
    private String cleanMessage(String msg) {
        return msg.substring(0, msg.length() - (isEndOfTransmission(msg) ? 2 : 1));
    }

    /**
     * Connected peripherals and names without the prefix are only logged. The first peripheral
     * seen under a name stays in the map, while listeners hear about that name again on every
     * discovery or update event.
     */
    private void addNew(final TioEventAttributes attributes) {
        final TIOPeripheral peripheral = attributes.peripheral;

        if (!peripheral.isConnected() && isBelbetiaPeripheral(peripheral)) {
            final String name = peripheral.getName().toUpperCase();
            peripheral.setShallBeSaved(true);

            if (!this.activePeripherals.containsKey(name)) {
                this.activePeripherals.put(name, peripheral);
            }

            for (BoxListener l : boxListeners) {
                l.onBoxInRange(name);
            }
        } else {
            logEntry(peripheral.getName() + "\n   isConnected:" + peripheral.isConnected() + "\n   is belbetia box:" + isBelbetiaPeripheral(peripheral));
        }
    }

    private void tioPeripheralDidConnect(final TioEventAttributes attrs) {
        logEntry("Connected: " + attrs.peripheral.getName());
        connectionEstablishedCallback();
    }

    /**
     * Retries until the trial count reaches the limit. With 2 trials, the first attempt and one
     * retry are made, and then the state becomes ERROR. The peripheral and timers stay in place on
     * this path.
     */
    private void tioPeripheralDidFailToConnect(final TioEventAttributes attrs) {
        logEntry(String.format("FailToConnect: %s ( %s )", attrs.peripheral, attrs.errorMessage));

        if (currentPerephiral != null && connectionTrialCount < MAX_CONNECTION_TRIALS) {
            logEntry("Retry connecting");
            connect(currentPerephiral);
        } else {
            setState(BoxListener.BoxState.ERROR);
        }
    }

    /**
     * Also retries while trials remain, which covers timer-driven disconnects and a drop after a
     * successful open. Once trials are used up, everything is reset and the state ends as ERROR
     * after passing through IDLE.
     */
    private void tioPeripheralDidDisconnect(final TioEventAttributes attrs) {

        if (attrs.peripheral != null) {
            logEntry(String.format("Disconnect: %s ( %s )", attrs.peripheral.getName(), attrs.errorMessage));
        } else {
            logEntry("Disconnect fired without peripheral");
        }

        if (currentPerephiral != null && connectionTrialCount < MAX_CONNECTION_TRIALS) {
            logEntry("Retry connecting");
            connect(currentPerephiral);
        } else {
            disconnectedCallback();
            setState(BoxListener.BoxState.ERROR);
        }
    }

    /**
     * Each chunk is decoded, trimmed and buffered. Only when the end marker arrives is the buffer
     * joined and dispatched. isWaitingHandshake is cleared before the handshake answer is handled,
     * so every later reply goes to barrierResponseCallback.
     */
    private void tioPeripheralDidReceiveUARTData(final TioEventAttributes attrs) {
        try {
            byte[] data = attrs.data;
            String msg = new String(data, "CP1252");
            boolean isEOT = isEndOfTransmission(msg);

            buffer.add(cleanMessage(msg));

            if (isEOT) {
                StringBuilder sb = new StringBuilder();

                for (String s : buffer) {
                    sb.append(s);
                }

                logEntry("Received message: " + sb.toString());

                if (isWaitingHandshake) {
                    isWaitingHandshake = false;
                    handshakeResponse(sb.toString());
                } else {
                    barrierResponseCallback(sb.toString());
                }

                buffer.clear();

            }


        } catch (Exception e) {
            logEntry("Error: " + e.getMessage());
        }
    }

    /**
     * Signal strength is only logged and does not affect connection choices.
     */
    private void tioPeripheralDidUpdateRSSI(final TioEventAttributes attrs) {
        logEntry("RSSI: " + attrs.rssi);
    }

    /**
     * Configured values are in seconds and are stored in milliseconds; the current value in
     * seconds is passed as the conversion fallback. For example, connection_timeout 3 gives 3000
     * ms online and 21000 ms offline.
     */
    private void checkSettings(final Settings settings) {

        if (checkSettingOverrides()) {
            return; //overrides have been set; API settings are ignored.
        }

        Object maxT = settings.getSesamConfig("connection_trials");
        Object connT = settings.getSesamConfig("connection_timeout");
        Object commT = settings.getSesamConfig("communication_timeout");

        MAX_CONNECTION_TRIALS = UtilHelper.convertObject(maxT, Integer.class, MAX_CONNECTION_TRIALS);
        CONNECTING_TIMEOUT_BASE_MS = UtilHelper.convertObject(connT, Long.class, CONNECTING_TIMEOUT_BASE_MS / 1000) * 1000;
        COMMUNICATION_TIMEOUT_BASE_MS = UtilHelper.convertObject(commT, Long.class, COMMUNICATION_TIMEOUT_BASE_MS / 1000) * 1000;
        CONNECTING_TIMEOUT_MS = CONNECTING_TIMEOUT_BASE_MS;
        COMMUNICATION_TIMEOUT_MS = COMMUNICATION_TIMEOUT_BASE_MS;

        if (!NetworkService.getInstance().isOnlineAndUsable()) {
            CONNECTING_TIMEOUT_MS = CONNECTING_TIMEOUT_MS * NO_NETWORK_MULTIPLIER;
            COMMUNICATION_TIMEOUT_MS = COMMUNICATION_TIMEOUT_MS * NO_NETWORK_MULTIPLIER;
        }

        logEntry("Connection trials set to: " + MAX_CONNECTION_TRIALS);
        logEntry("Connection timeout set to: " + CONNECTING_TIMEOUT_MS);
        logEntry("Communication timeout set to: " + COMMUNICATION_TIMEOUT_MS);

    }

    private void checkSettings() {
        checkSettings(AppSettings.getInstance().getApiSettings());
    }

    /**
     * Override values are also in seconds multiplied by 1000. They leave the BASE fields unchanged
     * and skip the offline multiplier. If reading them throws, false is returned and the API
     * settings are applied instead.
     */
    private boolean checkSettingOverrides() {
        AppSettings appSettings = AppSettings.getInstance();
        boolean overridesSet = false;

        try {
            if (appSettings.isDevBtSettingsOverrideModeOn()) {
                MAX_CONNECTION_TRIALS = appSettings.getDevBtConnectionTrialsOverride();
                CONNECTING_TIMEOUT_MS = UtilHelper.convertObject(appSettings.getDevBtConnectionTimeoutOverride(), Long.class, appSettings.getDevBtConnectionTimeoutOverride()) * 1000;
                COMMUNICATION_TIMEOUT_MS = UtilHelper.convertObject(appSettings.getDevBtCommunicationTimeoutOverride(), Long.class, appSettings.getDevBtCommunicationTimeoutOverride()) * 1000;
                logEntry("Connection trials overridden to: " + MAX_CONNECTION_TRIALS);
                logEntry("Connection timeout overridden to: " + CONNECTING_TIMEOUT_MS);
                logEntry("Communication timeout overridde to: " + COMMUNICATION_TIMEOUT_MS);
                overridesSet = true;
            }
        } catch (Exception e) {

        }

        return overridesSet;
    }

    /**
     * Turns off library tracing and sets the manager listener, so scanned peripherals are posted
     * as NEW events.
     */
    private void initTio() {
        STTrace.setLoggingEnabled(false);
        TIOManager.initialize(getSystemService().getContext(), this.adapter);
        TIOManager tioManager = TIOManager.sharedInstance();
        tioManager.setListener(managerCallback);
        this.tioInitialized = true;
    }

    private void startTioScan() {
        TIOManager.sharedInstance().startScan();
    }

    private void stopTioScan() {
        TIOManager.sharedInstance().stopScan();
    }

    private void removeAllPeripherals() {
        TIOManager.sharedInstance().removeAllPeripherals();
    }

    /**
     * One carrier type for every event kind; only the fields that matter for eventType are filled
     * in.
     */
    private class TioEventAttributes {
        public TIOPeripheral peripheral;
        public byte[] data;
        public int bytesWritten;
        public int creditsCount;
        public int rssi;
        public String errorMessage;
        public tioEventTypes eventType;
    }

    /**
     * Each value except DISCONNECT mirrors one library callback. DISCONNECT comes from this
     * class's own timers.
     */
    private enum tioEventTypes {
        NEW,
        RSSI,
        DATA_RECEIVED,
        DATA_SENT,
        AD_UPDATE,
        WRITE_BUFFER_EMPTY,
        UART_UPDATE_LOCAL,
        UART_UPDATE_REMOTE,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        DISCONNECT
    }

    private class TioEvent {
        public TioEventAttributes attributes;

        public TioEvent(final TioEventAttributes attrs) {
            this.attributes = attrs;
        }
    }

    private interface TimeoutInterface {
        void onTick(final long millisUntilFinished);

        void onFinish();
    }

    /**
     * Cancels the old timer and returns a new one that has not been started; callers must call
     * start. The tick interval is half the duration, so a 2000 ms timer ticks about every 1000 ms.
     */
    private CountDownTimer resetCountDownTimer(final CountDownTimer timer, final long millis, final TimeoutInterface timeoutCallbacks) {

        if (timer != null) {
            timer.cancel();
        }

        return new CountDownTimer(millis, millis / 2) {
            @Override
            public void onTick(final long millisUntilFinished) {
                timeoutCallbacks.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timeoutCallbacks.onFinish();
            }
        };
    }

    /**
     * Discovery and update are both mapped to NEW, so addNew notifies listeners again each time a
     * known box is updated.
     */
    private TIOManagerCallback managerCallback = new TIOManagerCallback() {

        @Override
        public void tioManagerDidDiscoverPeripheral(TIOPeripheral peripheral) {
            Log.d("tioManagerDidDiscoverPeripheral::" + peripheral.getName());
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.NEW;
            tioAttrs.peripheral = peripheral;

            bus.post(new TioEvent(tioAttrs));
        }

        @Override
        public void tioManagerDidUpdatePeripheral(TIOPeripheral peripheral) {
            Log.d("tioManagerDidUpdatePeripheral::" + peripheral.getName());
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.NEW;
            tioAttrs.peripheral = peripheral;

            bus.post(new TioEvent(tioAttrs));
        }
    };

    /**
     * Every peripheral callback becomes a bus event, so all handling runs through onTioEvent,
     * including the event kinds that it ignores.
     */
    private TIOPeripheralCallback peripheralCallback = new TIOPeripheralCallback() {

        public void tioPeripheralDidConnect(TIOPeripheral peripheral) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.CONNECTED;
            tioAttrs.peripheral = peripheral;

            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidFailToConnect(TIOPeripheral peripheral, String errorMsg) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.FAILED;
            tioAttrs.peripheral = peripheral;
            tioAttrs.errorMessage = errorMsg;

            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidDisconnect(TIOPeripheral peripheral, String errorMsg) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.DISCONNECTED;
            tioAttrs.peripheral = peripheral;
            tioAttrs.errorMessage = errorMsg;

            bus.post(new TioEvent(tioAttrs));
        }


        public void tioPeripheralDidReceiveUARTData(TIOPeripheral peripheral, byte[] data) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.DATA_RECEIVED;
            tioAttrs.peripheral = peripheral;
            tioAttrs.data = data;

            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidWriteNumberOfUARTBytes(TIOPeripheral peripheral, int num) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.DATA_SENT;
            tioAttrs.peripheral = peripheral;
            tioAttrs.bytesWritten = num;

            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralUARTWriteBufferEmpty(TIOPeripheral peripheral) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.WRITE_BUFFER_EMPTY;
            tioAttrs.peripheral = peripheral;
            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidUpdateAdvertisement(TIOPeripheral peripheral) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.AD_UPDATE;
            tioAttrs.peripheral = peripheral;
            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidUpdateLocalUARTCreditsCount(TIOPeripheral peripheral, int credits) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.UART_UPDATE_LOCAL;
            tioAttrs.peripheral = peripheral;
            tioAttrs.creditsCount = credits;
            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidUpdateRemoteUARTCreditsCount(TIOPeripheral peripheral, int credits) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.UART_UPDATE_REMOTE;
            tioAttrs.peripheral = peripheral;
            tioAttrs.creditsCount = credits;
            bus.post(new TioEvent(tioAttrs));
        }

        public void tioPeripheralDidUpdateRSSI(TIOPeripheral peripheral, int RSSI) {
            final TioEventAttributes tioAttrs = new TioEventAttributes();
            tioAttrs.eventType = tioEventTypes.RSSI;
            tioAttrs.peripheral = peripheral;
            tioAttrs.rssi = RSSI;
            bus.post(new TioEvent(tioAttrs));
        }

    };

    private BluetoothService getBluetoothService() {
        return BluetoothService.getInstance();
    }

    /**
     * State 0 pauses a running scan and marks it as waiting. State 1 resumes it only if it was
     * waiting and scanning is still requested. Other state values are ignored.
     */
    private BluetoothService.BluetoothStateChange btStateListener = new BluetoothService.BluetoothStateChange() {
        @Override
        public void onBluetoothStateChanged(final int state) {
            // BluetoothService states: 0 = off, 1 = on
            switch (state) {
                case 0:
                    if (isScanning()) {
                        logEntry("Scan interrupted");
                        waitForBluetooth = true;
                        stopTioScan();
                    }
                    break;

                case 1:
                    if (waitForBluetooth && isScanning()) {
                        waitForBluetooth = false;
                        startTioScan();
                        logEntry("Scanning started");
                    }
                    break;
            }
        }
    };

}
