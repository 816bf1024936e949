/*
 * Dispatches Dart's Bluetooth commands to a BleManager and pushes events back as maps.
 * handleMethodCall reads the common arguments once, picks the BleManager call by method name and
 * answers with its boolean. notifyState and sendDeviceEvent build event maps, which sendEvent
 * posts on messageChannel. manager and messageChannel are set from outside and must be in place
 * before any command or event.
 */
package ble;

import android.util.Log;

import channel.Call;
import channel.CallHandler;
import channel.MessageChannel;

import java.util.HashMap;
import java.util.Map;

import reply.Reply;

/**
 * Handles the commands Dart sends on h_ble's send channel, and sends events to Dart on its receive
 * channel.
 */
public final class BleChannel implements CallHandler {
    public final int kind;
    public Object methodChannel;
    public Object messageChannel;
    public BleManager manager;

    public BleChannel(int kind) {
        this.kind = kind;
    }

    public void log(String message) {
        Log.d("h_ble", message);
    }

    /** state: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting. */
    public void notifyState(int state, String address) {
        // data carries the state number, for example 3 once connected.
        HashMap map = new HashMap<>();
        map.put("type", "connectState");
        map.put("data", state);
        sendDeviceEvent(address, map);
    }

    /** An event about one device, which goes to Dart with its address as "identifier". */
    public void sendDeviceEvent(String address, HashMap map) {
        // Added last, so it overwrites any identifier the caller already put in map.
        map.put("identifier", address);
        sendEvent(map);
    }

    /**
     * No reply callback is passed, so nothing here learns whether Dart received the event.
     */
    public void sendEvent(HashMap map) {
        ((MessageChannel) messageChannel).send(map, null);
    }

    @Override
    public void handleMethodCall(Call call, Reply result) {
        // Arguments that are absent or not a map become an empty map, so every lookup below then
        // gives null.
        Map args = call.arguments instanceof Map ? (Map) call.arguments : new HashMap();
        String identifier = (String) args.get("identifier");
        String serviceUuid = (String) args.get("serviceUuid");
        // The key is characteristicsUuid, with an s, while the local name has none.
        String characteristicUuid = (String) args.get("characteristicsUuid");
        switch (call.method) {
            case "startScan":
                result.success(manager.scan(true));
                break;
            case "stopScan":
                result.success(manager.scan(false));
                break;
            case "connect":
                result.success(manager.connect(identifier));
                break;
            case "disconnect":
                result.success(manager.disconnect(identifier));
                break;
            case "discoverServices":
                result.success(manager.discoverServices(identifier));
                break;
            case "write":
                result.success(manager.write(identifier, serviceUuid, characteristicUuid, (String) args.get("bytes")));
                break;
            case "setNotify":
                // A missing or non-Boolean enable counts as false.
                result.success(manager.setNotify(identifier, serviceUuid, characteristicUuid, Boolean.TRUE.equals(args.get("enable"))));
                break;
            default:
                result.notImplemented();
        }
    }
}
