// Stand-in for the media player library: reads a resource (here: a whole text document) from a URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    String read(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
