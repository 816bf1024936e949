/*
 * The test expects a kind-0 BleAdvertiseHandler to return the time unchanged.
 */
package media;

/**
 * Maps a timestamp onto another time base.
 */
public interface TimeMapper {
    long adjustTime(long time);
}
