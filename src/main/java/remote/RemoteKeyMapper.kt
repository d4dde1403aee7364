/*
 * Supplies the key-code-to-action-id table for RemoteKeyDispatcher. Unlisted codes give -1, which
 * handleKey treats as unhandled.
 */
package remote

import android.view.KeyEvent

class RemoteKeyMapper : RemoteKeyDispatcher() {
    override fun mapKeyToAction(keyEvent: KeyEvent): Int {
        when (keyEvent.getKeyCode()) {
            219 -> return 9
            229 -> return 10
            132 -> return 7
            131 -> return 6
            138 -> return 8
            else -> return -1
        }
    }
}
