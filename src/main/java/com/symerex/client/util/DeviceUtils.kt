package com.symerex.client.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log

/**
 * Device identity (id, serial number, user agent) and error text helpers.
 */
object DeviceUtils {
    private const val TAG = "DeviceUtils"

    /** The device id sent to the back end: the Android id of this app signing key and user. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic fun getUniqueId(context: Context): String = getDeviceId(context)

    /** The hardware serial number, or Build.UNKNOWN where the app may not read it. */
    @SuppressLint("HardwareIds", "MissingPermission")
    @JvmStatic
    fun getDeviceHsn(context: Context): String = try {
        Build.getSerial()
    } catch (e: SecurityException) {
        Build.UNKNOWN
    }

    @JvmStatic
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** "package/version (Android release; manufacturer model)". */
    @JvmStatic
    fun getUserAgent(context: Context): String =
        "${context.packageName}/${getAppVersion(context)} (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"

    @JvmStatic
    fun isFireTv(): Boolean = "Amazon".equals(Build.MANUFACTURER, ignoreCase = true) && Build.MODEL.startsWith("AFT")

    /** Class and message of the error, e.g. "IOException: timeout". */
    @JvmStatic
    fun getErrorDetails(t: Throwable?): String = if (t == null) "null" else "${t.javaClass.simpleName}: ${t.message}"

    @JvmStatic fun describeError(t: Throwable?): String = getErrorDetails(t)
    @JvmStatic fun getStackTraceString(t: Throwable?): String = Log.getStackTraceString(t)
    @JvmStatic fun getStackTrace(t: Throwable?): String = Log.getStackTraceString(t)
    @JvmStatic fun stackTraceOf(t: Throwable?): String = Log.getStackTraceString(t)
    @JvmStatic fun throwableToString(t: Throwable?): String = Log.getStackTraceString(t)

    @JvmStatic
    fun reportError(t: Throwable) {
        Log.e(TAG, getErrorDetails(t), t)
    }
}
