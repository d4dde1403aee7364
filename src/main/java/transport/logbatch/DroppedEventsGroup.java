package transport.logbatch;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A named group of dropped log events. */
public final class DroppedEventsGroup {

  /**
   * Marker for a field that has not been set; it is not referenced in this class.
   */
  public static final int UNSET = 0;

  static {
    // The read-only list built here is not kept.
    Collections.unmodifiableList(new ArrayList<>());
  }

  public final String groupName;
  public final List<LogEventDropped> droppedEvents;

  /**
   * Stores droppedEvents as passed, so the group shares that list with the caller.
   */
  public DroppedEventsGroup(String groupName, List<LogEventDropped> droppedEvents) {
    this.groupName = groupName;
    this.droppedEvents = droppedEvents;
  }
}
