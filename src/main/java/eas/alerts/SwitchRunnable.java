package eas.alerts;

import functions.AdTask;

import alert.EasAlertService;

import com.symerex.client.connect.core.log.EventHub;

import app.captions.MediaUrlBuilder;

/** Action whose work is picked by {@link #type}: a log line, stopping the alert service, or nothing. */
public final class SwitchRunnable implements AdTask {
	public final int type;

	/**
	 * k picks the action run in run(); values above 3 stop the alert service.
	 */
	public SwitchRunnable(int k) {
		type = k;
	}

	@Override
	public final void run() {
		switch(type) {
			case 0:
				EventHub.getInstance().debug("EASAlertListener", "unsubscribing from alerts");
				break;
			case 1:
				MediaUrlBuilder.logDebug("Finished loading Dynamic Media URL Templates");
				break;
			case 2:
				// Type 2 does nothing.
				break;
			case 3:
				EventHub.getInstance().debug("VerifyEchoIpTask", "Received IP address:");
				break;
			default:
				// Every value not listed above, including negatives, reaches this case.
				EasAlertService.running = false;
				break;
		}
	}
}
