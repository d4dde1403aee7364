package app.tv.browse2

import app.pcd.PCDTVFragment

/**
 * A [FilterCardPresenter] for the "small_logo" card type.
 */
internal class SmallLogoPresenter(fragment: PCDTVFragment)
    : FilterCardPresenter(fragment, "small_logo")
