/*
 * Runs HTTP GETs for seek index documents on a shared cached thread pool and hands each outcome to
 * its SourceRequest. A failed connection reports status -1 with a null stream.
 */
package seekcore;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.symerex.client.rest.data.NetworkResponse;

/**
 * Fetches seek index documents over HTTP on a shared background executor.
 */
public final class SeekSource {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public final class FetchTask implements Runnable {
        public final String url;
        public final SourceRequest request;

        public FetchTask(String url, SourceRequest request) {
            this.url = url;
            this.request = request;
        }

        @Override
        public final void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                int status = connection.getResponseCode();
                // Only status 200 reads the body; any other status, 204 included, passes the error
                // stream, which may be null.
                InputStream stream = status == 200 ? connection.getInputStream() : connection.getErrorStream();
                this.request.handleResponse(new NetworkResponse(status, connection.getResponseMessage()), stream);
            } catch (IOException e) {
                this.request.handleResponse(new NetworkResponse(-1, e.getMessage()), null);
            } finally {
                // The connection closes after handleResponse returns, so the request must read the
                // stream within that call.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
