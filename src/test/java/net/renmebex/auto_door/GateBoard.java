package net.renmebex.auto_door;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the gate's BLE board through Robolectric's Bluetooth shadows: it advertises service
 * 0000[ble_uuid]-..., accepts the connection, offers characteristic FFE1 and answers a written
 * frame with a 14-byte reply.
 */
class GateBoard {
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    final BluetoothAdapter adapter;
    final BluetoothDevice device = BluetoothDevice.class.cast(
            org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
    final String uuid;
    BluetoothGattCharacteristic characteristic;

    /** The board as seen through the Bluetooth adapter of the given activity or service. */
    GateBoard(Context context, String uuid) {
        this.uuid = uuid;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** From now on the board advertises: running scans that ask for its service see it, later ones too. */
    void advertise() {
        byte[] record = {3, 3, (byte) Integer.parseInt(uuid.substring(2), 16),
                (byte) Integer.parseInt(uuid.substring(0, 2), 16)};
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            for (ScanFilter filter : scan.scanFilters()) {
                if (filter.matches(result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    break;
                }
            }
        }
    }

    boolean scanning() {
        return !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    List<BluetoothGatt> gatts() {
        return shadowOf(device).getBluetoothGatts();
    }

    /** Accepts the latest connection and offers the service with characteristic FFE1. */
    BluetoothGatt connect() {
        BluetoothGatt gatt = gatts().get(gatts().size() - 1);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000" + uuid + "-0000-1000-8000-00805F9B34FB"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    byte[] written(BluetoothGatt gatt) {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** The board's reply: byte 5 the sensitivity digit, 6-8 the serial, 9-10 the status. */
    static byte[] reply(byte[] serial, String status, char sensitivity) {
        byte[] reply = "00000000000000".getBytes();
        reply[0] = 2;
        reply[13] = 3;
        reply[5] = (byte) sensitivity;
        System.arraycopy(serial, 0, reply, 6, 3);
        reply[9] = (byte) status.charAt(0);
        reply[10] = (byte) status.charAt(1);
        return reply;
    }

    /** The board notifies its reply on FFE1, as the stack delivers a notification. */
    void answer(BluetoothGatt gatt, byte[] reply) {
        characteristic.setValue(reply);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
