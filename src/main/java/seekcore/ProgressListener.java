package seekcore;

import com.symerex.client.rest.data.NetworkResponse;

/**
 * Progress of a visual-seek thumbnail set: ready (with the index response, or null when built
 * locally), loaded fraction, completion and errors.
 */
public interface ProgressListener {
    void onReady(NetworkResponse response, int position, boolean failed);

    void onComplete();

    void onProgress(float fraction);

    void onError(String message);
}
