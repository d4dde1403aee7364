/*
 * Dismiss listener whose action depends on type. For 0, the target is a MessageWarden, and its
 * state machine moves to "showToShow" while message ids are still queued, otherwise to
 * "showToIdle". For any other type, the target is media-session callbacks, and the dialog
 * reference of their outer fragment is cleared.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment;

import app.state.StateMachine;

public final class MessageDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;

    public MessageDismissListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                MessageWarden messageWarden = (MessageWarden) obj;
                if (!messageWarden.pendingIds.isEmpty()) {
                    ((StateMachine) messageWarden.stateMachine).transition("showToShow");
                    return;
                } else {
                    ((StateMachine) messageWarden.stateMachine).transition("showToIdle");
                    return;
                }
            default:
                ((BackgroundPlaybackFragment.MediaSessionCallbacks) obj).getOuter().setMDialog(null);
                return;
        }
    }
}
