/*
 * Checks that UriLoadable opens its source with the given URI and hands the stream, along with
 * that URI, to a parser. It must keep the parsed value and close the source every time, including
 * when the parser throws. TextSource serves five fixed bytes and records both the URI it was
 * opened with and whether close ran.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import datasource.Source;
import datasource.SourceSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriLoadableTest {
    /** Serves a fixed text for the URI it was opened with. */
    static final class TextSource implements Source {
        final ByteArrayInputStream bytes = new ByteArrayInputStream("hello".getBytes(StandardCharsets.US_ASCII));
        Uri uri;
        boolean closed;

        @Override
        public long open(SourceSpec spec) {
            uri = spec.uri;
            // The reported length matches the five bytes of "hello".
            return 5;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            return bytes.read(buffer, offset, length);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void loadKeepsTheParsedResultAndCountsBytes() throws IOException {
        TextSource source = new TextSource();
        UriLoadable loadable = new UriLoadable(source, Uri.parse("content://robot/plan"), 4,
                (uri, stream) -> uri + " " + new String(stream.readAllBytes(), StandardCharsets.US_ASCII));
        loadable.load();
        assertEquals("content://robot/plan hello", loadable.result);
        // bytesRead is counted on the loadable's own dataSource wrapper, not on TextSource, and
        // equals the five bytes the parser consumed.
        assertEquals(5, loadable.dataSource.bytesRead);
        assertTrue(source.closed);
    }

    @Test
    public void aThrowingParserStillClosesTheSource() {
        TextSource source = new TextSource();
        UriLoadable loadable = new UriLoadable(source, Uri.parse("content://robot/plan"), 4, (uri, stream) -> {
            throw new IOException("bad data");
        });
        assertThrows(IOException.class, loadable::load);
        assertTrue(source.closed);
        // The failed load leaves result null, so no partial value is kept.
        assertNull(loadable.result);
    }
}
