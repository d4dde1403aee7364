package seekcore;

import java.io.InputStream;

import com.symerex.client.rest.data.NetworkResponse;
import com.symerex.talsara.MobiTalsaRa;

/**
 * One request of a seek source; the fetch task hands it the response status and body stream.
 */
public abstract class SourceRequest {
    public final SeekSource source;
    public final MobiTalsaRa seek;

    public SourceRequest(SeekSource source, MobiTalsaRa seek) {
        this.source = source;
        this.seek = seek;
    }

    public abstract void handleResponse(NetworkResponse response, InputStream stream);
}
