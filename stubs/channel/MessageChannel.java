package channel;

/**
 * Stand-in for the Flutter engine's message channel: what Java sends on it reaches the Dart side
 * through the messenger.
 */
public final class MessageChannel implements EventChannelSender {
    public final Messenger messenger;
    public final String name;
    public final MessageCodec codec;

    /**
     * taskQueue is ignored.
     */
    public MessageChannel(Messenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sets the handler of messages that Dart sends on this channel; null clears it. */
    public void setMessageHandler(Object handler) {
        messenger.setHandler(name, handler);
    }

    @Override
    public void send(Object message, Object reply) {
        messenger.sent(name).add(message);
    }
}
