package ui.actions;

/**
 * The screen a {@link MovieDetailsState} fills: the movie details activity.
 */
public interface MovieDetailsView {
}
