package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.log.EventHub

/**
 * Guide callback picked by [kind]: kind 2 logs a failed guide load; kind 8 stands for [owner], the
 * guide screen, as the listener of the loaded program changes.
 */
class ActionDispatcher(@JvmField val owner: Any?, val kind: Int) :
    io.reactivex.rxjava3.functions.Consumer<Throwable>, EpgViewModel.ViewModelListener {

    constructor(kind: Int) : this(null, kind)

    override fun accept(error: Throwable) {
        EventHub.getInstance().error(EpgLoader.TAG, "EPG load failed: {}", error)
    }
}
