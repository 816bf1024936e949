/*
 * A process-wide counter from which loads draw their ids.
 */
package source;

import java.util.concurrent.atomic.AtomicLong;

public final class LoadIds {
    /**
     * Shared by every load, so each takes a distinct id.
     */
    public static final AtomicLong counter = new AtomicLong();
}
