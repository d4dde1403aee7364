/*
 * Rx Consumer that stores each emitted list of ContentData as the target helper's episodes,
 * replacing the previous list.
 */
package com.symerex.client.connect.core.recording

class RecordingsListAssigner(val target: SeriesRecordingHelper) : io.reactivex.rxjava3.functions.Consumer<List<com.symerex.client.connect.core.datasources.ContentData>> {

		override fun accept(t: List<com.symerex.client.connect.core.datasources.ContentData>) {
			target.episodes = t
		}
	}
