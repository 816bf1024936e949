/*
 * Like BlePlugin, it wraps a single MessageChannel made from the messenger, which MainActivity
 * publishes through instance.
 */
package plugin;

import channel.MessageChannel;
import channel.MessageCodec;
import channel.Messenger;

/**
 * The app's message channel to Dart for replies such as the Bluetooth state and the language.
 */
public final class ChannelPlugin {
    public static final String CHANNEL = "com.mk_brick_main.building_block_robot/channel";
    public static ChannelPlugin instance;
    /**
     * Final, so the channel made in the constructor is the only one.
     */
    public final MessageChannel channel;

    public ChannelPlugin(Messenger messenger) {
        this.channel = new MessageChannel(messenger, CHANNEL, new MessageCodec(), null);
    }
}
