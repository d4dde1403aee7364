/*
 * Bundles five jobs behind one Callable, chosen by kind, for use with sources such as
 * Observable.fromCallable in SourceSupplier. Kinds 0 and 1 read the next result from a recording
 * data source's cursor. Kind 2 checks network reachability, kind 3 returns a video view after
 * waitForSurface2, and any other kind runs findFirst on an ObjectBox query. The target is cast per
 * kind, so a mismatched target and kind throw ClassCastException.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ConnectivityProbe
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.util.ServerClock
import io.objectbox.query.Query
import java.io.IOException
import java.util.concurrent.Callable

class CallableJob(val target: Any, val kind: Int) : Callable<Any?> {

    override fun call():Any? {
        when (this.kind) {
            0 -> {
                val serviceHandle = target as BaseRecordingDataSource;

                val cursor = serviceHandle.recordingCursor
                // A missing cursor or a null next() both give an empty list, so kind 0 never
                // returns null.
                if(cursor != null) {
                    val list = cursor.next()
                    if(list != null)
                        return list;
                }
                return emptyList<Any>();
            }
            1 -> {
                val serviceHandle = target as BaseRecordingDataSource;
                // Unlike kind 0, a null cursor here throws NullPointerException through !!, and a
                // null result is returned as is.
                return serviceHandle.recordingCursor!!.next();
            }
            2 -> {
                val clock = ServerClock.getInstance()
                var reachable = true
                // Only probe the network when the clock is not in a valid state
                if (!clock.validity.isValid(clock.epoch)) {
                    var succeeded: Boolean
                    // Only IOException counts as unreachable; any other exception from the probe
                    // escapes call().
                    try {
                        ConnectivityProbe.probeConnectivity()
                        EventHub.getInstance().log("Internet Tester", "Successfully reached server google.com")
                        succeeded = true
                    } catch (e: IOException) {
                        EventHub.getInstance().log("Internet Tester", "IO Exception: " + e + " from server google.com")
                        succeeded = false
                    }
                    if (!succeeded) {
                        reachable = false
                    }
                }
                return reachable
            }
            3 -> {
                val serviceHandle = target as VideoView;
                serviceHandle.waitForSurface2();
                return serviceHandle
            }
            else -> {
                val serviceHandle = target as Query<*>;
                // Fails as soon as any eager relation is configured
                return serviceHandle.findFirst();
            }
        }
    }

}
