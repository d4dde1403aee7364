package blocking

import app.mainmenu.TvBaseFragment

/** A TV screen that blocks the app; the parental prompt of the player is not put over it. */
abstract class BlockingScreenFragment : TvBaseFragment()
