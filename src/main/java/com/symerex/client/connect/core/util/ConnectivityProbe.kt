package com.symerex.client.connect.core.util

import app.http.FilteredDns
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

object ConnectivityProbe {

    /** The address that the probes request; a run or test on a closed network points it at its own host. */
    @JvmField
    var probeUrl = "https://google.com/"

    /**
     * Checks for internet connectivity by attempting a simple network request.
     *
     * @throws Exception if the request fails or times out.
     */
    @Throws(Exception::class)
    fun probeConnectivity() {
        // A fresh client is built on each call, so the DNS and timeout chosen here never leak into
        // other clients.
        val builder = OkHttpClient.Builder()
        // The comparison with false matters when allowIpv6 is nullable: a null value keeps the
        // default resolver, and only an explicit false filters to IPv4.
        if (FilteredDns.allowIpv6 == false) {
            builder.dns(Ipv4Dns)
        }
        builder.connectTimeout(1, TimeUnit.SECONDS)
        val client = builder.build()
        val request = Request.Builder()
            .method("GET", null)
            .url(probeUrl)
            .build()
        val call = client.newCall(request)
        // Any HTTP status counts as connectivity; only a failure to connect or a timeout throws
        // out of this method.
        val response = call.execute()
        // The body is never read, so closing the response right away releases the connection.
        response.close()
    }

    /**
     * A [Dns] that only returns IPv4 addresses.
     */
    object Ipv4Dns : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val allAddresses = try {
                InetAddress.getAllByName(hostname).toList()
            } catch (e: NullPointerException) {
                // Some systems throw an NPE from getAllByName; report it as an unknown host.
                throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                    // The original NPE is kept as the cause so the stack trace still shows where
                    // the lookup failed.
                    initCause(e)
                }
            }
            // A host with only IPv6 records gives an empty list here, which OkHttp then reports as
            // a failed connection.
            return allAddresses.filterIsInstance<Inet4Address>()
        }
    }
}
