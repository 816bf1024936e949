/*
 * Describes one load of one uri. The constructor wraps the source in a counting source, builds a
 * request spec for the uri, and takes a load id from a shared counter. load opens the stream and
 * parses it with the uri the upstream source reports. It then publishes the parsed object in the
 * volatile result field so other threads see it.
 */
package app.core;

import android.net.Uri;

import datasource.CountingSource;
import datasource.Source;
import datasource.SourceInputStream;
import datasource.SourceSpec;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import source.LoadIds;

import util.Checks;
import util.IoUtils;

public final class UriLoadable implements LoadTask {
    public final CountingSource dataSource;
    public final SourceSpec dataSpec;
    public final int flags;
    public final long loadId;
    public final UriParser parser;
    /**
     * Stays unset until a load succeeds. A failing open or parse leaves it unchanged.
     */
    public volatile Object result;

    public UriLoadable(Source source, Uri uri, int loadType, UriParser uriParser) {
        Map emptyMap = Collections.emptyMap();
        // A null uri is rejected here, before anything else is built.
        Checks.checkNotNull(uri, "The uri must be set.");
        SourceSpec dataSpec = new SourceSpec(uri, 1, null, emptyMap, 0L, -1L, null, 1);
        this.dataSource = new CountingSource(source);
        this.dataSpec = dataSpec;
        this.flags = loadType;
        this.parser = uriParser;
        this.loadId = LoadIds.counter.getAndIncrement();
    }

    @Override
    public final void cancelLoad() {
    }

    @Override
    public final void load() throws IOException {
        // Resets the count so each load measures only its own reads.
        this.dataSource.bytesRead = 0L;
        SourceInputStream inputStream = new SourceInputStream(this.dataSource, this.dataSpec);
        try {
            inputStream.source.open(inputStream.spec);
            inputStream.opened = true;
            // The parser gets the upstream source's uri after opening, not the uri given to the
            // constructor.
            Uri uri = this.dataSource.upstream.getUri();
            this.result = this.parser.parse(uri, inputStream);
        } finally {
            // The stream is closed even when open or parse throws, and the IOException still
            // reaches the caller.
            IoUtils.closeQuietly(inputStream);
        }
    }
}
