/*
 * Keeps scanned devices by address and carries out BleChannel's commands on them through Android's
 * GATT API. Every per-device command first looks the device up by identifier. All but connect need
 * an open gatt, and write and setNotify then resolve the characteristic through the device's
 * discovered services. Results arrive later through the GattCallback made in connect, which is
 * given this manager and the channel. For commands, devices must hold a HashMap, adapter a
 * BluetoothAdapter, context a Context, channel a BleChannel and scanCallback a ScanCallback.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

/**
 * What h_ble keeps for its scans and connections, and the commands BleChannel hands on. Each
 * command answers whether Android took it; false also when the device, service or characteristic
 * is unknown or the device is not connected. HBlePlugin's binding is a BleManager too: there
 * adapter holds the application Context and context the messenger.
 */
public final class BleManager {
    // The standard Client Characteristic Configuration descriptor that switches notifications.
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Scanned devices keyed by address. */
    public Object devices;
    public Object adapter;
    public Object context;
    public Object channel;
    public Object scanCallback;

    /** Starts or stops the scan whose results come back as "HBleDevice" events. */
    public boolean scan(boolean on) {
        // A null adapter answers false without touching Bluetooth; otherwise the answer is
        // whatever BleBroadcaster.scan returns.
        return adapter != null && BleBroadcaster.scan((BluetoothAdapter) adapter, (ScanCallback) scanCallback, on);
    }

    /** Connection states then reach Dart through the GattCallback. */
    public boolean connect(String identifier) {
        BleDevice device = (BleDevice) ((HashMap) devices).get(identifier);
        if (device == null) {
            return false;
        }
        // A fresh callback for each connect, holding the device, this manager and the channel it
        // reports to.
        GattCallback callback = new GattCallback();
        callback.device = device;
        callback.manager = this;
        callback.channel = (BleChannel) channel;
        // autoConnect is false, so this is a direct connection attempt; true here only means the
        // request was handed to Android.
        device.device.connectGatt((Context) context, false, callback);
        return true;
    }

    public boolean disconnect(String identifier) {
        BleDevice device = connected(identifier);
        if (device == null) {
            return false;
        }
        // Only asks the device to disconnect; the device stays in devices.
        device.gatt.disconnect();
        return true;
    }

    public boolean discoverServices(String identifier) {
        BleDevice device = connected(identifier);
        return device != null && device.gatt.discoverServices();
    }

    /** bytes is hex; the outcome comes back as "writeResult". */
    public boolean write(String identifier, String serviceUuid, String characteristicUuid, String bytes) {
        BleDevice device = connected(identifier);
        // A null device yields a null characteristic, so the check below also covers a device that
        // is unknown or not connected.
        BluetoothGattCharacteristic characteristic = characteristic(device, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        // Hex text such as "0A0B" becomes the bytes {0x0A, 0x0B}.
        characteristic.setValue(BleBroadcaster.hexToBytes(bytes.getBytes()));
        return device.gatt.writeCharacteristic(characteristic);
    }

    /** Changes then come back as "notification". */
    public boolean setNotify(String identifier, String serviceUuid, String characteristicUuid, boolean enable) {
        BleDevice device = connected(identifier);
        BluetoothGattCharacteristic characteristic = characteristic(device, serviceUuid, characteristicUuid);
        // The local switch comes first, and if Android refuses it, no descriptor is written.
        if (characteristic == null || !device.gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        // Switching locally alone does not make the peripheral send; writing this descriptor asks
        // it to. A characteristic without the descriptor still answers true.
        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
        if (config != null) {
            config.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            device.gatt.writeDescriptor(config);
        }
        return true;
    }

    private BleDevice connected(String identifier) {
        BleDevice device = (BleDevice) ((HashMap) devices).get(identifier);
        // A device counts as connected once its gatt is set.
        return device == null || device.gatt == null ? null : device;
    }

    /**
     * The characteristic of a discovered service of device, kept as a CharacteristicEntry in that
     * service's characteristics; null when device is null or either is unknown.
     */
    private BluetoothGattCharacteristic characteristic(BleDevice device, String serviceUuid, String characteristicUuid) {
        GattServiceEntry service = device == null ? null : (GattServiceEntry) device.services.get(serviceUuid);
        if (service == null) {
            return null;
        }
        // A malformed characteristicUuid makes UUID.fromString throw IllegalArgumentException.
        BluetoothGattCharacteristic characteristic = service.service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic != null) {
            CharacteristicEntry entry = new CharacteristicEntry();
            entry.characteristic = characteristic;
            // Each lookup stores a new entry, replacing any earlier one under the same key.
            service.characteristics.put(characteristicUuid, entry);
        }
        return characteristic;
    }
}
