/*
 * Adapts a Source to InputStream and opens it lazily, so construction does no I/O.
 */
package datasource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Source as a stream, opening it with spec on the first read unless it is opened already.
 */
public final class SourceInputStream extends InputStream {
    public final Source source;
    public final SourceSpec spec;
    public boolean opened;

    public SourceInputStream(Source source, SourceSpec spec) {
        this.source = source;
        this.spec = spec;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masks to 0..255, so a 0xFF byte is not mistaken for the -1 end.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!opened) {
            source.open(spec);
            // Set only after open succeeds, so a failed open is tried again on the next read.
            opened = true;
        }
        return source.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
