/*
 * A close helper for cleanup paths; unchecked exceptions and a null argument still throw.
 */
package util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    /**
     * Closes closeable, ignoring an IOException from it.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
