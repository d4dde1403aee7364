/*
 * One stateless class that serves three roles: a mapper that takes the navigators from a
 * search-details response, a consumer that logs whether the internet is available, and a task
 * continuation. The companion holds one instance per role, and every instance behaves the same
 * way.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.SearchDetailsResponse

class NetworkSignals : io.reactivex.rxjava3.functions.Function<Any, Any>, io.reactivex.rxjava3.functions.Consumer<Any>, com.google.android.gms.tasks.Continuation<Any?, Any?> {

    override
    fun accept(profileChanged: Any) {
        // The cast throws ClassCastException if the emitted value is not a Boolean.
        val isNetworkAvailable = profileChanged as Boolean
        EventHub.getInstance().log("NetworkManager", "Internet available after network connection? " + isNetworkAvailable)
    }

    override
    fun apply(t: Any): Any {
        return (t as SearchDetailsResponse).navigators
    }

    override
    fun then(task: com.google.android.gms.tasks.Task<Any?>): Any? {
        // The task is never read, so the same 403 comes back whatever the task's outcome.
        return 403
    }

    companion object {
        @JvmField
        val NAVIGATORS_MAPPER = NetworkSignals()

        @JvmField
        val CONNECTIVITY_LOGGER = NetworkSignals()

        @JvmField
        val FORBIDDEN_CONTINUATION = NetworkSignals()
    }
}
