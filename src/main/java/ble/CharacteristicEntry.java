/*
 * Holds a single GATT characteristic reference in one public mutable field.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;

public final class CharacteristicEntry {
    public BluetoothGattCharacteristic characteristic;

}
