/*
 * One class serves two Rx roles: as a Consumer it logs a heartbeat failure to EventHub, and as a
 * Function it passes a recordings list to RecordingManager.fetchRecordingsInBatches.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Recording

class HeartbeatRecordingsHandler : io.reactivex.rxjava3.functions.Consumer<Throwable>, io.reactivex.rxjava3.functions.Function<List<Recording>, Any> {

		override fun accept(error: Throwable) {
			EventHub.getInstance().error("RetaSessionManager", "Failed to call heartbeat" + error)
		}

		override fun apply(recordings: List<Recording>): Any {
			return RecordingManager.fetchRecordingsInBatches(recordings)
		}

		/**
		 * Two instances are exposed so each role can be passed under its own name; neither holds
		 * state.
		 */
		companion object {
			val errorHandler = HeartbeatRecordingsHandler()
			val recordingsMapper = HeartbeatRecordingsHandler()
		}
	}
