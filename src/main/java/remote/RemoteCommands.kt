/*
 * Declares the screen and playback commands a remote key can trigger. A Boolean result tells the
 * dispatcher whether the key press was consumed.
 */
package remote

interface RemoteCommands {
    
    fun openHome(): Boolean
    fun openShows()
    fun openCatchUp(): Boolean
    fun openNetworks()
    fun showCurrentContent(): Boolean
    fun openMovies()
    fun openRecordings(): Boolean
    fun submitChannelInput(): Boolean
    fun appendChannelDigit(digit: Int)
    fun openSearch()
    fun openProgramGuide()
    fun openPlayer()
    fun openRecentlyWatched(): Boolean
}
