/*
 * A single class that plays three roles, chosen by which interface method is called. accept logs a
 * throwable as a movie-recording fetch error, apply casts its input to a List, and create builds
 * the shared Firebase analytics connector. The companion exposes three instances under different
 * names. They are all the same type, so any of them behaves identically in any role.
 */
package com.symerex.client.connect.core.datasources

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.AppMeasurement
import com.google.firebase.DataCollectionDefaultChange
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl
import com.symerex.client.connect.core.log.EventHub

class DataSourceSingletons : io.reactivex.rxjava3.functions.Function<Any, Any>, io.reactivex.rxjava3.functions.Consumer<Any>, com.google.firebase.components.ComponentFactory<Any> {

    override fun accept(o: Any) {
        // Passing anything other than a Throwable throws ClassCastException.
        val e1 = o as Throwable
        EventHub.getInstance()
            .error("ManageRecordings", "Error occured while fetching movie recording: " + e1)
    }

    override fun apply(o: Any): Any {
        // Returns the same object viewed as a List and throws ClassCastException for anything
        // else.
        return o as List<*>
    }

    override fun create(container: com.google.firebase.components.ComponentContainer): Any? {
        val app = container.get(com.google.firebase.FirebaseApp::class.java)
        val context = container.get(Context::class.java)
        val subscriber = container.get(com.google.firebase.events.Subscriber::class.java)
        Preconditions.checkNotNull(app)
        Preconditions.checkNotNull(context)
        Preconditions.checkNotNull(subscriber)
        Preconditions.checkNotNull(context.applicationContext)
        // Double-checked locking. The outer check skips the lock once the instance exists, and the
        // inner check ensures only one thread constructs it.
        if (AnalyticsConnectorImpl.singletonInstance == null) {
            synchronized(AnalyticsConnectorImpl::class.java) {
                if (AnalyticsConnectorImpl.singletonInstance == null) {
                    val bundle = Bundle(1)
                    app.name
                    // Only the default Firebase app subscribes to data-collection default changes
                    // and puts its current setting into the bundle. Other apps pass an empty
                    // bundle.
                    if ("[DEFAULT]" == app.name) {
                        subscriber.subscribe(DataCollectionDefaultChange::class.java, AnalyticsConnectorImpl.DIRECT_EXECUTOR, AnalyticsConnectorImpl.DATA_COLLECTION_HANDLER)
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled)
                    }
                    AnalyticsConnectorImpl.singletonInstance = AnalyticsConnectorImpl(AppMeasurement.zza(context, bundle))
                }
            }
        }
        // After the first call, every call returns this same instance whatever container is given.
        return AnalyticsConnectorImpl.singletonInstance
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
