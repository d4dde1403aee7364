// Stand-in for androidx.media3 (not served): reads the bytes a DataSpec names, and its Factory.
package androidx.media3.datasource;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    @Nullable
    Uri getUri();

    void close() throws IOException;
}
