/*
 * A Kotlin no-argument function whose invoke returns one of three event payloads, chosen by kind:
 * 0 gives the emergency alert payload, 1 the content filter set payload, and every other value,
 * negatives included, the VidSelectedEvent payload.
 */
package app.events;

import kotlin.jvm.functions.Function0;

import com.symerex.client.connect.core.log.event.alert.EmergencyAlertEvent;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.log.event.browse.VidSelectedEvent;

public final class EventSupplier implements Function0 {
	public final int kind;

	public EventSupplier(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
		case 0:
			return EmergencyAlertEvent.createRetaPayload();
		case 1:
			return ContentFilterSetEvent.createRetaPayload();
		default:
			return VidSelectedEvent.createRetaPayload();
		}
	}
}
