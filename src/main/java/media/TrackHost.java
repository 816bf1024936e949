/*
 * In its test, a kind-0 BleAdvertiseHandler returns an EmptyDecoder.
 */
package media;

/**
 * Makes the decoder for a track.
 */
public interface TrackHost {
    Decoder createDecoder(int trackType, int format);
}
