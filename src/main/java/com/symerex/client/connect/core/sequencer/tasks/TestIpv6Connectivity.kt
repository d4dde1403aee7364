/*
 * Decides whether the app may use IPv6 by trying a connection that can reach only IPv6 addresses.
 * doWork builds an OkHttp client whose DNS keeps only Inet6Address results, with a one-second
 * connect timeout, and hands it to ConnectionTester on the IO dispatcher. Success clears the
 * recorded IPv6 error and sets FilteredDns.allowIpv6 true; an IOException records a reason and
 * sets it false. The outcome is then logged and passed to the event context.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SuspendingCoreTask
import app.connect.component.ConnectComponentImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.http.FilteredDns
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.ConnectException
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

private const val TAG = "TestIpv6Connectivity"

/**
 * Implementation of a task which will test if an IPv6 connection can be opened using only
 * the IPv6 addresses that DNS resolves, and records whether IPv6 is allowed.
 */
class TestIpv6Connectivity(context: Context) : SuspendingCoreTask(context) {

    /**
     * A route that does not answer within this connect timeout ends in the SocketTimeoutException
     * branch.
     */
    private val timeoutSeconds: Long = 1
    private val connectTester: ConnectionTester =
        ConnectionTester()

    override suspend fun doWork() {
        try {
            withContext(Dispatchers.IO) {
                val builder = OkHttpClient.Builder()
                builder.dns(Ipv6DnsResolver)
                builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                connectTester.testConnection(builder.build())
            }
            // Clears any reason recorded by an earlier failed run before IPv6 is enabled.
            EventHub.instance.eventContext.setIpv6Exception("")
            FilteredDns.allowIpv6 = true
        } catch (e: IOException) {
            EventHub.instance.warn(TAG, "IO Exception : $e")
            // An UnknownHostException arises when the resolver below leaves no address or wraps a
            // NullPointerException.
            when (e) {
                is UnknownHostException -> {
                    reportIpv6Error("No Ipv6 addresses returned", e)
                }
                is NoRouteToHostException -> {
                    reportIpv6Error("No route to host", e)
                }
                is ConnectException -> {
                    reportIpv6Error("Connection refused", e)
                }
                is PortUnreachableException -> {
                    reportIpv6Error("Port unreachable", e)
                }
                is SocketTimeoutException -> {
                    reportIpv6Error("Socket timeout", e)
                }
                else -> {
                    if (!(AppManager.appDependencies as ConnectComponentImpl).networkManager.isNetworkAvailable()) {
                        reportIpv6Error("Network not available", e)
                    } else {
                        // With a network present, the full exception text is stored instead of a
                        // short reason.
                        EventHub.instance.warn(TAG, "Unknown error - ${e.message}")
                        EventHub.instance.eventContext.setIpv6Exception("Unknown Error - $e")
                    }
                }
            }
            // Only IOException is caught; any other exception leaves doWork before allowIpv6 or
            // the log below is touched.
            FilteredDns.allowIpv6 = false
        }

        EventHub.instance.info(
            TAG,
            "Ipv6: " + if (FilteredDns.allowIpv6) "allowed" else "not allowed"
        )
        EventHub.instance.eventContext.supportsIpv6Address(FilteredDns.allowIpv6)
    }

    /**
     * Record an unsuccessful IPv6 connection attempt in our event context.
     * @param errorMsg the brief description of the error, not including the error message
     * @param exception the actual exception which broke the IPv6 connection
     */
    private fun reportIpv6Error(errorMsg: String, exception: IOException) {
        EventHub.instance.warn(TAG, "$errorMsg - ${exception.message}")
        EventHub.instance.eventContext.setIpv6Exception(errorMsg)
    }

    override fun isCompleted(): Boolean {
        // Returns true, so the task counts as done, when config disables IPv6 or no network is
        // available; config true with a network up gives false.
        return !(AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("use_ipv6_if_available") ||
                (!(AppManager.appDependencies as ConnectComponentImpl).networkManager.isNetworkAvailable())
    }

    /**
     * Only returns IPv6 DNS records.
     */
    private object Ipv6DnsResolver : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            try {
                val addresses = InetAddress.getAllByName(hostname).asList()
                EventHub.instance.info(TAG, "addresses returned by DNS: $addresses")
                // A host resolving to one IPv4 and one IPv6 address yields just the IPv6 one.
                return addresses.filterIsInstance<Inet6Address>()
            } catch (e: NullPointerException) {
                // Rethrown as UnknownHostException, so doWork handles it in its IOException
                // branch.
                throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                    initCause(
                        e
                    )
                }
            }
        }
    }
}
