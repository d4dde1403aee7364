package com.symerex.client.connect.core.recording

class RecordingsListAssigner(val target: RecordingsGroup) : io.reactivex.rxjava3.functions.Consumer<List<RecordingItem>> {

		/**
		 * Replaces the target's episodes with the delivered list.
		 */
		override fun accept(t: List<RecordingItem>) {
			target.setEpisodes(t)
		}
	}
