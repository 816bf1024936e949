/*
 * Builds the app's native side in onCreate. The Messenger comes first, since every plugin and
 * channel is made on it. Then come the h_ble plugin, the BleBroadcaster singleton with its
 * AdvertiseHelper, the two outgoing channels and the method channel served by BleAdvertiseHandler.
 * canAdvertise records whether advertising is permitted and is checked again each time a
 * permission request ends.
 */
package com.mk_brick_main.building_block_robot;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.core.BleAdvertiseHandler;

import ble.BleBroadcaster;
import ble.BleManager;
import ble.HBlePlugin;
import ble.callback.BleAdvertiseCallback;

import channel.Messenger;
import channel.MethodChannel;

import media.AdvertiseHelper;

import plugin.BlePlugin;
import plugin.ChannelPlugin;

/**
 * The start. It plays the Flutter activity's part: makes the messenger that Dart talks through,
 * attaches the h_ble plugin and sets up the app's own channels and broadcaster.
 */
public class MainActivity extends Activity {
    public static final String METHOD_CHANNEL = "com.mk_brick_main.building_block_robot/method";
    // Asked for together on API 31 and above when advertising is not allowed yet.
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    public boolean canAdvertise;
    public Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new Messenger();
        BleManager binding = new BleManager();
        // The application Context rather than this activity, so the plugin does not hold on to the
        // activity.
        binding.adapter = getApplicationContext();
        binding.context = messenger;
        new HBlePlugin().onAttachedToEngine(binding);
        BleBroadcaster broadcaster = new BleBroadcaster();
        broadcaster.activity = this;
        broadcaster.adapter = BluetoothAdapter.getDefaultAdapter();
        AdvertiseHelper helper = new AdvertiseHelper();
        helper.callback = new BleAdvertiseCallback(0);
        broadcaster.helper = helper;
        // Published before the handler is registered below, since that handler reads it.
        BleBroadcaster.instance = broadcaster;
        ChannelPlugin.instance = new ChannelPlugin(messenger);
        BlePlugin.instance = new BlePlugin(messenger);
        new MethodChannel(messenger, METHOD_CHANNEL).setMethodCallHandler(new BleAdvertiseHandler(0));
        canAdvertise = holdsAdvertisePermission();
        if (!canAdvertise) {
            // Request code 1. The answer's contents are not read; only the permission is checked
            // again.
            requestPermissions(PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the grant array and asks the system again, so a partial grant is judged by
        // BLUETOOTH_ADVERTISE alone.
        canAdvertise = holdsAdvertisePermission();
    }

    // Below API 31 advertising needs only BLUETOOTH_ADMIN, granted at install.
    private boolean holdsAdvertisePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED;
    }
}
