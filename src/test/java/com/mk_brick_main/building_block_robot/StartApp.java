/*
 * Runs MainActivity and replays a script file line by line. "call" lines send a JSON argument map
 * to a channel method and print the reply. "scan" lines feed a scan result to every registered
 * scan callback. After each line, the main looper is drained and every new message the app sent on
 * the Dart-facing channels is printed. A first line of "bluetooth off" or "deny" changes the setup
 * before the activity starts.
 */
package com.mk_brick_main.building_block_robot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import ble.BleBroadcaster;

import channel.Messenger;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plugin.BlePlugin;
import plugin.ChannelPlugin;

/**
 * The start command: MainActivity under Robolectric, with the Dart side and the radio played from
 * the script named by -Dscript (see README). Surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Channels whose outgoing messages are printed after each script line.
     */
    private static final String[] TO_DART = {ChannelPlugin.CHANNEL, BlePlugin.CHANNEL, "com.flutter.h_ble.receive.channel"};

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")));
        // An empty script gives an empty first word, so Bluetooth is on and the permissions are
        // granted.
        String first = lines.isEmpty() ? "" : lines.get(0).trim();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(!first.equals("bluetooth off"));
        if (!first.equals("deny")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        Messenger messenger = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
        Map<String, Integer> printed = new HashMap<>();
        for (String line : lines) {
            // At most four words are split off, so the fourth, the JSON arguments of "call
            // <channel> <method> <json>", may itself contain spaces.
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].equals("call")) {
                Object arguments = toJava(new JSONTokener(words[3]).nextValue());
                System.out.println("reply " + words[1] + " " + words[2] + ": " + messenger.call(words[1], words[2], arguments));
            } else if (words[0].equals("scan")) {
                // A scan line reads "scan <address> <rssi> <hex record>"; lines that are neither
                // call nor scan only drain the looper and print.
                ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(words[1]),
                        ScanRecord.parseFromBytes(BleBroadcaster.hexToBytes(words[3].getBytes())), Integer.parseInt(words[2]), 0L);
                for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            // Idling runs work posted to the main looper, so the messages it sends are printed
            // under the line that caused them.
            shadowOf(Looper.getMainLooper()).idle();
            for (String channel : TO_DART) {
                List<Object> sent = messenger.sent(channel);
                // printed keeps how many messages per channel were already shown, so each message
                // is printed once.
                for (int i = printed.getOrDefault(channel, 0); i < sent.size(); i++) {
                    System.out.println("to Dart on " + channel + ": " + sent.get(i));
                }
                printed.put(channel, sent.size());
            }
        }
    }

    private static Object toJava(Object json) throws Exception {
        // Only JSON objects become maps, recursively; JSONObject.NULL becomes null, and any other
        // value, a JSONArray included, is returned as parsed.
        if (!(json instanceof JSONObject)) {
            return json == JSONObject.NULL ? null : json;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(((JSONObject) json).get(key)));
        }
        return map;
    }
}
