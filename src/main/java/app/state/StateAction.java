/*
 * A Runnable step; StateMachine sets stateMachine just before each run.
 */
package app.state;

public abstract class StateAction implements Runnable {

    public StateMachine stateMachine;
}
