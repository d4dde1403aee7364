package infomodels;

/**
 * Details model of one title (an episode or a movie) that may have to fetch its content before it
 * can be shown.
 */
public interface InfoModel {

    /** Completes once the model holds its content. */
    rx.Completable load();
}
