package plugin;

import D0.b_2;
import R3.f_2;
import R3.u_2;

/**
 * The app's message channel to Dart for replies such as the Bluetooth state and the language.
 */
public final class ChannelPlugin {
    public static final String CHANNEL = "com.mk_brick_main.building_block_robot/channel";
    public static ChannelPlugin instance;
    public final b_2 channel;

    public ChannelPlugin(f_2 messenger) {
        this.channel = new b_2(messenger, CHANNEL, new u_2(), null);
    }
}
