package com.symerex.client.connect.core.datasources

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.AppMeasurement
import com.symerex.client.connect.core.log.EventHub

/**
 * One class serves three roles, picked by which interface the caller uses: error consumer, list
 * pass-through, and analytics component factory.
 */
class DataSourceSingletons : io.reactivex.rxjava3.functions.Function<Any, Any>, io.reactivex.rxjava3.functions.Consumer<Any>, com.google.firebase.components.ComponentFactory<Any> {

    /**
     * Assumes the value is a Throwable; anything else fails the cast. The error is logged and not
     * rethrown.
     */
    override fun accept(o: Any) {
        val e1 = o as Throwable
        EventHub.getInstance()
            .error("ManageRecordings", "Error occured while fetching movie recording: " + e1)
    }

    /**
     * Only checks that the value is a List and returns that same list unchanged.
     */
    override fun apply(o: Any): Any {
        val list = o as List<*>
        return list
    }

    override fun create(container: com.google.firebase.components.ComponentContainer): Any? {
        val app = container.d(u8.c_2::class.java)
        val context = container.d(Context::class.java)
        val subscriber = container.d(v9.d_2::class.java)
        Preconditions.checkNotNull(app)
        Preconditions.checkNotNull(context)
        Preconditions.checkNotNull(subscriber)
        Preconditions.checkNotNull(context.applicationContext)
        // Double-checked locking on the class object, so only one wrapper instance is ever built,
        // even when several threads race.
        if (w8.c_2.c == null) {
            synchronized(w8.c_2::class.java) {
                if (w8.c_2.c == null) {
                    val bundle = Bundle(1)
                    app.a()
                    // Only the app named "[DEFAULT]" registers the subscriber and passes its
                    // data-collection flag. Other apps get an empty bundle.
                    if ("[DEFAULT]" == app.b) {
                        subscriber.a(w8.d_2.b, w8.e_2.a)
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.f())
                    }
                    w8.c_2.c = w8.c_2(AppMeasurement.zza(context, bundle))
                }
            }
        }
        return w8.c_2.c
    }

    companion object {
        @JvmField
        val ANALYTICS_REGISTRAR = DataSourceSingletons()

        @JvmField
        val LIST_FLATTENER = DataSourceSingletons()

        @JvmField
        val ERROR_REPORTER = DataSourceSingletons()
    }
}
