/*
 * Rx Consumer of a Disposable that sets the target SeriesRecordingHelper's contentLoading flag to
 * false and ignores the Disposable itself.
 */
package com.symerex.client.connect.core.recording

class LoadingFlagResetter(val target: SeriesRecordingHelper) : io.reactivex.rxjava3.functions.Consumer<io.reactivex.rxjava3.disposables.Disposable> {

	override fun accept(t: io.reactivex.rxjava3.disposables.Disposable) {
		target.contentLoading = false
	}
}
