/*
 * Bundles a TimeWindow, a list of dropped-event groups, a LogSource and a request id. The
 * constructor stores the given list reference, so later changes the caller makes to that list show
 * through groups.
 */
package transport.logbatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Client info, dropped-event groups, source and request id held together. */
public final class LogRequestBatch {
  public static final int UNSET = 0;

  static {
    // The read-only list built here is not kept.
    Collections.unmodifiableList(new ArrayList<>());
  }

  public final TimeWindow clientInfo;
  public final List<DroppedEventsGroup> groups;
  public final LogSource source;
  public final String requestId;

  public LogRequestBatch(
      TimeWindow clientInfo,
      List<DroppedEventsGroup> groups,
      LogSource source,
      String requestId) {
    this.clientInfo = clientInfo;
    this.groups = groups;
    this.source = source;
    this.requestId = requestId;
  }

  /**
   * A mutable holder for the same four values; groups is a final list that callers append to,
   * while clientInfo and source start as null.
   */
  public static final class Builder {
    public TimeWindow clientInfo = null;
    public final ArrayList<DroppedEventsGroup> groups = new ArrayList<>();
    public LogSource source = null;
    public String requestId = "";
  }
}
