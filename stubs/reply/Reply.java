package reply;

/**
 * Stand-in for the Flutter engine's method call result, which answers Dart once.
 */
public interface Reply {
    void success(Object result);

    /**
     * No error method, unlike Flutter.
     */
    void notImplemented();
}
