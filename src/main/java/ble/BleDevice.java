/*
 * Converts a scanned Bluetooth LE peripheral into a string-keyed map for channel events, pulling a
 * display name and manufacturer data out of the raw advertisement bytes when needed. The scan
 * callback fills device, rssi, scanRecord and createTime, while the GATT callback sets gatt and
 * fills services. toMap reads these fields and uses toHex for every byte field it emits.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class BleDevice {

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so {0x0A, 0xFF} gives "0AFF"
     * and an empty array gives an empty string. The & 0xFF keeps negative bytes from indexing
     * outside the 16-character table.
     */
    public static String toHex(final byte[] src) {
        String HEX = "0123456789ABCDEF";
        char[] hexArray = HEX.toCharArray();
        char[] hexChars = new char[src.length * 2];
        for (int j = 0; j < src.length; ++j) {
            int v = src[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Platform handle for the peripheral; toMap reads its address and name, so it must be set
     * before toMap is called.
     */
    public BluetoothDevice device = null;
    public int rssi = 0;
    /**
     * Seconds since the epoch of the latest sighting, as set by the scan callback.
     */
    public int createTime = 0;
    /**
     * Maps a service UUID string to a GattServiceEntry, filled when services are discovered.
     */
    public HashMap services = new HashMap();
    /**
     * Non-null only while connected; toMap reports this as isConnect.
     */
    public BluetoothGatt gatt = null;
    /**
     * Raw advertisement bytes: a run of structures, each made of a length byte counting the type
     * byte and data, then the type byte, then the data.
     */
    public byte[] scanRecord = null;

    /**
     * The name comes from the platform when it is non-empty; otherwise it is searched for in the
     * scan record, and with no scan record the map gets no name key at all.
     */
    public HashMap toMap() {
            HashMap dic = new HashMap<String,Object>();
            dic.put("rssi", rssi);
            dic.put("identifier", device.getAddress());
            dic.put("createTime", createTime);
            dic.put("isConnect", gatt != null);
            String name = device.getName();
            if (name == null || name.length() == 0) {
                    if (scanRecord != null) {
                            // walk the advertising structures looking for the complete local name (type 0x09)
                            int pos = 0;
                            byte[] buff = scanRecord;
                            int max_len = buff.length;
                            while (pos < max_len) {
                                    int field_len = scanRecord[pos] & 0xFF;
                                    // next_pos skips the length byte plus field_len bytes, and a
                                    // zero length byte just advances one position. For 03 09 41 42
                                    // the field is 3 long, next_pos is 4, and bytes 41 42 become
                                    // the name "AB".
                                    int next_pos = pos + field_len + 1;
                                    // A structure is decoded only when next_pos falls inside the
                                    // array and the structure holds a type byte plus at least one
                                    // data byte.
                                    if (next_pos < max_len && field_len >= 2) {
                                            if (scanRecord[pos + 1] == 0x09)   {
                                                    byte[] tmp = new byte[field_len - 1];
                                                    for (int i = 0; i < field_len - 1; i++) {
                                                            tmp[i] = scanRecord[pos + 2 + i];
                                                    }
                                                    // A later matching structure overwrites an earlier
                                                    // one, so the last complete-name field wins.
                                                    name = new String(tmp, StandardCharsets.US_ASCII);
                                            }
                                    }
                                    pos = next_pos;
                            }
                            // Without a match the name stays as the platform gave it, and null
                            // becomes an empty string.
                            if (name == null) name = "";
                            dic.put("name", name);
                    }
            }
            else {
                    dic.put("name", name);
            }

            // Stays empty when no structure of type 0xFF qualifies.
            String manufacturerSpecificData = "";
            {
                    // manufacturer specific data has structure type 0xFF
                    int pos = 0;
                    byte[] buff = scanRecord;
                    int max_len = buff.length;
                    while (pos < max_len) {
                            int field_len = scanRecord[pos] & 0xFF;
                            int next_pos = pos + field_len + 1;
                            if (next_pos < max_len && field_len >= 2) {
                                    if (scanRecord[pos + 1] == (byte) 0xFF)   {
                                            byte[] tmp = new byte[field_len - 1];
                                            for (int i = 0; i < field_len - 1; i++) {
                                                    tmp[i] = scanRecord[pos + 2 + i];
                                            }
                                            // The payload after the type byte is hex encoded, so
                                            // 04 FF 4C 00 02 yields "4C0002"; as with the name,
                                            // the last match wins.
                                            manufacturerSpecificData = toHex(tmp);
                                    }
                            }
                            pos = next_pos;
                    }
            }

            dic.put("advertisementData", manufacturerSpecificData);
            // The whole record is also sent as hex, so callers can parse structures this method
            // ignores.
            dic.put("bytes", toHex(scanRecord));
            return dic;
    }

    public BleDevice() {

    }
}
