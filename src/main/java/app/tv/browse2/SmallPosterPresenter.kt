package app.tv.browse2

import app.pcd.PCDTVFragment

/**
 * A [SmallFilterRowPresenter] for the "small_poster" card type.
 */
internal class SmallPosterPresenter(fragment: PCDTVFragment)
    : SmallFilterRowPresenter(fragment, "small_poster")
