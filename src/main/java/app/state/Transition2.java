/*
 * An edge between two states, carrying an optional action that runs after the source's exit
 * action.
 */
package app.state;

public final class Transition2 {
    public State from;
    public State to;
    public StateAction action;

    public Transition2(State from, State to, StateAction action) {
        this.from = from;
        this.to = to;
        this.action = action;
    }

    public Transition2() {
    }
}
