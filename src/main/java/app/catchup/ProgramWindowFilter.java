/*
 * Predicate that keeps catchup content whose program start falls inside a time window and whose
 * suspension_time is zero or not before a given moment.
 */
package app.catchup;

import io.reactivex.rxjava3.functions.Predicate;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;

public final class ProgramWindowFilter implements Predicate {
  public final long windowStart;
  public final long windowEnd;
  public final long now;

  public ProgramWindowFilter(long windowStart, long windowEnd, long now) {
    this.windowStart = windowStart;
    this.windowEnd = windowEnd;
    this.now = now;
  }

  @Override
  public final boolean test(Object item) {
    ProgramData data = ((ContentData) item).programData;
    long programDuration = 0;
    long startTime = 0;
    long currentTime = 0;
    long programEndTime = 0;

    programDuration = data.suspension_time;
    startTime = data.start_time;
    programEndTime = startTime;

    currentTime = this.windowStart;

    // The window is half-open: with windowStart 100 and windowEnd 200, starts from 100 to 199 pass
    // but 200 does not.
    if (currentTime <= programEndTime && programEndTime < this.windowEnd) {
      // A suspension_time of 0 always passes; otherwise it must be at or after now, so with now
      // 1000 a value of 999 is dropped.
      if (programDuration == 0 || programDuration >= this.now) {
        return true;
      } else {
        return false;
      }
    }

    return false;
  }
}
