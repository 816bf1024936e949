/*
 * Starts MainActivity under Robolectric with Bluetooth on and the three Bluetooth permissions
 * granted. It then sends bluetooth_broadcast and language calls through the messenger on
 * METHOD_CHANNEL. Each test checks what comes back on the plugin channels and what the shadow
 * advertiser and scanner hold. A payload set by sentHexStr is whitened and stored on
 * BleBroadcaster.instance, and start advertises it. While scanning is on, scan results are
 * forwarded as bleBroad events.
 */
package com.mk_brick_main.building_block_robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import ble.BleBroadcaster;

import java.util.HashMap;
import java.util.Map;

import media.AdvertiseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import plugin.BlePlugin;
import plugin.ChannelPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: the grant results in startWithoutThePermissionStopsInstead line up with it,
     * and the request made at start is compared with it as an array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private MainActivity activity;

    @Before
    public void start() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Map<String, Object> broadcast(String type, String data) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("type", type);
        if (data != null) {
            arguments.put("data", data);
        }
        // The method channel answers each bluetooth_broadcast call with its own argument map,
        // which this helper asserts.
        assertEquals(arguments, activity.messenger.call(MainActivity.METHOD_CHANNEL, "bluetooth_broadcast", arguments));
        return arguments;
    }

    /**
     * Returns the newest message on a channel; throws if nothing was sent there.
     */
    private Object lastSent(String channel) {
        java.util.List<Object> sent = activity.messenger.sent(channel);
        return sent.get(sent.size() - 1);
    }

    private ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(adapter.getBluetoothLeAdvertiser());
    }

    @Test
    public void startsAndAnswersLanguageThroughTheMessenger() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("type", "get");
        assertEquals(arguments, activity.messenger.call(MainActivity.METHOD_CHANNEL, "language", arguments));
        Map<String, Object> expected = new HashMap<>();
        expected.put("type", "LocalLanguage");
        expected.put("data", "en");
        assertEquals(expected, lastSent(ChannelPlugin.CHANNEL));
        // With every permission granted before setup, the activity is ready to advertise.
        assertTrue(activity.canAdvertise);
    }

    @Test
    public void sentHexStrStoresTheWhitenedPayloadWithItsCrc() {
        broadcast("sentHexStr", "0102");
        // Two input bytes become a twelve-byte stored payload, the same length start copies into
        // the advertisement below.
        assertArrayEquals(BleBroadcaster.hexToBytes("6DB643CF7E8F4711E41FE04C".getBytes()), (byte[]) BleBroadcaster.instance.payload);
    }

    @Test
    public void oddLengthHexLeavesThePayloadAsItWas() {
        broadcast("sentHexStr", "0102");
        Object before = BleBroadcaster.instance.payload;
        // A hex string of odd length is rejected, and the very same payload object stays stored.
        broadcast("sentHexStr", "010");
        assertEquals(before, BleBroadcaster.instance.payload);
    }

    @Test
    public void whiteningFollowsTheLinkLayerRegister() {
        // Channel 37's seed: position 0 set, positions 1..6 the channel index, most significant first
        byte[] zeros = new byte[4];
        AdvertiseHelper.whiten(zeros, new int[]{1, 1, 0, 0, 1, 0, 1});
        assertArrayEquals(new byte[]{(byte) 0x8D, (byte) 0xD2, 0x57, (byte) 0xA1}, zeros);
    }

    @Test
    public void startAdvertisesThePayloadAsManufacturerDataAndStopEndsIt() {
        broadcast("sentHexStr", "0102");
        broadcast("start", null);
        // The advertised manufacturer data under 0xFFF0 is 24 bytes: the 12 stored payload bytes
        // followed by the values 13 through 24. That is what filling 1..24 and overwriting the
        // first 12 builds.
        byte[] expected = new byte[24];
        for (int i = 0; i < 24; i++) {
            expected[i] = (byte) (i + 1);
        }
        System.arraycopy((byte[]) BleBroadcaster.instance.payload, 0, expected, 0, 12);
        assertArrayEquals(expected, advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(0xFFF0));
        // One advertisement is running after start, and none after stop.
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        broadcast("stop", null);
        assertEquals(0, advertiser().getAdvertisementRequestCount());
    }

    @Test
    public void startWithoutThePermissionStopsInstead() {
        broadcast("sentHexStr", "0102");
        broadcast("start", null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        // The denied result -1 is for BLUETOOTH_ADVERTISE, first in PERMISSIONS; the other two are
        // granted with 0. After this, start stops advertising instead, so no request is left
        // running.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, 0, 0});
        broadcast("start", null);
        assertEquals(0, advertiser().getAdvertisementRequestCount());
    }

    @Test
    public void missingPermissionIsAskedForAtStart() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // With every permission denied, setup asks for all three at once and the activity can't
        // advertise.
        ActivityController<MainActivity> denied = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(denied.get().canAdvertise);
        assertArrayEquals(PERMISSIONS, shadowOf(denied.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scanReportsBroadcastBlocksWhileOn() {
        // onScan registers a scan callback. Results go out on BlePlugin's channel with the device
        // address as uuid, the manufacturer payload in hex and the RSSI.
        broadcast("onScan", null);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"),
                ScanRecord.parseFromBytes(BleBroadcaster.hexToBytes("0201060BFFF0FF0102030405060708000000".getBytes())), -60, 0L);
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().forEach(callback -> callback.onScanResult(1, result));
        Map<String, Object> data = new HashMap<>();
        data.put("uuid", "11:22:33:44:55:66");
        data.put("advData", "F0FF0102030405060708");
        data.put("rssi", -60);
        Map<String, Object> expected = new HashMap<>();
        expected.put("type", "bleBroad");
        expected.put("data", data);
        assertEquals(expected, lastSent(BlePlugin.CHANNEL));
        // offScan removes the callback again.
        broadcast("offScan", null);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void getBleStateSendsWhetherBluetoothIsOn() {
        // getBleState reports whether the adapter is on at that moment, here false, on
        // ChannelPlugin's channel.
        shadowOf(adapter).setEnabled(false);
        broadcast("getBleState", null);
        Map<String, Object> expected = new HashMap<>();
        expected.put("type", "bleState");
        expected.put("data", false);
        assertEquals(expected, lastSent(ChannelPlugin.CHANNEL));
    }
}
