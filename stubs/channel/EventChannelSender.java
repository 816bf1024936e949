package channel;

/**
 * Stand-in for the Flutter engine's side of a channel that sends messages to Dart.
 */
public interface EventChannelSender {
    void send(Object message, Object reply);
}
