/*
 * Turns GATT client callbacks for one peripheral into channel events keyed by its address. device,
 * manager and channel must be assigned before the connection starts, because the callbacks read
 * them. Connection changes keep device.gatt in step with the link and report numeric states.
 * Service discovery fills device.services, and writes and notifications carry characteristic
 * values as hex strings.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.HashMap;
import java.util.List;

public final class GattCallback extends BluetoothGattCallback {
	public BleDevice device;
	public BleManager manager;
	public BleChannel channel;


	/**
	 * States are sent as codes with the device address: 1 disconnected, 2 connecting, 3 connected,
	 * 4 disconnecting.
	 */
	public  void onConnectionStateChange (BluetoothGatt gatt,int status,int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		channel.log("连接状态回调 newState : "+newState+"status"+status);
		if(newState == BluetoothProfile.STATE_CONNECTED) {
			// Recording the client here is what makes toMap report isConnect as true.
			device.gatt = gatt;
			channel.notifyState(3, device.device.getAddress());
		}
		else if(newState == BluetoothProfile.STATE_CONNECTING) {
			channel.notifyState(2,  device.device.getAddress());
		}
		else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
			 // A failed attempt reports this before any connection was recorded; its client is
			 // closed and the disconnect event sent all the same.
			 if(device.gatt != null) {
				 // Closing releases the client, and clearing the field makes toMap report the
				 // device as not connected.
				 device.gatt.close();
				 device.gatt = null;
			 } else {
				 gatt.close();
			 }
			 channel.notifyState(1,  device.device.getAddress());
		}
		else if(newState == BluetoothProfile.STATE_DISCONNECTING){
				channel.notifyState(4,  device.device.getAddress());
		}
		channel.log("status:"+status + "  newState:" + newState);
	}

	public void onCharacteristicWrite (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		String address = device.device.getAddress();
		String serviceUuid = characteristic.getService().getUuid().toString();
		String characteristicUuid = characteristic.getUuid().toString();
		byte[] value = characteristic.getValue();
		// Any status other than GATT_SUCCESS is reported as a failure.
		boolean success = status == BluetoothGatt.GATT_SUCCESS;
		// The characteristic's current value goes out as uppercase hex.
		String bytes = BleDevice.toHex(value);
		// This event goes through the manager's channel rather than through the channel field set
		// on this callback.
		BleChannel target = (BleChannel) manager.channel;
		HashMap map = new HashMap<>();
		map.put("type", "writeResult");
		HashMap data = new HashMap<>();
		data.put("serviceUuid", serviceUuid);
		data.put("characteristicsUuid", characteristicUuid);
		data.put("bytes", bytes);
		data.put("success", success);
		map.put("data", data);
		target.sendDeviceEvent(address, map);
	}

	public void onCharacteristicChanged (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		String address = device.device.getAddress();
		String serviceUuid = characteristic.getService().getUuid().toString();
		String characteristicUuid = characteristic.getUuid().toString();
		byte[] value = characteristic.getValue();
		// Notification events have the same shape as write results, but with type "notification"
		// and no success flag.
		String bytes = BleDevice.toHex(value);
		BleChannel target = (BleChannel) manager.channel;
		HashMap map = new HashMap<>();
		map.put("type", "notification");
		HashMap data = new HashMap<>();
		data.put("serviceUuid", serviceUuid);
		data.put("characteristicsUuid", characteristicUuid);
		data.put("bytes", bytes);
		map.put("data", data);
		target.sendDeviceEvent(address, map);
	}

	public void onServicesDiscovered (BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		// The MTU request is issued before the services are walked, and each discovery repeats it.
		gatt.requestMtu(512);
		List<BluetoothGattService> services = gatt.getServices();
		for(BluetoothGattService service : services)
		{
			String address = device.device.getAddress();
			GattServiceEntry entry = new GattServiceEntry();
			// Each service starts with an empty characteristics map, and its UUID key replaces any
			// entry left from an earlier discovery.
			entry.characteristics = new HashMap<>();
			entry.service = service;
			String uuid = service.getUuid().toString();
			device.services.put(uuid, entry);
			HashMap map = new HashMap<>();
			map.put("type", "sendServices");
			HashMap data = new HashMap<>();
			data.put("uuid", uuid);
			data.put("identifier", address);
			map.put("data", data);
			// One sendServices event is sent per service, carrying its UUID and the device
			// address.
			channel.sendDeviceEvent(address, map);

		}

	}
}
