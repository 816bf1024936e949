package plugin;

/**
 * Stand-in for the Flutter engine's plugin type; the engine calls nothing on it here.
 */
public interface FlutterPlugin {
}
