/*
 * Static Bluetooth state shared by the h_ble plugin and its callbacks, with a single instance
 * holding the adapter, advertiser, payload and handler.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;

import app.core.BleAdvertiseHandler;

import ble.callback.BleAdvertiseCallback;

/**
 * The h_ble plugin's Bluetooth state, set up by HBlePlugin.onAttachedToEngine, and what its type-1
 * callbacks read.
 */
public final class BleStatus {
    /** Kept by the type-1 advertise callbacks. */
    public static final class AdvertiseState {
        /**
         * volatile, so a write from a callback thread is seen by readers on other threads.
         */
        public volatile boolean advertising;
    }

    /** Where the type-1 scan callbacks send their reports: h_ble's channel to Dart. */
    public static final class ScanState {
        public Object eventSender;
    }

    /**
     * Created once at class load, so callbacks can reach them before instance is set.
     */
    public static final AdvertiseState advertiseState = new AdvertiseState();
    public static final ScanState scanState = new ScanState();
    public static BleStatus instance;
    public static Object channel;

    public BleAdvertiseCallback callback;
    public boolean enabled;
    public byte[] data;
    public BluetoothAdapter adapter;
    public BluetoothLeAdvertiser advertiser;
    public BleAdvertiseHandler handler;
}
