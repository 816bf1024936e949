/*
 * Shared broadcaster state kept in one static instance, plus two static helpers: one starts or
 * stops an LE scan on a given adapter, and the other turns ASCII hex into raw bytes. setScanning
 * joins them by driving the scan with the adapter field and the fixed scanCallback, so adapter
 * must hold a BluetoothAdapter, as MainActivity sets it.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import ble.callback.BleScanCallback;

/**
 * The broadcast state that BleAdvertiseHandler reads and keeps: the activity, the payload to
 * advertise, the adapter, the advertiser and the AdvertiseHelper.
 */
public final class BleBroadcaster {
    public static BleBroadcaster instance;
    public Object activity;
    /**
     * Starts empty, so payload holds a byte array until it is replaced.
     */
    public Object payload = new byte[0];
    public Object adapter;
    public Object advertiser;
    public Object helper;
    /**
     * One callback for the life of the object, so stopScan is given the same instance that
     * startScan was.
     */
    public final BleScanCallback scanCallback = new BleScanCallback(0);

    /** Starts or stops the LE scan whose broadcasts go to BlePlugin's channel. */
    public void setScanning(boolean on) {
        scan((BluetoothAdapter) adapter, scanCallback, on);
    }

    /**
     * Starts or stops an LE scan reporting to callback. Does nothing and answers false while the
     * adapter has no scanner, as when Bluetooth is off.
     */
    public static boolean scan(BluetoothAdapter adapter, ScanCallback callback, boolean on) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        if (on) {
            scanner.startScan(callback);
        } else {
            scanner.stopScan(callback);
        }
        return true;
    }

    /**
     * ASCII hex digits to bytes, two digits a byte: "C1C2" as bytes gives {0xC1, 0xC2}.
     */
    public static byte[] hexToBytes(byte[] asciiHex) {
        // An odd count drops the last digit: 5 ASCII digits give 2 bytes.
        byte[] bytes = new byte[asciiHex.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(asciiHex[2 * i], 16) << 4) | Character.digit(asciiHex[2 * i + 1], 16));
        }
        return bytes;
    }
}
