package tasks

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * Timer callback of a fragment; [kind] picks the action. Kind 4: one second into buffering the
 * phone player shows its spinner and disables the seek controls.
 */
class FragmentTask(val fragment: Any, val kind: Int) : rx.functions.Action1<Any?> {

    override fun call(value: Any?) {
        when (kind) {
            4 -> (fragment as MobilePlaybackFragment).setLoadingState(true)
            else -> throw UnsupportedOperationException("FragmentTask kind $kind")
        }
    }
}
