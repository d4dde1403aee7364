// Stand-in for androidx.media3 (not served): a data source that reads content:// URIs through the content resolver and other
// URIs (file, http, https, asset) through java.net.URL.
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Unlike media3's DefaultDataSource, this stub reports an HTTP error status as the plain
 * IOException that URLConnection.getInputStream throws. It never throws
 * HttpDataSource.InvalidResponseCodeException, so code that sorts errors by that type never meets
 * one from here.
 */
public final class DefaultDataSource implements DataSource {
    private final Context context;
    @Nullable private Uri uri;
    @Nullable private InputStream stream;
    private long bytesRemaining;

    public DefaultDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        long length;
        if ("content".equals(uri.getScheme())) {
            stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                throw new IOException("Could not open " + uri);
            }
            length = C.LENGTH_UNSET;
        } else {
            URLConnection connection = new URL(uri.toString()).openConnection();
            stream = connection.getInputStream();
            length = connection.getContentLengthLong();
        }
        long skipped = 0;
        while (skipped < dataSpec.position) {
            long n = stream.skip(dataSpec.position - skipped);
            if (n <= 0) {
                // Media3 reports this as a DataSourceException with a position-out-of-range
                // reason; this stub throws a plain IOException.
                throw new IOException("Position " + dataSpec.position + " is past the end of " + uri);
            }
            skipped += n;
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = length < 0 ? C.LENGTH_UNSET : length - dataSpec.position;
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
        int n = stream.read(buffer, offset, toRead);
        if (n == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= n;
        }
        return n;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (stream != null) {
            try {
                stream.close();
            } finally {
                stream = null;
            }
        }
    }

    public static final class Factory implements DataSource.Factory {
        private final Context context;

        public Factory(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public DefaultDataSource createDataSource() {
            return new DefaultDataSource(context);
        }
    }
}
