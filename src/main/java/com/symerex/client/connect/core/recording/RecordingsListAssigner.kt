package com.symerex.client.connect.core.recording

class RecordingsListAssigner(val target: RecordingsGroup) : ni.f_2<List<RecordingItem>> {

		/**
		 * Replaces the target's episodes with the delivered list.
		 */
		override fun accept(t: List<RecordingItem>) {
			target.setEpisodes(t)
		}
	}
