package app.mainmenu

/** A screen of the main navigation: its title is the screen name reported to the nav host. */
interface MainNavContract {
    fun getTitle(): String
}
