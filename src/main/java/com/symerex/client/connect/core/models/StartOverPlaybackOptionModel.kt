package com.symerex.client.connect.core.models

import com.symerex.client.rest.data.ProgramData
import rx.Single

/**
 * The start-over option of the program playing live: [id] names the program that can be replayed
 * from its start, and stays null when it cannot.
 */
class StartOverPlaybackOptionModel {

    enum class ReplayType {
        NONE, START_OVER
    }

    @JvmField
    var id: String? = null

    /** Works out, when subscribed, whether the program can be started over. */
    fun checkReplayAvailability(program: ProgramData): Single<ReplayType> = Single.fromCallable {
        if (program.is_startover_enabled && !program.id.isNullOrEmpty()) {
            id = program.id
            ReplayType.START_OVER
        } else {
            id = null
            ReplayType.NONE
        }
    }
}
