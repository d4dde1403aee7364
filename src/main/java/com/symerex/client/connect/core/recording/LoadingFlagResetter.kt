package com.symerex.client.connect.core.recording

class LoadingFlagResetter(val target: RecordingsGroup) : ni.f_2<mi.b_2> {

	/**
	 * Clears the loading flag on target whatever value arrives.
	 */
	override fun accept(t: mi.b_2) {
		target.contentLoading = false
	}
}
