/*
 * A readable byte source: open it with a SourceSpec, read into buffers, report its URI, then close
 * it.
 */
package datasource;

import android.net.Uri;

import java.io.IOException;

/**
 * Bytes read from a URI. read returns -1 at the end of the data.
 */
public interface Source {
    long open(SourceSpec spec) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
