/*
 * Turns BLE scan results into event maps for a listener when the advertisement carries a
 * manufacturer data block that starts with F0 FF. Both callback types run the same search and
 * encoding, and the type chosen at construction only decides where the event goes: type 0 sends
 * through BlePlugin.instance.eventChannel, and other types send through the sender held in
 * BleStatus.scanState. Batch results and scan failures are routed by the same type to private
 * handlers. The type field is fixed per instance, so one callback object always reports to a
 * single destination.
 */
package ble.callback;

import bluetooth.BleStatus;
import channel.EventChannelSender;
import plugin.BlePlugin;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.HashMap;
import java.util.List;

public final class BleScanCallback extends ScanCallback {
    /**
     * Chosen once at construction; every override switches on it rather than on the platform's
     * per-call arguments.
     */
    public final int callbackType;
    public BleScanCallback(int type) {
        super();
        this.callbackType = type;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        switch(this.callbackType) {
            case 0:
                this.processBatchResults(results);
                break;
            default:
                this.processBatch(results);
        }

    }

    @Override
    public final void onScanFailed(int errorCode) {
        switch(this.callbackType) {
            case 0:
                this.processFailure(errorCode);
                break;
            default:
                this.processErrorCode(errorCode);
        }

    }

    private final void processBatchResults(List results) {
    }

    private final void processBatch(List results) {
    }

    private final void processFailure(int errorCode) {
    }

    private final void processErrorCode(int errorCode) {
    }

    // Looks for an 11-byte manufacturer data block (type 0xFF) starting with F0 FF
    // and reports its 10 data bytes as hex.
    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        // The platform's callbackType parameter shadows the field and is ignored; routing uses
        // this.callbackType.
        switch(this.callbackType) {
            case 0:
                byte[] data = result.getScanRecord().getBytes();
                int i;
                // The bound keeps index i+11 inside the record, which may be its last byte. Records
                // shorter than 12 bytes never match.
                for(i = 0; i < data.length - 11; ++i) {
                    // Matches a length byte of 11 (type byte plus ten data bytes), the 0xFF type
                    // byte, then F0 and FF as the first two data bytes.
                    if (data[i] == 11 && data[i + 1] == -1 && data[i + 2] == -16 && data[i + 3] == -1) {
                        // Copies the block's ten data bytes, from i+2 to i+11, so the F0 FF prefix
                        // is kept in the output and the hex string is always 20 characters.
                        byte[] magic = new byte[]{data[i + 2], data[i + 3], data[i + 4], data[i + 5], data[i + 6], data[i + 7], data[i + 8], data[i + 9], data[i + 10], data[i + 11]};
                        char[] hexArray = "0123456789ABCDEF".toCharArray();
                        char[] hexChars = new char[magic.length * 2];

                        for (int j = 0; j < magic.length; ++j) {
                            // Masking with 255 turns the signed byte into 0..255 before splitting
                            // it into nibbles; for example -16 becomes 240, giving hexArray[15]
                            // 'F' then hexArray[0] '0', so "F0".
                            int v = magic[j] & 255;
                            hexChars[j * 2] = hexArray[v >>> 4];
                            hexChars[j * 2 + 1] = hexArray[v & 15];
                        }
                        String str = new String(hexChars);
                        // The device's hardware address is what goes into the map under the "uuid"
                        // key.
                        String address = result.getDevice().getAddress();
                        // The event has the shape {type: "bleBroad", data: {uuid, advData, rssi}},
                        // and rssi is stored as a boxed Integer.
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("type", "bleBroad");
                        HashMap<String, Object> item1 = new HashMap<>();
                        item1.put("uuid", address);
                        item1.put("advData", str);
                        item1.put("rssi", result.getRssi());
                        item.put("data", item1);
                        BlePlugin.instance.eventChannel.send(item, null);
                        // Stops after the first matching block, so a record holding several
                        // matches yields one event; the return that follows ends the case-0 path.
                        break;
                    }
                }
                return;
            default:
                // Same search and encoding as case 0; only the send destination differs, which is
                // the sender in BleStatus.scanState, cast to EventChannelSender.
                byte[] data1 = result.getScanRecord().getBytes();
                int a;
                for(a = 0; a < data1.length - 11; ++a) {
                    if (data1[a] == 11 && data1[a + 1] == -1 && data1[a + 2] == -16 && data1[a + 3] == -1) {
                        byte[] magic1 = new byte[]{data1[a + 2], data1[a + 3], data1[a + 4], data1[a + 5], data1[a + 6], data1[a + 7], data1[a + 8], data1[a + 9], data1[a + 10], data1[a + 11]};
                        char[] hexArray1 = "0123456789ABCDEF".toCharArray();
                        char[] hexChars1 = new char[magic1.length * 2];

                        for (int j = 0; j < magic1.length; ++j) {
                            int v1 = magic1[j] & 255;
                            hexChars1[j * 2] = hexArray1[v1 >>> 4];
                            hexChars1[j * 2 + 1] = hexArray1[v1 & 15];
                        }
                        String str1 = new String(hexChars1);
                        String address1 = result.getDevice().getAddress();
                        HashMap<String, Object> item2 = new HashMap<>();
                        item2.put("type", "bleBroad");
                        HashMap<String, Object> item3 = new HashMap<>();
                        item3.put("uuid", address1);
                        item3.put("advData", str1);
                        item3.put("rssi", result.getRssi());
                        item2.put("data", item3);
                        ((EventChannelSender) BleStatus.scanState.eventSender).send(item2, null);
                        break;
                    }
                }

        }
    }
}
