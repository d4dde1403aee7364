package functions;

/**
 * A deferred piece of work with no argument and no result: dialog buttons, retries and fallbacks
 * hold one and run it when their moment comes.
 */
public interface AdTask {
    void run();
}
