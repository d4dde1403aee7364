/*
 * Drives State objects through named transitions. transition runs the current state's exit action
 * and the transition's action, then switches state, records the move in history and runs the new
 * state's entry action. A missing or mismatched transition only logs and leaves the state
 * unchanged. setActivity stores a value on the blackboard.
 */
package app.state;

import com.symerex.client.connect.core.log.EventHub;

import java.util.Map;
import java.util.WeakHashMap;

public final class StateMachine {

    public static final String TAG = Transition2.class.getSimpleName();

    // State machine data
    public final WeakHashMap<String, Object> blackboard = new WeakHashMap<>();

    public State currentState;
    /**
     * Builds a readable path of visited states, for example "Idle -> Loading -> Playing".
     */
    public final StringBuilder history;

    public StateMachine(State startState) {
        this.currentState = startState;
        this.history = new StringBuilder().append(currentState.name);
    }

    public final void transition(String transitionName) {
        // Find possible transition from current state
        State from = currentState;
        Map<String, Transition2> companion = from.transitions;
        // Every state that becomes current must have its transitions map set, or this throws.
        if (companion == null) {
            throw new IllegalArgumentException("Forgot to add State to StateMachine");
        }
        Transition2 transition = companion.get(transitionName);

        // Executing transition and entry/exit actions
        String fromName = from.name;
        State to = null;
        // The transition must also start from the current state by name. Order is exit action,
        // then transition action, then the switch and entry action.
        if (transition != null && transition.from.name.equals(fromName)) {
            StateAction frompAction = from.exitAction;
            if (frompAction != null) {
                Object[] args = {fromName};
                EventHub.getInstance().debug("c", "StateMachine, Exit action: {} state.", args);
                frompAction.stateMachine = this;
                frompAction.run();
            }
            to = transition.to;
            Object[] args = {transition.from.name, to.name};
            EventHub.getInstance().debug("d", "StateMachine, Transition: {}  ->  {} ", args);
            StateAction actn = transition.action;
            if (actn != null) {
                actn.stateMachine = this;
                actn.run();
            }
        } else if (transition == null) {
            Object[] args = {transitionName};
            EventHub.getInstance().error("c", "Trying to call transition, which is missing in state machine! Transition={}", args);
        } else {
            Object[] args = {transitionName, fromName};
            EventHub.getInstance().warn("c", "Trying to call transition, while current state is different! Transition={}, Current State={}", args);
        }

        // Updating current state
        if (to != null) {
            currentState = to;
            history.append(" -> ").append(currentState.name);

            // Calling entry action for new state
            State curr = currentState;
            Object[] args = {curr.name};
            EventHub.getInstance().debug("c", "StateMachine, Entry action: {} state.", args);
            // Unlike the exit and transition actions, the entry action is not null-checked, so
            // every target state needs one.
            StateAction action = curr.entryAction;
            action.stateMachine = this;
            action.run();
        }
    }

    public final void setActivity(Object param) {
        Object[] args0 = {"activity", param != null ? param.toString() : "null"};
        EventHub.getInstance().debug(TAG, "StateMachine, Set BLACKBOARD_DATA: Key=[{}], Value=[{}]", args0);
        blackboard.put("activity", param);
    }
}
