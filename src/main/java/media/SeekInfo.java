package media;

/**
 * Handed to RenderListener.onDetached.
 */
public final class SeekInfo {
}
