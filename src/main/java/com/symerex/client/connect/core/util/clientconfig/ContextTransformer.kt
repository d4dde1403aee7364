package com.symerex.client.connect.core.util.clientconfig

import android.content.Context
import app.clientconfig.ContextLoader
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer

/**
 * Kind 1: when loading the remote client config fails, the config last saved in [context]'s
 * preferences is used instead; without a saved one the error goes on.
 */
class ContextTransformer(private val context: Context, private val kind: Int) : SingleTransformer<Any, Any> {

    override fun apply(upstream: Single<Any>): SingleSource<Any> = when (kind) {
        1 -> upstream.onErrorResumeNext { error ->
            val saved = ContextLoader.loadSavedConfig(context)
            if (saved != null) {
                EventHub.getInstance().error(ContextLoader.TAG, "Remote Client Config failed, using last saved config: {}", error.toString())
                Single.just<Any>(saved)
            } else {
                Single.error(error)
            }
        }
        else -> throw UnsupportedOperationException("ContextTransformer kind $kind")
    }
}
