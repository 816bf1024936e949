package D0;

import R3.f_2;
import R3.u_2;

import channel.EventChannelSender;

/**
 * Stand-in for the Flutter engine's message channel: what Java sends on it reaches the Dart side
 * through the messenger.
 */
public final class b_2 implements EventChannelSender {
    public final f_2 messenger;
    public final String name;
    public final u_2 codec;

    public b_2(f_2 messenger, String name, u_2 codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sets the handler of messages that Dart sends on this channel; null clears it. */
    public void V(Object handler) {
        messenger.setHandler(name, handler);
    }

    @Override
    public void send(Object message, Object reply) {
        messenger.sent(name).add(message);
    }
}
