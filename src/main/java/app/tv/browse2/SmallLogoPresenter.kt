package app.tv.browse2

import app.pcd.PCDTVFragment

/**
 * A [SmallFilterRowPresenter] for the "small_logo" card type.
 */
internal class SmallLogoPresenter(fragment: PCDTVFragment)
    : SmallFilterRowPresenter(fragment, "small_logo")
