package trace.trim;

import tracetrim.FallbackTrimmer;

/**
 * A {@link StackTraceTrimmer} that runs its child {@link StackTraceTrimmer}s in turn on the
 * original trace until a result has at most 1024 elements or no child is left. A result that is
 * still longer is passed to the fallback trimmer.
 */
public final class CompositeTraceTrimmer implements StackTraceTrimmer {
  public final StackTraceTrimmer[] trimmers;
  public final FallbackTrimmer fallbackTrimmer;

  public CompositeTraceTrimmer(StackTraceTrimmer... trimmers) {
    this.trimmers = trimmers;
    this.fallbackTrimmer = new FallbackTrimmer();
  }

  @Override
  public StackTraceElement[] trim(StackTraceElement[] trace) {
    // Fast-path for traces no longer than the max.
    if (trace.length <= 1024) {
      return trace;
    }

    StackTraceElement[] trimmed = trace;
    for (StackTraceTrimmer trimmer : trimmers) {
      // Checked before each call, so the last trimmer's result is only checked after the loop.
      if (trimmed.length <= 1024) {
        return trimmed;
      }
      // Each trimmer gets the original trace, not the previous result; only the latest result is
      // kept.
      trimmed = trimmer.trim(trace);
    }
    // Still too long after all trimmers: let the fallback trimmer shorten it.
    if (trimmed.length > 1024) {
      trimmed = fallbackTrimmer.trim(trimmed);
    }
    return trimmed;
  }
}
