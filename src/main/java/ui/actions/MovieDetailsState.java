/*
 * Holds a movie details screen's model and host view. PageLoadObserver reads host from it, along
 * with defaultCode, which is always 0.
 */
package ui.actions;

import com.symerex.client.connect.core.models.MovieInfoModel;

public final class MovieDetailsState {
    public static final int defaultCode;
    public MovieInfoModel movieInfo;
    public MovieDetailsView host;

    static {
        defaultCode = 0;
    }

    public MovieDetailsState() {
    }
}
