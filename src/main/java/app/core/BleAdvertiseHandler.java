/*
 * Routes calls that arrive through a method channel. The bluetooth_broadcast method turns scanning
 * on or off, starts or stops BLE advertising, reports the adapter state, or turns a hex string
 * into an encoded packet. The language method reports the device language. An encoded packet is
 * only stored in the shared BleBroadcaster's payload, and a later start call broadcasts it inside
 * 24 bytes of manufacturer data. State and language answers go out as maps with type and data keys
 * over ChannelPlugin's channel, and each call that finishes is answered by echoing its arguments.
 * Many listener methods are empty, and for kind 5 several of them throw
 * UnsupportedOperationException.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.CamcorderProfile;
import android.os.SystemClock;

import ble.BleBroadcaster;
import ble.callback.BleAdvertiseCallback;
import ble.callback.BleScanCallback;

import channel.Call;
import channel.CallHandler;

import clock.NetworkClock;

import com.mk_brick_main.building_block_robot.MainActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lang.Equality;

import layout.LayoutListener;

import media.AdvertiseHelper;
import media.Decoder;
import media.EmptyDecoder;
import media.SeekInfo;
import media.TimeMapper;
import media.TrackHost;

import menu.MenuCallback;
import menu.MenuModel;

import plugin.ChannelPlugin;

import render.RenderListener;

import reply.Reply;

public class BleAdvertiseHandler implements PlaybackListener, LoadTask, RenderListener, MenuCallback, TrackHost, TimeMapper, LayoutListener, CallHandler {
    /**
     * Set at construction. Kind 5 makes onDetached, onFinish and createDecoder throw, and kind 11
     * takes its own branch in getProfile and hasProfile, though that branch gives the same result.
     */
    public final int kind;
    public static BleAdvertiseHandler instance;
    public BleScanCallback scanCallback;

    public BleAdvertiseHandler(int kind) {
        this.kind = kind;
    }

    private final void release() {
    }

    private final void onEvent(SeekInfo seekInfo) {
    }

    @Override
    public void handleMethodCall(Call call, Reply result) {
        // The arguments are cast to Map without a check, so a non-map argument throws
        // ClassCastException. A null map is allowed and makes every type lookup below null.
        String method = call.method;
        Object obj = call.arguments;
        Map map = (Map) obj;
        System.out.printf("receive \n");
        if (Equality.areEqual(method, "bluetooth_broadcast")) {
            Object type;
            if (map != null) {
                type = map.get("type");
            } else {
                type = null;
            }
            // Each type string selects one action. A missing or unknown type does nothing beyond
            // the reply at the end.
            if (Equality.areEqual(type, "offScan")) {
                BleBroadcaster.instance.setScanning(false);
            } else if (Equality.areEqual(type, "onScan")) {
                BleBroadcaster.instance.setScanning(true);
            } else if (Equality.areEqual(type, "start")) {
                BleBroadcaster broadcaster = BleBroadcaster.instance;
                // When the activity does not allow advertising, the else branch below stops any
                // running advertisement instead of starting one.
                if (((MainActivity) broadcaster.activity).canAdvertise) {
                    byte[] payload = (byte[]) broadcaster.payload;
                    // The adapter and advertiser are fetched lazily and cached on the broadcaster,
                    // so later calls reuse them.
                    if (broadcaster.adapter == null) {
                        broadcaster.adapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (broadcaster.advertiser == null) {
                        broadcaster.advertiser = ((BluetoothAdapter) broadcaster.adapter).getBluetoothLeAdvertiser();
                    }
                    // A disabled adapter, or a payload of one byte or fewer, skips advertising
                    // quietly without storing any settings.
                    if (((BluetoothAdapter) broadcaster.adapter).isEnabled() && payload.length > 1) {
                        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
                        // A timeout of 0 means advertising has no time limit.
                        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                        settingsBuilder.setTimeout(0);
                        AdvertiseHelper helper = (AdvertiseHelper) broadcaster.helper;
                        AdvertiseSettings settings = settingsBuilder.build();
                        // Settings are kept on the helper, and startAdvertising reads them back
                        // from there along with the helper's callback. stopAdvertising later
                        // passes that same callback.
                        helper.settings = settings;
                        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
                        dataBuilder.setIncludeDeviceName(false);
                        // 24 bytes prefilled with 1..24, then overwritten by the payload
                        byte[] manufacturerData = new byte[24];
                        int i = 0;
                        while (i < 24) {
                            manufacturerData[i] = (byte) (i + 1);
                            i++;
                        }
                        // For example, a 10-byte payload fills indices 0..9 and leaves indices
                        // 10..23 holding 11..24.
                        System.arraycopy(payload, 0, manufacturerData, 0, payload.length);
                        dataBuilder.addManufacturerData(65520, manufacturerData);
                        AdvertiseData advertiseData = dataBuilder.build();
                        if (broadcaster.advertiser != null) {
                            ((BluetoothLeAdvertiser) broadcaster.advertiser).startAdvertising((AdvertiseSettings) helper.settings, advertiseData, (BleAdvertiseCallback) helper.callback);
                        } else {
                            System.out.printf("dev: bluetoothLeAdvertiser is null\n");
                        }
                    }
                } else if (broadcaster.advertiser != null) {
                    ((BluetoothLeAdvertiser) broadcaster.advertiser).stopAdvertising((BleAdvertiseCallback) ((AdvertiseHelper) broadcaster.helper).callback);
                }
            } else if (Equality.areEqual(type, "stop")) {
                // Stopping passes the callback held by the helper. If no advertiser has been
                // created yet, nothing is stopped.
                BleBroadcaster broadcaster = BleBroadcaster.instance;
                if (broadcaster.advertiser != null) {
                    ((BluetoothLeAdvertiser) broadcaster.advertiser).stopAdvertising((BleAdvertiseCallback) ((AdvertiseHelper) broadcaster.helper).callback);
                }
            } else if (Equality.areEqual(type, "sentHexStr")) {
                BleBroadcaster broadcaster = BleBroadcaster.instance;
                String hexData;
                if (map != null) {
                    hexData = (String) map.get("data");
                } else {
                    hexData = null;
                }
                // An odd-length string is ignored and the stored payload stays as it was.
                if (hexData.length() % 2 == 0) {
                    // The fixed header and the caller's body both go through the same hex
                    // conversion.
                    byte[] header = BleBroadcaster.hexToBytes("C1C2C3C4C5".getBytes());
                    byte[] body = BleBroadcaster.hexToBytes(hexData.getBytes());
                    int[] headerSeed = new int[7];
                    int[] bodySeed = new int[7];
                    // Whitening seeds as 7-bit sequences with the top bit set
                    headerSeed[0] = 1;
                    // Bits are read from the constant, most significant first. 37 is 100101, so
                    // headerSeed becomes 1,1,0,0,1,0,1.
                    for (int i2 = 1; i2 < 7; i2++) {
                        headerSeed[i2] = (37 >> (6 - i2)) & 1;
                    }
                    bodySeed[0] = 1;
                    // 63 is 111111, so bodySeed is all ones.
                    for (int i = 1; i < 7; i++) {
                        bodySeed[i] = (63 >> (6 - i)) & 1;
                    }
                    // Packet: 3 preamble bytes at 15, reversed header, body, then 2 CRC bytes
                    byte[] packet = new byte[((header.length + 18) + body.length) + 2];
                    // With an H-byte header and a B-byte body, the array holds H+B+20 bytes.
                    // Indices 0..14 stay zero; they are passed to whiten with the rest and cut off
                    // at the end.
                    packet[15] = (byte) 113;
                    packet[16] = (byte) 15;
                    packet[17] = (byte) 85;
                    for (int i = 0; i < header.length; i++) {
                        packet[i + 18] = header[(header.length - i) - 1];
                    }
                    for (int i = 0; i < body.length; i++) {
                        packet[(header.length + 18) + i] = body[i];
                    }
                    // Only the preamble and header bytes get their bit order reversed in the
                    // packet. Body bytes stay as given and are reversed only when fed to the CRC.
                    for (int i = 0; i < header.length + 3; i++) {
                        packet[i + 15] = (byte) AdvertiseHelper.reverseBits(packet[i + 15]);
                    }
                    // CRC-16 (polynomial 0x1021) over the reversed header and bit-reversed body
                    int crc = 65535;
                    int i = 0;
                    while (i < header.length) {
                        // Header bytes are fed last to first and without bit reversal. The mask
                        // keeps the sign-extended byte and any bits shifted past bit 15 out of the
                        // running value.
                        crc = ((header[(header.length - 1) - i] << 8) ^ crc) & 65535;
                        int i2 = 0;
                        while (i2 < 8) {
                            if ((32768 & crc) != 0) {
                                crc = (crc << 1) ^ 4129;
                            } else {
                                crc <<= 1;
                            }
                            i2++;
                        }
                        i++;
                    }
                    i = 0;
                    while (i < body.length) {
                        // Body bytes enter the CRC bit-reversed, each followed by eight
                        // shift-and-divide steps.
                        crc = ((AdvertiseHelper.reverseBits(body[i]) << 8) ^ crc) & 65535;
                        int i2 = 0;
                        while (i2 < 8) {
                            if ((32768 & crc) != 0) {
                                crc = (crc << 1) ^ 4129;
                            } else {
                                crc <<= 1;
                            }
                            i2++;
                        }
                        i++;
                    }
                    // Mirrors the low 16 CRC bits and then inverts them. For example, a CRC of
                    // 0x0001 becomes 0x8000 and then 0x7FFF, stored low byte first as 0xFF, 0x7F.
                    int reflected = 0;
                    for (i = 0; i < 16; i++) {
                        if ((crc & (1 << i)) != 0) {
                            reflected = (1 << (15 - i)) | reflected;
                        }
                    }
                    i = (reflected & 65535) ^ 65535;
                    packet[(header.length + 18) + body.length] = (byte) (i & 255);
                    packet[((header.length + 18) + body.length) + 1] = (byte) ((i >> 8) & 255);
                    // The slice starts at index 18 and spans the header, body and both CRC bytes
                    // (H+B+2 bytes). It is whitened with bodySeed and copied back.
                    byte[] bodyPart = new byte[((header.length + 18) + body.length) - 16];
                    System.arraycopy(packet, 18, bodyPart, 0, bodyPart.length);
                    AdvertiseHelper.whiten(bodyPart, bodySeed);
                    System.arraycopy(bodyPart, 0, packet, 18, bodyPart.length);
                    // The whole array is then whitened with headerSeed, so the header, body and
                    // CRC bytes pass through both seeds.
                    AdvertiseHelper.whiten(packet, headerSeed);
                    // Dropping the first 15 positions leaves the preamble, header, body and CRC,
                    // H+B+5 bytes in all. The next start call sends these as manufacturer data.
                    byte[] newPayload = new byte[(((header.length + 3) + body.length) + 2)];
                    System.arraycopy(packet, 15, newPayload, 0, newPayload.length);
                    broadcaster.payload = newPayload;
                }
            } else if (Equality.areEqual(type, "getBleState")) {
                BleBroadcaster broadcaster = BleBroadcaster.instance;
                HashMap hashMap = new HashMap();
                hashMap.put("type", "bleState");
                // Reads the adapter cached by a start call instead of fetching one here.
                hashMap.put("data", Boolean.valueOf(((BluetoothAdapter) broadcaster.adapter).isEnabled()));
                ChannelPlugin.instance.channel.send(hashMap, null);
            }
        } else if (Equality.areEqual(method, "language") && Equality.areEqual(map != null ? map.get("type") : null, "get")) {
            HashMap hashMap2 = new HashMap();
            hashMap2.put("type", "LocalLanguage");
            hashMap2.put("data", Locale.getDefault().getLanguage().toString());
            ChannelPlugin.instance.channel.send(hashMap2, null);
        }
        // Every call that gets this far is acknowledged by echoing its original arguments,
        // whatever its method.
        result.success(obj);
    }

    @Override
    public void onDetached(SeekInfo binding) {
        // Only kind 5 rejects the call; every other kind ignores it.
        switch (this.kind) {
            case 5:
                throw new UnsupportedOperationException();
            default:
                return;
        }
    }

    @Override
    public void onFinish() {
        switch (this.kind) {
            case 5:
                throw new UnsupportedOperationException();
            default:
                return;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onChanged(MenuModel menu, boolean z) {
    }

    @Override
    public Decoder createDecoder(int i, int i2) {
        // Any kind other than 5 gets an EmptyDecoder, whatever the two arguments are.
        switch (this.kind) {
            case 5:
                throw new UnsupportedOperationException();
            default:
                return new EmptyDecoder();
        }
    }

    @Override
    public long adjustTime(long j) {
        // Identity mapping: every time passes through unchanged.
        return j;
    }

    @Override
    public void onProgress(int i, int i2, int i3, boolean z) {
    }

    @Override
    public boolean onRemove(MenuModel menu) {
        return false;
    }

    // Fetches the clock offset once and stores it for later reads
    @Override
    public void load() {
        // loadLock is held for the whole fetch, so only one thread fetches at a time. valueLock is
        // taken only briefly to read or publish the flag and offset, so code waiting on valueLock
        // is not held up during fetchOffset.
        synchronized (NetworkClock.loadLock) {
            synchronized (NetworkClock.valueLock) {
                if (NetworkClock.initialized) {
                    return;
                }
            }
            long offset = NetworkClock.fetchOffset();
            synchronized (NetworkClock.valueLock) {
                SystemClock.elapsedRealtime();
                NetworkClock.offsetMs = offset;
                // The flag is set after the offset and under the same lock, so any later call
                // returns at the check above without fetching again.
                NetworkClock.initialized = true;
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void cancelLoad() {
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
    }

    @Override
    public void onDestroy() {
    }

    public CamcorderProfile getProfile(int i, int i2) {
        // Both branches make the same CamcorderProfile.get call, so kind does not change the
        // result.
        switch (this.kind) {
            case 11:
                return CamcorderProfile.get(i, i2);
            default:
                return CamcorderProfile.get(i, i2);
        }
    }

    public Signature[] getSignatures(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        // An unknown package throws NameNotFoundException.
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    public boolean hasProfile(int i, int i2) {
        // Both branches make the same hasProfile call, so kind does not change the answer.
        switch (this.kind) {
            case 11:
                return CamcorderProfile.hasProfile(i, i2);
            default:
                return CamcorderProfile.hasProfile(i, i2);
        }
    }

    public boolean isEmpty(CharSequence charSequence) {
        // Returns false for every input, including null or empty text.
        return false;
    }
}
