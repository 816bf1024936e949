/*
 * Holds one MessageChannel made on the given messenger; MainActivity creates it and stores it in
 * instance.
 */
package plugin;

import channel.MessageChannel;
import channel.MessageCodec;
import channel.Messenger;

/**
 * The app's message channel to Dart for the broadcasts found while scanning.
 */
public final class BlePlugin {
    public static final String CHANNEL = "com.mk_brick_main.building_block_robot/ble";
    public static BlePlugin instance;
    public final MessageChannel eventChannel;

    public BlePlugin(Messenger messenger) {
        // The field is final, so this channel is the only one the object ever has.
        this.eventChannel = new MessageChannel(messenger, CHANNEL, new MessageCodec(), null);
    }
}
