package R3;

import channel.CallHandler;

/**
 * Stand-in for the Flutter engine's method channel: a name on the messenger that Dart calls.
 */
public final class p_2 {
    public final f_2 messenger;
    public final String name;

    public p_2(f_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the channel's call handler; null clears it. */
    public void b(CallHandler handler) {
        messenger.setHandler(name, handler);
    }
}
