package com.symerex.client.connect.mobile;

import app.state.State;
import app.state.StateMachine;
import app.state.Transition2;
import app.ui.DialogHolder;

import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * State machine that switches between an idle and a showing state for message dialogs.
 */
public final class MessageWarden {

    /**
     * The dialog holder the warden works with.
     */
    public DialogHolder owner;

    /**
     * Queue of dialog ids; an id that is already queued is not added again.
     */
    public final PriorityQueue<Integer> pendingIds = new PriorityQueue<Integer>() {
        @Override
        public final boolean offer(Integer id) {
            // Duplicates are rejected so a dialog id is queued at most once; offer returns false
            // for them.
            return !super.contains(id) ? super.offer(id) : false;
        }
    };

    /**
     * The idle/show machine; it starts in the idle state.
     */
    public final StateMachine stateMachine;

    /**
     * Self-managed linear FSM.
     */
    public MessageWarden() {
        // The idle state runs ClearDialogTask on entry; the show state runs ShowEulaTask on entry
        // and ClearQueueHeadTask on exit.
        State idleState = new State(
                "idle",
                new ClearDialogTask(this),
                null);

        State showState = new State(
                "show",
                new ShowEulaTask(this),
                new ClearQueueHeadTask(this));

        idleState.transitions = new HashMap<>();
        showState.transitions = new HashMap<>();

        // Only these three transitions exist; show→show lets a newer dialog replace the one
        // already shown.
        idleState.transitions.put("idleToShow", new Transition2(idleState, showState, null));
        showState.transitions.put("showToShow", new Transition2(showState, showState, new DismissStaleDialogTask(this)));
        showState.transitions.put("showToIdle", new Transition2(showState, idleState, new DismissPendingDialogTask(this)));

        // start in the idle state
        stateMachine = new StateMachine(idleState);
    }
}
