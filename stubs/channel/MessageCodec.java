package channel;

/**
 * Stand-in for the Flutter engine's message codec. Messages stay Java objects here, so nothing is
 * encoded.
 */
public final class MessageCodec {
}
