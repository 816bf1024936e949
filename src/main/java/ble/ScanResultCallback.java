/*
 * Keeps manager.devices, keyed by address, in step with scan results and sends an "HBleDevice"
 * event with the device's map for every single result. A new address gets a BleDevice that is sent
 * first and stored afterwards. A known address has its device, signal strength and time refreshed.
 * Scan failures and batch results are only printed.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.HashMap;
import java.util.List;

public final class ScanResultCallback extends  ScanCallback {
	public BleManager manager;

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		BluetoothDevice bluetoothDevice = result.getDevice();
		int rssi = result.getRssi();
		byte[] scanRecord = result.getScanRecord().getBytes();
		if (((HashMap) manager.devices).containsKey(bluetoothDevice.getAddress())) {
			BleDevice known = (BleDevice) ((HashMap) manager.devices).get(bluetoothDevice.getAddress());
			// The event for a known device carries this result's values. The scan record is kept
			// from the first sighting.
			known.device = bluetoothDevice;
			known.rssi = rssi;
			// Seconds since the epoch, cast to int.
			known.createTime = (int) (System.currentTimeMillis() / 1000L);
			BleChannel channel = (BleChannel) manager.channel;
			HashMap map = new HashMap<>();
			map.put("type", "HBleDevice");
			map.put("data", known.toMap());
			channel.sendEvent(map);
		} else {
			BleDevice created = new BleDevice();
			created.device = bluetoothDevice;
			created.rssi = rssi;
			created.scanRecord = scanRecord;
			created.createTime = (int) (System.currentTimeMillis() / 1000L);
			BleChannel channel = (BleChannel) manager.channel;
			HashMap map = new HashMap<>();
			map.put("type", "HBleDevice");
			map.put("data", created.toMap());
			channel.sendEvent(map);
			((HashMap) manager.devices).put(bluetoothDevice.getAddress(), created);
		}
	}

	@Override
	public void onScanFailed(int errorCode) {
    System.out.printf("onScanFailed");
	}

	@Override
	public void onBatchScanResults(List<ScanResult> results) {
    System.out.printf("onBatchScanResults");
	}


}
