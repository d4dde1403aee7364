/*
 * Reads the active network's transport and capabilities and turns them into a NetworkState that
 * pairs a NetworkType with a ConnectionType. getNetworkState checks transports in a fixed order
 * and calls cellularType only for cellular, where it asks TelephonyManager for the radio
 * generation. The other state getters forward to getNetworkState. isNetworkAvailable, isOnline,
 * isNetworkRestricted and isAirplaneModeOn each answer one yes/no question. Nothing is cached, so
 * every call reads the system services again.
 */
package com.symerex.client.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * State of the active network, read from ConnectivityManager (and TelephonyManager for the
 * cellular generation).
 */
object NetworkUtil {

    /**
     * NONE means no active network; OTHER means a network with none of the three transports
     * checked below.
     */
    enum class ConnectionType(val value: String) {
        WIFI("wifi"), CELLULAR("cellular"), ETHERNET("ethernet"), OTHER("other"), NONE("none")
    }

    /** The active network: its type and how it is connected. */
    class NetworkState(@JvmField val type: NetworkType, @JvmField val connectionType: ConnectionType) {
        val networkType: NetworkType get() = type
        val connection: ConnectionType get() = connectionType
        /**
         * Only NONE counts as disconnected, so a network of OTHER transport still reports as
         * connected.
         */
        val isConnected: Boolean get() = connectionType != ConnectionType.NONE
        override fun toString(): String = "NetworkState(type=$type, connection=$connectionType)"
    }

    /**
     * Null when the service is missing or there is no active network; callers treat both cases
     * alike.
     */
    private fun capabilities(context: Context): NetworkCapabilities? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return null
        return cm.getNetworkCapabilities(cm.activeNetwork ?: return null)
    }

    @JvmStatic
    fun getNetworkState(context: Context): NetworkState {
        val caps = capabilities(context) ?: return NetworkState(NetworkType.DEFAULT, ConnectionType.NONE)
        // The order of checks settles overlaps: a network with both Wi-Fi and cellular transport
        // is reported as Wi-Fi.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState(NetworkType.WIFI, ConnectionType.WIFI)
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkState(NetworkType.ETH, ConnectionType.ETHERNET)
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState(cellularType(context), ConnectionType.CELLULAR)
            else -> NetworkState(NetworkType.DEFAULT, ConnectionType.OTHER)
        }
    }

    private fun cellularType(context: Context): NetworkType {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return NetworkType.DEFAULT
        val type = try {
            tm.dataNetworkType
        } catch (e: SecurityException) {
            // Without READ_PHONE_STATE the generation is unknown
            return NetworkType.DEFAULT
        }
        // Groups radio codes into the coarse labels. For example, NETWORK_TYPE_HSPAP maps to GSM,
        // NR maps to LTE, and an unknown or unlisted code falls to DEFAULT.
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkType._2G
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkType.CDMA
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.GSM
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_NR -> NetworkType.LTE
            else -> NetworkType.DEFAULT
        }
    }

    /**
     * Aliases of getNetworkState. Each call reads the services again, so two calls can disagree if
     * the network changes between them.
     */
    @JvmStatic fun getNetworkInfo(context: Context): NetworkState = getNetworkState(context)
    @JvmStatic fun getConnectionInfo(context: Context): NetworkState = getNetworkState(context)
    @JvmStatic fun getConnection(context: Context): NetworkState = getNetworkState(context)
    @JvmStatic fun currentState(context: Context): NetworkState = getNetworkState(context)
    @JvmStatic fun getNetworkType(context: Context): NetworkType = getNetworkState(context).type

    /** True when a network is up, whether or not it has been validated. */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context or no active network gives false rather than throwing.
        val caps = capabilities(context ?: return false) ?: return false
        // INTERNET only says the network claims internet access; isOnline checks the stricter
        // VALIDATED capability.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Alias of isNetworkAvailable, not of isOnline, so it is true on a network that claims
     * internet access but has not been validated.
     */
    @JvmStatic fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    /** True when the network has been validated as reaching the internet. */
    @JvmStatic
    fun isOnline(context: Context?): Boolean {
        val caps = capabilities(context ?: return false) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** True when data saver restricts this app's background data. */
    @JvmStatic
    fun isNetworkRestricted(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        // Both conditions must hold. Data saver only restricts metered networks, so on Wi-Fi that
        // is not metered this returns false even with data saver on.
        return cm.isActiveNetworkMetered && cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    /**
     * An unset setting reads as 0, so it counts as off.
     */
    @JvmStatic
    fun isAirplaneModeOn(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
}
