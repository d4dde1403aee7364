package com.symerex.client.connect.core

import android.app.Activity
import android.content.Context
import io.reactivex.rxjava3.functions.Consumer

/** Callback on a context; kind picks the use. */
class ContextCallback(val context: Context, val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            // Main playback is playing for the first time: the activity reports it is fully drawn.
            7 -> (context as? Activity)?.reportFullyDrawn()
            else -> throw IllegalStateException("ContextCallback $kind")
        }
    }
}
