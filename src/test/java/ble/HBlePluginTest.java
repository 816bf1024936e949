/*
 * Drives HBlePlugin through a test Messenger, with Robolectric's Bluetooth shadows playing the
 * radio. Commands go out as maps on the send channel, and their replies come back from call. Scan,
 * connection, service, write and notification events are read from what the plugin sent on the
 * receive channel. Each flow first starts a scan and feeds a ScanResult to the registered
 * callbacks, then plays the GATT callbacks by hand. A device must be scanned before connect, and
 * connected before discoverServices, write or setNotify can answer true.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import bluetooth.BleStatus;

import channel.Messenger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class HBlePluginTest {
    private static final String SEND = "com.flutter.h_ble.send.channel";
    private static final String RECEIVE = "com.flutter.h_ble.receive.channel";
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    // Flags, complete local name "BRICK", manufacturer data 0xF0FF 01 02
    private static final String RECORD = "0201060609425249434B05FFF0FF010200";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Messenger messenger = new Messenger();
    private final BleManager binding = new BleManager();
    private final HBlePlugin plugin = new HBlePlugin();

    @Before
    public void attach() {
        shadowOf(adapter).setEnabled(true);
        // Both fields are filled before onAttachedToEngine, so the plugin is attached with them in
        // place.
        binding.adapter = RuntimeEnvironment.getApplication();
        binding.context = messenger;
        plugin.onAttachedToEngine(binding);
    }

    /**
     * Builds the argument map from alternating keys and values, so keysAndValues needs an even
     * length and String keys; an odd count throws ArrayIndexOutOfBoundsException. Returns the
     * plugin's reply to that method on the send channel.
     */
    private Object command(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return messenger.call(SEND, method, arguments);
    }

    /**
     * Returns the newest message on the receive channel; when nothing was sent, get(-1) throws.
     */
    private Map lastEvent() {
        List<Object> sent = messenger.sent(RECEIVE);
        return (Map) sent.get(sent.size() - 1);
    }

    private void scan(String record) {
        // The hex text is converted to bytes before ScanRecord parses it; -50 is the RSSI and 0
        // the timestamp.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(ADDRESS), ScanRecord.parseFromBytes(BleBroadcaster.hexToBytes(record.getBytes())), -50, 0L);
        // Only callbacks registered by startScan get the result, so without a running scan nothing
        // is reported.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().forEach(callback -> callback.onScanResult(1, result));
    }

    /** Scans the device, connects it and lets the radio report the connection. */
    private ShadowBluetoothGatt connected() {
        assertEquals(true, command("startScan"));
        scan(RECORD);
        assertEquals(true, command("connect", "identifier", ADDRESS));
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        // This shadow report is what produces the connectState event checked in
        // connectReportsTheConnectedState.
        gatt.notifyConnection(ADDRESS);
        return gatt;
    }

    private BluetoothGattCharacteristic discovered(ShadowBluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic allows both write and notify, so the write and setNotify tests share
        // it.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(characteristic);
        // The service is registered with the shadow before discoverServices, so discovery finds it
        // and the plugin sends it as a sendServices event.
        gatt.addDiscoverableService(service);
        assertEquals(true, command("discoverServices", "identifier", ADDRESS));
        return characteristic;
    }

    @Test
    public void answersPlatformVersionUntilDetached() {
        // On the "h_ble" channel only getPlatformVersion is answered; any other method there, or
        // an unknown one on the send channel, gets NOT_IMPLEMENTED.
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, messenger.call("h_ble", "getPlatformVersion", null));
        assertEquals(Messenger.NOT_IMPLEMENTED, messenger.call("h_ble", "other", null));
        assertEquals(Messenger.NOT_IMPLEMENTED, command("unknown"));
        // After detaching, both channels answer NOT_IMPLEMENTED, even for methods that worked
        // before.
        plugin.onDetachedFromEngine(binding);
        assertEquals(Messenger.NOT_IMPLEMENTED, messenger.call("h_ble", "getPlatformVersion", null));
        assertEquals(Messenger.NOT_IMPLEMENTED, command("startScan"));
    }

    @Test
    public void scanReportsDevicesWithNameAndManufacturerData() {
        assertEquals(true, command("startScan"));
        scan(RECORD);
        Map event = lastEvent();
        assertEquals("HBleDevice", event.get("type"));
        Map data = (Map) event.get("data");
        assertEquals(ADDRESS, data.get("identifier"));
        assertEquals("BRICK", data.get("name"));
        // The advertisement data is the payload of RECORD's manufacturer AD structure in
        // upper-case hex, F0 FF then 01 02, without its length and type bytes.
        assertEquals("F0FF0102", data.get("advertisementData"));
        assertEquals(false, data.get("isConnect"));
        assertEquals(true, command("stopScan"));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectReportsTheConnectedState() {
        connected();
        assertEquals("connectState", lastEvent().get("type"));
        assertEquals(3, lastEvent().get("data"));
        assertEquals(ADDRESS, lastEvent().get("identifier"));
    }

    @Test
    public void unknownOrUnconnectedDevicesAnswerFalse() {
        // An address never seen in a scan can't be connected, and a scanned but unconnected device
        // answers false to discoverServices and write.
        assertEquals(false, command("connect", "identifier", "00:00:00:00:00:00"));
        command("startScan");
        scan(RECORD);
        assertEquals(false, command("discoverServices", "identifier", ADDRESS));
        assertEquals(false, command("write", "identifier", ADDRESS, "serviceUuid", SERVICE.toString(), "characteristicsUuid", CHARACTERISTIC.toString(), "bytes", "01"));
    }

    @Test
    public void disconnectReportsOnceAndARepeatSendsNothing() {
        connected();
        assertEquals(true, command("disconnect", "identifier", ADDRESS));
        assertEquals(1, lastEvent().get("data"));
        int events = messenger.sent(RECEIVE).size();
        // The second disconnect finds no connection, answers false and adds no event, as the
        // unchanged count shows.
        assertEquals(false, command("disconnect", "identifier", ADDRESS));
        assertEquals(events, messenger.sent(RECEIVE).size());
    }

    @Test
    public void aFailedAttemptClosesItsClientAndReportsDisconnected() {
        assertEquals(true, command("startScan"));
        scan(RECORD);
        assertEquals(true, command("connect", "identifier", ADDRESS));
        BluetoothGatt real = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        // A failure is played by calling the client's callback directly with status 133 and
        // STATE_DISCONNECTED. The plugin must close that client and report 1, the same code a
        // disconnect sends.
        shadowOf(real).getGattCallback().onConnectionStateChange(real, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(real).isClosed());
        assertEquals(1, lastEvent().get("data"));
    }

    @Test
    public void discoverServicesSendsEachService() {
        discovered(connected());
        Map event = lastEvent();
        assertEquals("sendServices", event.get("type"));
        // Each discovered service is sent as its own event; the last one here carries the service
        // added in discovered.
        assertEquals(SERVICE.toString(), ((Map) event.get("data")).get("uuid"));
    }

    @Test
    public void writeSendsItsResult() {
        ShadowBluetoothGatt gatt = connected();
        discovered(gatt);
        // A characteristic UUID the discovered service does not contain makes write answer false.
        assertEquals(false, command("write", "identifier", ADDRESS, "serviceUuid", SERVICE.toString(),
                "characteristicsUuid", "0000fff9-0000-1000-8000-00805f9b34fb", "bytes", "A1B2"));
        assertEquals(true, command("write", "identifier", ADDRESS, "serviceUuid", SERVICE.toString(),
                "characteristicsUuid", CHARACTERISTIC.toString(), "bytes", "A1B2"));
        Map event = lastEvent();
        assertEquals("writeResult", event.get("type"));
        Map data = (Map) event.get("data");
        assertEquals("A1B2", data.get("bytes"));
        assertEquals(true, data.get("success"));
        // The plugin's device table is keyed by address and holds the discovered services keyed by
        // UUID string, each with its characteristics keyed the same way.
        BleDevice device = (BleDevice) ((Map) plugin.channel.manager.devices).get(ADDRESS);
        assertTrue(((GattServiceEntry) device.services.get(SERVICE.toString())).characteristics.containsKey(CHARACTERISTIC.toString()));
    }

    @Test
    public void setNotifySwitchesNotificationsThatThenComeAsEvents() {
        ShadowBluetoothGatt gatt = connected();
        BluetoothGattCharacteristic characteristic = discovered(gatt);
        // The shadow must allow notification for this characteristic, or setNotify would not
        // answer true.
        gatt.allowCharacteristicNotification(characteristic);
        assertEquals(true, command("setNotify", "identifier", ADDRESS, "serviceUuid", SERVICE.toString(),
                "characteristicsUuid", CHARACTERISTIC.toString(), "enable", true));
        characteristic.setValue(new byte[]{0x0F});
        BluetoothGatt real = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        // A value change is played by calling the plugin's GATT callback with the real client and
        // the characteristic holding 0x0F; it arrives as a notification event with that value in
        // hex.
        gatt.getGattCallback().onCharacteristicChanged(real, characteristic);
        assertEquals("notification", lastEvent().get("type"));
        assertEquals("0F", ((Map) lastEvent().get("data")).get("bytes"));
    }

    @Test
    public void typeOneCallbacksReportOnHBleChannelAndKeepTheAdvertisingFlag() {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(BleBroadcaster.hexToBytes("0201060BFFF0FF0102030405060708000000".getBytes())), -70, 0L);
        // The scan callback held by BleStatus's handler is called directly, with no scan started.
        // Its report goes out as a bleBroad event whose advData is the manufacturer payload
        // without length and type bytes.
        BleStatus.instance.handler.scanCallback.onScanResult(1, result);
        assertEquals("bleBroad", lastEvent().get("type"));
        assertEquals("F0FF0102030405060708", ((Map) lastEvent().get("data")).get("advData"));
        // The advertise callback's success and failure set and clear the shared advertising flag
        // in BleStatus.advertiseState.
        BleStatus.instance.callback.onStartSuccess(null);
        assertTrue(BleStatus.advertiseState.advertising);
        BleStatus.instance.callback.onStartFailure(1);
        assertFalse(BleStatus.advertiseState.advertising);
    }
}
