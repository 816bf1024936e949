/*
 * Wraps another Source and keeps a running total of the bytes read; open, getUri and close pass
 * straight through.
 */
package datasource;

import android.net.Uri;

import java.io.IOException;

/**
 * Passes everything to upstream and counts the bytes read through it.
 */
public final class CountingSource implements Source {
    public final Source upstream;
    /**
     * Never reset, so it totals across every open of upstream.
     */
    public long bytesRead;

    public CountingSource(Source upstream) {
        this.upstream = upstream;
    }

    @Override
    public long open(SourceSpec spec) throws IOException {
        return upstream.open(spec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = upstream.read(buffer, offset, length);
        // The -1 end marker and zero-length reads leave the count alone.
        if (read > 0) {
            bytesRead += read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }
}
