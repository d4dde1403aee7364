package transport.logbatch;

/** Holds a {@link TimeWindow}. */
public final class LogSource {

  /**
   * Set once by the constructor; may be null, since no check is made.
   */
  public final TimeWindow window;

  public LogSource(
      TimeWindow window) {
    this.window = window;
  }

}
