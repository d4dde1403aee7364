/*
 * A no-argument callback whose action depends on kind. Kind 0 builds a recording-event payload
 * from the target. Any other kind marks the target recording session inactive and returns null.
 */
package app.events3;

import kotlin.jvm.functions.Function0;
import app.screens.dispatch.RecordingSession;

import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.media.RecordingEvent;

public final class EventInvoker implements Function0 {

  public final int kind;

  public final Object target;


  public EventInvoker(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }


  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return RecordingEvent.createRetaPayload((RetaEventEnum) target);

      default: {
        ((RecordingSession)target).active = false;

        return null;
      }
    }
  }
}
