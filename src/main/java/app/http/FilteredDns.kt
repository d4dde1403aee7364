/*
 * Resolves host names with the system resolver and, unless the shared allowIpv6 flag is set,
 * returns only IPv4 addresses. A NullPointerException thrown by the resolver is converted into an
 * UnknownHostException that keeps the original as its cause.
 */
package app.http

import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import okhttp3.Dns
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

internal class FilteredDns(getOptionalHostNamesToOverride: () -> Set<String>) : Dns {

    private val optionalHostNames = getOptionalHostNamesToOverride

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        optionalHostNames().contains(hostname)
        FeatureOverrides.getStringPref(R.string.pref_host_name_dns_override)
        FeatureOverrides.getStringPref(R.string.pref_host_name_subdomain_append)

        return try {
            InetAddress.getAllByName(hostname).asList()
        } catch (x: NullPointerException) {
            // some systems throw a NullPointerException instead of failing the lookup
            val e = UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            e.initCause(x)
            throw e
        }.let { list ->
            val filtered = mutableListOf<InetAddress>()
            for (address in list) {
                // For example, with allowIpv6 false, a lookup giving one IPv4 and one IPv6 address
                // returns only the IPv4 one. If every address is IPv6, an empty list is returned
                // instead of an exception.
                if (allowIpv6 || address is Inet4Address) {
                    filtered.add(address)
                }
            }
            filtered
        }
    }

    companion object {
        /**
         * The flag lives in the companion, so it is shared by all instances and read on every
         * lookup. Changing it affects later lookups.
         */
        var allowIpv6 = false
    }
}
