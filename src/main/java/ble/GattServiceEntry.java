/*
 * Pairs a discovered GATT service with a map reserved for its characteristics.
 */
package ble;

import android.bluetooth.BluetoothGattService;

import java.util.HashMap;

public final class GattServiceEntry {
    public BluetoothGattService service;
    public HashMap characteristics;

}
