/*
 * Connects the BLE layer to the Flutter engine. On attach it creates a BleChannel and binds it to
 * an outgoing method channel and an incoming message channel. It also builds the BleManager with
 * its device map and scan callback, and publishes a BleStatus through static fields.
 * onDetachedFromEngine removes the handler registrations and clears those statics, so it relies on
 * attach having run first. The plugin itself answers only the platform version query on the
 * "h_ble" channel.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.core.BleAdvertiseHandler;

import ble.callback.BleAdvertiseCallback;
import ble.callback.BleScanCallback;

import bluetooth.BleStatus;

import channel.Call;
import channel.CallHandler;
import channel.MessageChannel;
import channel.MessageCodec;
import channel.Messenger;
import channel.MethodChannel;

import java.util.HashMap;

import plugin.FlutterPlugin;

import reply.Reply;

public class HBlePlugin implements FlutterPlugin, CallHandler {

    /**
     * Set at the end of attach; detach reads its channels to unregister them.
     */
    public BleChannel channel;

    public void onAttachedToEngine(BleManager binding) {
      // the plugin binding carries the application context and the messenger in these slots
      Context context = (Context) binding.adapter;
      BleChannel ble = new BleChannel(17);
      Messenger messenger = (Messenger) binding.context;
      MethodChannel methodChannel = new MethodChannel(messenger, "com.flutter.h_ble.send.channel");
      ble.methodChannel = methodChannel;
      MessageCodec codec = new MessageCodec();
      MessageChannel messageChannel = new MessageChannel(messenger, "com.flutter.h_ble.receive.channel", codec, null);
      ble.messageChannel = messageChannel;
      // The same BleChannel handles both directions, so method calls and incoming messages share
      // its manager.
      messageChannel.setMessageHandler(ble);
      methodChannel.setMethodCallHandler(ble);
      new MethodChannel(messenger, "h_ble").setMethodCallHandler(this);
      BleManager manager = new BleManager();
      // Starts empty; the scan callback adds one BleDevice per new address.
      manager.devices = new HashMap<>();
      BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
      manager.adapter = defaultAdapter;
      // null on a device without Bluetooth
      if (defaultAdapter != null) defaultAdapter.getBluetoothLeAdvertiser();
      manager.context = context;
      manager.channel = ble;
      // The scan callback and the channel both point at this manager, so scan results reach the
      // channel through it.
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
      // These static fields make this state reachable from code that holds no plugin reference;
      // detach sets them back to null.
      BleStatus.instance = bleStatus;
      BleStatus.channel = ble;
      // Scan state events are sent on the incoming message channel.
      BleStatus.scanState.eventSender = messageChannel;
      channel = ble;
    }

    public void onDetachedFromEngine(BleManager binding) {
      ((MethodChannel) channel.methodChannel).setMethodCallHandler(null);
      ((MessageChannel) channel.messageChannel).setMessageHandler(null);
      // A new channel object with the same name and messenger clears the "h_ble" handler.
      new MethodChannel((Messenger) binding.context, "h_ble").setMethodCallHandler(null);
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
