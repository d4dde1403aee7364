/*
 * Reacts to a recording state change on one fragment, chosen by a kind number given at
 * construction. Kind 0 casts the target to LiveTvFragment and refreshes its guide on success.
 * Every other kind casts it to RecordingDetailsFragment. A success with state 4 or 2 runs that
 * fragment's pending callback, and the fragment is popped in every case.
 */
package app.listeners2;

import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.live.LiveTvFragment;
import movies2.RecordingDetailsFragment;
import app.mainmenu.TvBaseFragment;

public final class RecordingStateListener implements RecordingListener
{
    /**
     * Selects how the target is cast and handled; a kind that does not match the target's real
     * type fails at the cast.
     */
    public final int callbackKind;
    public final TvBaseFragment target;

    public RecordingStateListener(TvBaseFragment fragment, int kind)
    {
        this.callbackKind = kind;
        this.target = fragment;

    }

    @Override
    public final void onRecordingStateChanged(int state, boolean success) {
        int callbackKind = this.callbackKind;
        final TvBaseFragment target = this.target;
        switch (callbackKind) {
            case 0:
            {
                LiveTvFragment liveTvFragment = (LiveTvFragment)target;
                // A failed change leaves the guide unchanged.
                if (success)
                    liveTvFragment.guideFragment.refresh();
                return;
            }

            default:
            {
                RecordingDetailsFragment recordingDetailsFragment = (RecordingDetailsFragment) target;
                // The pending callback runs only for a success with state 4 or 2, and before the
                // pop.
                if (success && (state == 4 || state == 2))
                {
                    if (recordingDetailsFragment.pendingCallback != null)
                        recordingDetailsFragment.pendingCallback.call();
                    ((FragmentNavigator)recordingDetailsFragment.uiFragmentInterface).doPop(true);
                } else
                    ((FragmentNavigator)recordingDetailsFragment.uiFragmentInterface).doPop(true);
            }
        }

    }
}
