package app.tv.browse2

import app.pcd.PCDTVFragment

/**
 * A [FilterCardPresenter] for the "small_poster" card type.
 */
internal class SmallPosterPresenter(fragment: PCDTVFragment)
    : FilterCardPresenter(fragment, "small_poster")
