/*
 * A named state holding optional entry and exit actions plus its outgoing transitions. The
 * constructor leaves transitions null, so it must be set before StateMachine.transition is called.
 */
package app.state;

import java.util.Map;
import com.symerex.client.connect.mobile.ClearQueueHeadTask;

public final class State {
    // State properties
    public Map<String, Transition2> transitions;
    public final String name;
    public final StateAction entryAction;
    public final StateAction exitAction;

    public State(String stateName, StateAction stateEntryAction, ClearQueueHeadTask stateExitAction) {
        this.name = stateName;
        this.entryAction = stateEntryAction;
        this.exitAction = stateExitAction;
    }
}
