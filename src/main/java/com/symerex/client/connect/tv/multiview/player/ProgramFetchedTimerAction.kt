package com.symerex.client.connect.tv.multiview.player

import com.symerex.client.connect.core.epg.EpgChannel

/**
 * Runs when the airing program ends: the tile's metadata is reloaded and the next program fetched.
 */
class ProgramFetchedTimerAction(private val controller: MultiViewPlaybackController, private val channel: EpgChannel) : Runnable {
	override fun run() {
		controller.logMessage("Program ended on " + channel.name)
		controller.viewModel?.loadProgramMetadata()
		controller.fetchProgram(channel)
	}
}
