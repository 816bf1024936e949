package N3;

/**
 * Stand-in for the Flutter engine's plugin type; the engine calls nothing on it here.
 */
public interface a_2 {
}
