package tracetrim;

import trace.trim.StackTraceTrimmer;

/**
 * Last resort of a composite trimmer: a trace longer than 1024 elements keeps its first and last
 * 512 elements and loses the middle.
 */
public final class FallbackTrimmer implements StackTraceTrimmer {

  @Override
  public StackTraceElement[] trim(StackTraceElement[] trace) {
    if (trace.length <= 1024) {
      return trace;
    }
    int back = 1024 / 2;
    int front = 1024 - back;
    StackTraceElement[] trimmed = new StackTraceElement[1024];
    System.arraycopy(trace, 0, trimmed, 0, front);
    System.arraycopy(trace, trace.length - back, trimmed, front, back);
    return trimmed;
  }
}
