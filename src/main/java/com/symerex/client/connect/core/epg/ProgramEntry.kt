/*
 * Wraps a `LiteProgramData` for an EPG row and derives its duration and TBA status from it. The
 * second constructor builds a TBA placeholder covering a given time span on a channel.
 */
package com.symerex.client.connect.core.epg

import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.liteEpg.LiteProgramData

class ProgramEntry {

    lateinit var program: LiteProgramData

    /**
     * For example, a start of 1000 and an end of 2800 give a duration of 1800, in the same units
     * as the two times.
     */
    val duration: Long get() { return program.endTime - program.startTime }

    val isTba: Boolean get() { return program.id.contains("_tba_") }

    /**
     * A TBA placeholder has no details to show, so a tap on it only acts while it is on air.
     */
    fun isLiveOnly(): Boolean = isTba

    /**
     * The delegated empty program only satisfies the primary constructor and is replaced at the
     * end. The id comes from `EpgUtils.createTbaId`, and `isTba` recognises the placeholder only
     * if that id contains "_tba_".
     */
    constructor(startTime: Long, name: String, duration: Long, channelId: String) : this(LiteProgramData()) {
        val tbaData = LiteProgramData()
        tbaData.id = EpgUtils.createTbaId(startTime, duration, channelId)
        tbaData.name = name
        tbaData.seriesName = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.tba_program_title_text)
        tbaData.channelId = channelId
        tbaData.startTime = startTime
        tbaData.endTime = startTime + duration
        program = tbaData
    }

    constructor(program: LiteProgramData) {
        this.program = program
    }

}
