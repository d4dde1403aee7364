/*
 * Turns Android remote key events into RemoteCommands calls and reports whether each key was
 * consumed. handleKey returns false until actions is set. In lite UX mode some keys are passed
 * through unhandled. Digit keys feed channel entry and fixed key codes call commands directly. Any
 * other key goes through mapKeyToAction, whose base version throws, so a subclass must supply the
 * table.
 */
package remote

import android.view.KeyEvent
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager

open class RemoteKeyDispatcher {

    var actions: RemoteCommands? = null

    fun handleKey(i: Int, keyEvent: KeyEvent): Boolean {
        if (actions == null) {
            return false
        }
        // Lite UX mode is read from the profile manager on every key press, so a mode change
        // applies from the next key.
        val isLiteUXMode = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager().isLiteUXMode
        if (isLiteUXMode) {
            val eventsAllowedWhenLocked = arrayListOf(84)
            val lockedUxEvents = arrayListOf(6, 7, 10, 9, 1)
            val lockedAction = mapKeyToAction(keyEvent)
            // Returning false hands the key back unhandled. lockedUxEvents holds action ids from
            // mapKeyToAction, not key codes, so the actions routed below to openShows (6),
            // openMovies (7), openRecentlyWatched (10), openSearch (9) and openNetworks (1) are
            // blocked in this mode.
            if (eventsAllowedWhenLocked.contains(keyEvent.getKeyCode()) || lockedUxEvents.contains(lockedAction)) {
                return false
            }
        }
        // Each range covers ten codes, and the digit is found by subtracting the range start from
        // i, not from the event's code. For example, code 12 gives digit 5 and code 150 gives 6,
        // so callers must pass the same code as i.
        if (7 <= keyEvent.getKeyCode() && keyEvent.getKeyCode() < 17) {
            actions!!.appendChannelDigit(i - 7)
            return true
        }
        if (144 <= keyEvent.getKeyCode() && keyEvent.getKeyCode() < 154) {
            actions!!.appendChannelDigit(i - 144)
            return true
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // A false result, such as when nothing has been typed, leaves the centre key
            // unhandled.
            return actions!!.submitChannelInput()
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_GUIDE) {
            actions!!.openProgramGuide()
            return true
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return actions!!.openHome()
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_TV) {
            actions!!.openPlayer()
            return true
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_INFO) {
            return actions!!.showCurrentContent()
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            actions!!.openSearch()
            return true
        } else {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DVR) {
                return actions!!.openRecordings()
            }
            // Keys with no fixed match fall back to the subclass's action id. Ids without a
            // branch, such as -1, return false.
            val action = mapKeyToAction(keyEvent)
            when (action) {
                1 -> {
                    actions!!.openNetworks()
                    return true
                }
                2 -> return actions!!.showCurrentContent()
                3 -> return actions!!.openCatchUp()
                4 -> return actions!!.openHome()
                5 -> {
                    actions!!.openProgramGuide()
                    return true
                }
                6 -> {
                    actions!!.openShows()
                    return true
                }
                7 -> {
                    actions!!.openMovies()
                    return true
                }
                8 -> {
                    actions!!.openPlayer()
                    return true
                }
                9 -> {
                    actions!!.openSearch()
                    return true
                }
                10 -> return actions!!.openRecentlyWatched()
                else -> return false
            }
        }
    }

    open fun mapKeyToAction(keyEvent: KeyEvent): Int {
        throw NullPointerException()
    }
}
