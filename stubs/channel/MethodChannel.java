package channel;

/**
 * Stand-in for the Flutter engine's method channel: a name on the messenger that Dart calls.
 */
public final class MethodChannel {
    public final Messenger messenger;
    public final String name;

    /**
     * No codec; arguments pass unencoded, unlike Flutter's StandardMethodCodec.
     */
    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the channel's call handler; null clears it. */
    public void setMethodCallHandler(CallHandler handler) {
        messenger.setHandler(name, handler);
    }
}
