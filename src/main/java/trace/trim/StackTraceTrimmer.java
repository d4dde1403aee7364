package trace.trim;

/**
 * Interface for classes that reduce the length of {@link StackTraceElement} arrays.
 */
public interface StackTraceTrimmer {
    /**
     * Reduces the length of the passed stack trace. There is no contract about the length of the
     * returned array.
     */
    StackTraceElement[] trim(StackTraceElement[] stack);
}
