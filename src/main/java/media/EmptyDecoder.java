package media;

/**
 * A decoder that decodes nothing.
 */
public final class EmptyDecoder implements Decoder {
}
