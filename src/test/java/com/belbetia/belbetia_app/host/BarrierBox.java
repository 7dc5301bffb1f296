package com.belbetia.belbetia_app.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belbetia.belbetia_service.system.BluetoothService;
import com.norlelin.terminalIO.TIO;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Plays a barrier box, a device: a TerminalIO BLE UART peripheral over Robolectric's Bluetooth
 * shadows. It advertises the TerminalIO service (0xFEFB) with its name ("PRK-..."), takes the app's
 * GATT connection, grants UART credits, reads the JSON the app writes in 20-byte packets and
 * answers the handshake {H, ID, TK} with {I: OK} (DENY for another gate or user) and the open
 * command {T: "OP", MID, A} with {OP: "OK"}. Each answer ends with '\f' and one more character, as
 * the box ends a transmission.
 */
public class BarrierBox {

    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final String END_OF_TRANSMISSION = "\f\n";

    /** The messages the app sent, in order. */
    public final List<JSONObject> received = new ArrayList<>();

    private final String name, gate, token;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(TIO.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Handler air = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** A box named name at the gate with that identifier, letting the user with that token through. */
    public BarrierBox(String name, String gate, String token) {
        this.name = name;
        this.gate = gate;
        this.token = token;
        device = adapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        addCharacteristic(TIO.UART_RX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(TIO.UART_RX_CREDITS_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(TIO.UART_TX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        addCharacteristic(TIO.UART_TX_CREDITS_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** Advertises once to the scans the app runs; false while it runs none. */
    public boolean advertise() {
        List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : scans) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return !scans.isEmpty();
    }

    /**
     * The phone's adapter as the app holds it: the app keeps the one it found first, also in the
     * tests after the first in one run.
     */
    private static BluetoothAdapter adapter() {
        return BluetoothService.getInstance().getBluetoothAdapter();
    }

    /** Flags, the complete list of 16-bit services (0xFEFB, little endian) and the complete local name. */
    private byte[] advertisement() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xFB, (byte) 0xFE}, 0, 7);
        byte[] localName = name.getBytes(CHARSET);
        data.write(localName.length + 1);
        data.write(0x09);
        data.write(localName, 0, localName.length);
        return data.toByteArray();
    }

    private void addCharacteristic(UUID uuid, int property) {
        int permission = property == BluetoothGattCharacteristic.PROPERTY_WRITE ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property, permission);
        characteristic.addDescriptor(new BluetoothGattDescriptor(TIO.CLIENT_CONFIGURATION_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    /** The app connects: the box takes the link and, a moment later, reports it connected. */
    private void onConnect(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt link = shadowOf(gatt);
        app = link.getGattCallback();
        link.setGattCallback(new Link());
        link.addDiscoverableService(service);
        air.post(() -> link.notifyConnection(device.getAddress()));
    }

    /** What the app wrote to a characteristic. */
    private void onWrite(BluetoothGattCharacteristic characteristic) {
        if (TIO.UART_RX_CREDITS_UUID.equals(characteristic.getUuid())) {
            // the app is ready to receive: the box lets it send as many packets
            notifyApp(TIO.UART_TX_CREDITS_UUID, new byte[]{(byte) 255});
        } else if (TIO.UART_RX_UUID.equals(characteristic.getUuid())) {
            byte[] packet = characteristic.getValue();
            incoming.write(packet, 0, packet.length);
            String text = new String(incoming.toByteArray(), CHARSET);
            try {
                JSONObject message = new JSONObject(text);
                incoming.reset();
                received.add(message);
                answer(message);
            } catch (JSONException incomplete) {
                // more packets to come
            }
        }
    }

    private void answer(JSONObject message) {
        try {
            JSONObject answer = new JSONObject();
            if (message.has("H")) {
                boolean allowed = gate.equals(message.optString("ID")) && token.equals(message.optString("TK"));
                answer.put("I", allowed ? "OK" : "DENY");
            } else if ("OP".equals(message.optString("T"))) {
                answer.put("OP", "OK");
            } else {
                answer.put("OP", "ERROR");
            }
            notifyApp(TIO.UART_TX_UUID, (answer + END_OF_TRANSMISSION).getBytes(CHARSET));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyApp(UUID uuid, byte[] value) {
        if (value.length > 20) {
            throw new IllegalStateException("a UART packet holds 20 bytes");
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        air.post(() -> app.onCharacteristicChanged(gatt, characteristic, value));
    }

    /** The app's GATT callback, with the box listening to what the app writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(characteristic);
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
