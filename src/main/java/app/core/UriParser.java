/*
 * Contract for turning an opened stream for a uri into a result object.
 */
package app.core;

import android.net.Uri;

import datasource.SourceInputStream;

import java.io.IOException;

public interface UriParser {
    Object parse(Uri uri, SourceInputStream inputStream) throws IOException;
}
