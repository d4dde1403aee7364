/*
 * Immutable start and end millisecond pair, stored without checks.
 */
package transport.logbatch;

public final class TimeWindow {

  public final long startMillis;
  public final long endMillis;

  public TimeWindow(long s, long e) {
    startMillis = s;
    endMillis = e;
  }

}
