/*
 * A blocking load that runs once, plus a way to cancel it.
 */
package app.core;

import java.io.IOException;

/**
 * Work that runs once on a loader thread and can be asked to stop.
 */
public interface LoadTask {
    void load() throws IOException;

    void cancelLoad();
}
