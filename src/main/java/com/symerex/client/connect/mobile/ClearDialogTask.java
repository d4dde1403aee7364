/*
 * State-machine action that drops the warden's reference to its dialog holder and, when the action
 * is attached to a state machine, clears that machine's activity.
 */
package com.symerex.client.connect.mobile;

import app.state.StateMachine;
import app.state.StateAction;

public final class ClearDialogTask extends StateAction {
    public final MessageWarden warden;

    public ClearDialogTask(MessageWarden messageWarden) {
        this.warden = messageWarden;
    }

    @Override
    public final void run() {
        MessageWarden messageWarden = this.warden;
        messageWarden.owner = null;
        StateMachine machine = this.stateMachine;
        if (machine != null) {
            machine.setActivity(null);
        }
    }
}
