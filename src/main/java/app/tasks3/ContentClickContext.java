package app.tasks3;

/**
 * Where an inline info request came from: the provider network to show the content for, if any,
 * and whether the info is filtered to that network.
 */
public final class ContentClickContext {
    public Object providerNetwork;
    public boolean filterEnabled;

    public ContentClickContext(Object providerNetwork) {
        this.providerNetwork = providerNetwork;
    }
}
