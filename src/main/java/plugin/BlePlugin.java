package plugin;

import D0.b_2;
import R3.f_2;
import R3.u_2;

/**
 * The app's message channel to Dart for the broadcasts found while scanning.
 */
public final class BlePlugin {
    public static final String CHANNEL = "com.mk_brick_main.building_block_robot/ble";
    public static BlePlugin instance;
    public final b_2 eventChannel;

    public BlePlugin(f_2 messenger) {
        this.eventChannel = new b_2(messenger, CHANNEL, new u_2(), null);
    }
}
