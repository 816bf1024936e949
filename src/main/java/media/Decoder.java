package media;

/**
 * What TrackHost.createDecoder returns.
 */
public interface Decoder {
}
