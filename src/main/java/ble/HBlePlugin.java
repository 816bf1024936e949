package ble;

import R3.u_2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.core.BleAdvertiseHandler;

import ble.callback.BleAdvertiseCallback;
import ble.callback.BleScanCallback;

import bluetooth.BleStatus;

import channel.Call;
import channel.CallHandler;

import java.util.HashMap;

import reply.Reply;

public class HBlePlugin implements N3.a_2, CallHandler {

    public BleChannel channel;

    public void a(BleManager binding) {
      // the plugin binding carries the application context and the messenger in these slots
      Context context = (Context) binding.adapter;
      // The same BleChannel object handles both the send method channel and the receive message
      // channel.
      BleChannel ble = new BleChannel(17);
      R3.f_2 messenger = (R3.f_2) binding.context;
      R3.p_2 methodChannel = new R3.p_2(messenger, "com.flutter.h_ble.send.channel");
      ble.methodChannel = methodChannel;
      u_2 codec = new u_2();
      D0.b_2 messageChannel = new D0.b_2(messenger, "com.flutter.h_ble.receive.channel", codec, null);
      ble.messageChannel = messageChannel;
      messageChannel.V(ble);
      methodChannel.b(ble);
      new R3.p_2(messenger, "h_ble").b(this);
      BleManager manager = new BleManager();
      manager.devices = new HashMap<>();
      BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
      manager.adapter = defaultAdapter;
      // null on a device without Bluetooth
      if (defaultAdapter != null) defaultAdapter.getBluetoothLeAdvertiser();
      manager.context = context;
      manager.channel = ble;
      ScanResultCallback scanCallback = new ScanResultCallback();
      scanCallback.manager = manager;
      manager.scanCallback = scanCallback;
      ble.manager = manager;
      BleStatus bleStatus = new BleStatus();
      bleStatus.callback = new BleAdvertiseCallback(1);
      bleStatus.enabled = true;
      bleStatus.data = new byte[0];
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      bleStatus.adapter = adapter;
      // getBluetoothLeAdvertiser returns null while Bluetooth is off, so advertiser may be null
      // here; so is it without Bluetooth.
      bleStatus.advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
      BleAdvertiseHandler handler = new BleAdvertiseHandler(11);
      handler.scanCallback = new BleScanCallback(1);
      bleStatus.handler = handler;
      // Static fields, so a later call replaces the state from an earlier one.
      BleStatus.instance = bleStatus;
      BleStatus.channel = ble;
      BleStatus.scanState.eventSender = messageChannel;
      channel = ble;
    }

    public void h(BleManager binding) {
      ((R3.p_2) channel.methodChannel).b(null);
      ((D0.b_2) channel.messageChannel).V(null);
      new R3.p_2((R3.f_2) binding.context, "h_ble").b(null);
      BleStatus.instance = null;
      BleStatus.channel = null;
      BleStatus.scanState.eventSender = null;
    }

    @Override
    public void handleMethodCall(Call call, Reply result) {
      // Answers "getPlatformVersion" with the release string, for example "Android 13". Any other
      // method name goes to result.notImplemented().
      if (call.method.equals("getPlatformVersion")) {
        result.success("Android " + android.os.Build.VERSION.RELEASE);
      } else {
        result.notImplemented();
      }
    }
}
