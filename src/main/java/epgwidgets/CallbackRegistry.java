package epgwidgets;

/**
 * Registry of the guide's widget callbacks; the guide only holds a reference to it.
 */
public final class CallbackRegistry {
}
