package ui.actions

/**
 * The screen a [MovieDetailsState] shows its movie on.
 */
interface MovieDetailsView
