/*
 * Holds the mutable sections (app, common, session, device, location, user, custom data) plus a
 * schema version, filters and a screen instance id. Setters fill these from arguments, the Android
 * system, AppManager and shared preferences. Many string setters store "NA" when a value fails
 * StringUtils.isNotEmpty. The advertising id is looked up on the io scheduler and written on the
 * main thread, so DeviceAdId is not yet set when setDeviceInfo returns. A few setters write into
 * EventHub state instead of this object.
 */
package com.symerex.client.connect.core.log.event.context

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.CommonEventInfo
import com.symerex.client.connect.core.log.event.context.SessionInfo
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import display.ResolutionHelper
import io.reactivex.rxjava3.core.Observable
import kotlin.math.pow
import app.localization.LanguageSupport
import platform.AppConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class EventContext {
    @JvmField
    var appInfo: AppInfo = AppInfo()
    @JvmField
    var commonInfo: CommonEventInfo = CommonEventInfo()
    @JvmField
    var sessionInfo: SessionInfo = SessionInfo()
    @JvmField
    var deviceInfo: DeviceInfo = DeviceInfo()
    @JvmField
    var locationInfo: LocationInfo = LocationInfo()
    @JvmField
    var userInfo: UserInfo = UserInfo()
    @JvmField
    var customData: CustomData = CustomData()
    @JvmField
    var schemaVersion: String = "3.0"

    @JvmField
    var filters: String = ""

    @JvmField
    var screenInstanceId: String = ""

    /**
     * Carrier and language come from the arguments, while the version and source (the package
     * name) come from AppManager.
     */
    fun setAppInfo(carrier: String, platform: String, language: String) {
        appInfo.run {
            AppCarrier = carrier
            AppLanguage = language
            AppVersion = AppManager.appInfo.getVersionName()
            source = AppManager.appContext.packageName
        }
    }

    fun setInHome(inHome: String) {
        commonInfo.setInHome(inHome)
    }

    fun setSessionDuration(startTime: Long?) {
        // The start time must be non-null, because !! throws NullPointerException on null. It is
        // stored as its decimal string.
        sessionInfo.setSessionStartTimeStamp(startTime!!.toString())
    }

    /**
     * The session id goes into commonInfo, not sessionInfo.
     */
    fun setSessionInfo(sessionId: String) {
        commonInfo.setSessionId(sessionId)
    }

    /**
     * The diagonal is found from the pixel counts divided by the per-axis dpi. For example,
     * 1920x1080 at 96 dpi on both axes gives 20 by 11.25 inches, so sqrt(400 + 126.5625) ≈ 22.95.
     */
    private fun screenSizeInInches(context: Context): Double {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        val yInches = metrics.heightPixels.toDouble() / metrics.ydpi
        val xInches = metrics.widthPixels.toDouble() / metrics.xdpi

        // Diagonal screen size in inches
        return Math.sqrt((xInches.pow(2.0) + yInches.pow(2.0)))
    }

    fun setDeviceInfo(context: Context, deviceType: String) {
        // The size and network type are computed before the fields are filled. The advertising id
        // lookup is started last and finishes later.
        val screenSize = screenSizeInInches(context)
        updateDeviceNetworkType(context)
        deviceInfo.run {
            DeviceType = deviceType
            DeviceScreenSize = screenSize.toString()
            DeviceMfg = Build.MANUFACTURER
            DeviceTimeZone = "GMT" + TimeUtils.getUtcOffset()
            DeviceLanguage = LanguageSupport.getDeviceLanguages()
            DeviceOS = "Android"
            // DID and DEVICE_ID use the same helper but with the passed context and the
            // application context respectively.
            DID = DeviceUtils.getDeviceId(context)
            DEVICE_ID = DeviceUtils.getDeviceId(AppManager.appContext)
        }
        deviceInfo.DEVICE_MODEL = Build.MODEL
        deviceInfo.RESOLUTION = ResolutionHelper.getValue(AppManager.appContext)
        deviceInfo.DENSITY = ResolutionHelper.getDpiString(AppManager.appContext)
        setAdvertisingId(context, deviceInfo)
        // The managed-device flag is evaluated once at this call.
        deviceInfo.IS_MANAGED_DEVICE = isManagedDevice
    }

    /**
     * The blocking Play Services call runs on an io thread, and its result or error is handled on
     * the main thread. The Disposable is dropped, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private fun getAdvertisingIdFromGooglePlayService(context: Context, deviceInfo: DeviceInfo) {
        // Get Google Advertising Id on a background scheduler
        Observable.fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { advertisingIdInfo -> setGooglePlayAdvertisingId(deviceInfo, advertisingIdInfo) },
                { throwable -> onGooglePlayAdvertisingIdError(throwable, deviceInfo) }
            )
    }

    /**
     * Only the limit-tracking flag is read off the main thread. The id itself is read later in
     * setFireTvAdvertisingId on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun getAdvertisingIdFromFireTV(context: Context, deviceInfo: DeviceInfo) {
        // Get Fire Advertising Id on a background scheduler
        Observable.fromCallable { isFireTvAdTrackingLimited(context) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isLimited -> setFireTvAdvertisingId(context, deviceInfo, isLimited) },
                { throwable -> onFireTvAdvertisingIdError(throwable, deviceInfo) }
            )
    }

    /**
     * Fire TV uses the system settings, and every other device type, including Android TV, uses
     * Play Services.
     */
    private fun setAdvertisingId(context: Context, deviceInfo: DeviceInfo) {
        if (AppManager.getDeviceType() === DeviceType.FIRE_TV) {
            getAdvertisingIdFromFireTV(context, deviceInfo)
        } else {
            getAdvertisingIdFromGooglePlayService(context, deviceInfo)
        }
    }

    private fun setGooglePlayAdvertisingId(deviceInfo: DeviceInfo, advertisingIdInfo: AdvertisingIdClient.Info) {
        // When limited tracking is on, "0" is stored instead of the real id.
        deviceInfo.DeviceAdId = if (advertisingIdInfo.isLimitAdTrackingEnabled) "0" else advertisingIdInfo.id
    }

    fun onGooglePlayAdvertisingIdError(throwable: Throwable, deviceInfo: DeviceInfo) {
        onAdvertisingIdException(throwable, deviceInfo)
    }

    fun onFireTvAdvertisingIdError(throwable: Throwable, deviceInfo: DeviceInfo) {
        onAdvertisingIdException(throwable, deviceInfo)
    }

    /**
     * Any failure is logged and stores "0", the same value as limited tracking, so the two cases
     * look the same in events.
     */
    private fun onAdvertisingIdException(throwable: Throwable, deviceInfo: DeviceInfo) {
        val error = "Failed to get Advertising Id with exception:$throwable"
        EventHub.getInstance().error(TAG, error)
        deviceInfo.DeviceAdId = "0"
    }

    /**
     * For example, a Fire TV on release 9 gets "Amazon Fire TV" and "aft9", and an Android TV gets
     * "Android TV" and "a9". Any other device type leaves commonInfo unchanged.
     */
    fun setDevicePlatformAndVersion() {
        val deviceType: DeviceType = AppManager.getDeviceType()
        if (deviceType === DeviceType.FIRE_TV) {
            commonInfo.setDevicePlatform("Amazon Fire TV")
            commonInfo.setPlatformVersion("aft" + Build.VERSION.RELEASE)
        } else if (deviceType === DeviceType.ANDROID_TV) {
            commonInfo.setDevicePlatform("Android TV")
            commonInfo.setPlatformVersion("a" + Build.VERSION.RELEASE)
        } else if (deviceType === DeviceType.MOBILE || deviceType === DeviceType.TABLET) {
            commonInfo.setDevicePlatform("Android")
            commonInfo.setPlatformVersion("a" + Build.VERSION.RELEASE)
        }
    }

    fun updateDeviceNetworkType(context: Context) {
        // This is also called from setDeviceInfo, and calling it again refreshes the label after a
        // network change.
        deviceInfo.DeviceNetworkType = NetworkUtil.getNetworkState(context).networkType.label()
    }

    fun setFilters(filters: String) {
        this.filters = filters
    }

    fun setScreenInstanceId(screenInstanceId: String) {
        this.screenInstanceId = screenInstanceId
    }

    fun setIpAddress(ipAddress: String) {
        commonInfo.setIpAddress(ipAddress)
    }

    fun setLocationInfo(validLocation: String) {
        locationInfo.ValidLocation = validLocation
    }

    /**
     * The value is "1" only when both the config flag and the operator check pass. It is
     * recomputed on every read.
     */
    val isManagedDevice: String
        get() = if (AppConfig.settings.managedDevicesEnabled && ClientUtils.isManagedOperator()) "1" else "0"

    /**
     * This writes to EventHub's current content, not to this context.
     */
    fun setIsScheduledRecordingStatus(isScheduledRecording: Boolean) {
        val value = if (isScheduledRecording) "yes" else "no"
        EventHub.getInstance().currentContent.IsScheduledRecording = value
    }

    fun setAllowViewDataShare(allowViewDataShare: Boolean) {
        val value = if (allowViewDataShare) "yes" else "no"
        customData.AllowViewDataShare = value
    }

    fun setExternalId(externalId: String?) {
        // A value that fails StringUtils.isNotEmpty becomes "NA".
        customData.ExternalUserId = if (StringUtils.isNotEmpty(externalId)) externalId!! else "NA"
    }

    fun setLimitAdTracking(limitAdTracking: Boolean) {
        val value = if (limitAdTracking) "yes" else "no"
        customData.LimitAdTracking = value
    }

    private fun isFireTvAdTrackingLimited(context: Context): Boolean {
        val contentResolver = context.contentResolver
        // getInt without a default throws SettingNotFoundException when the setting is absent.
        // That exception reaches the Observable's error handler, which stores "0". Any non-zero
        // value counts as limited.
        val isLimited = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0
        return isLimited
    }

    /**
     * A non-empty zip code is stored, and the zip context is set to "true" unless the value is the
     * literal "NA". Passing "NA" stores it and leaves the context unchanged. An empty value stores
     * "NA" and sets the context to "false".
     */
    fun updateZipCode(zipCode: String?) {
        if (StringUtils.isNotEmpty(zipCode)) {
            userInfo.Zipcode = zipCode!!
            if (zipCode != "NA") {
                EventHub.getInstance().retaContext.setZipCodeContext("true")
            }
        } else {
            userInfo.Zipcode = "NA"
            EventHub.getInstance().retaContext.setZipCodeContext("false")
        }
    }

    fun updateMobiAccountID(mobiAccountID: String?) {
        userInfo.UserAccountID = if (StringUtils.isNotEmpty(mobiAccountID)) mobiAccountID!! else "NA"
    }

    fun setIpv6Exception(ipV6Exception: String?) {
        userInfo.Ipv6Exception = if (StringUtils.isNotEmpty(ipV6Exception)) ipV6Exception!! else "NA"
    }

    /**
     * Null is stored as given.
     */
    fun supportsIpv6Address(supportsIPV6: Boolean?) {
        userInfo.SupportsIpv6 = supportsIPV6
    }

    /**
     * The four preference reads use their own defaults, and any empty result is replaced with
     * "NA". UserAccountID is also written by updateMobiAccountID, so whichever of the two runs
     * last wins.
     */
    fun setProfileInfo() {
        val userName = AppPreferences.getInstance().prefs.getString("current_logged_in_user_name", "NA")
        val profileId: String? = AppPreferences.getInstance().prefs.getString("pref_current_profile_id", "anonymous")
        val profileName = AppPreferences.getInstance().prefs.getString("pref_current_profile_name", "anonymous")
        val accountId = AppPreferences.getInstance().prefs.getString("pref_current_account_id", "NA")
        userInfo.UserID = if (StringUtils.isNotEmpty(userName)) userName!! else "NA"
        userInfo.ProfileID = if (StringUtils.isNotEmpty(profileId)) profileId!! else "NA"
        userInfo.ProfileName = if (StringUtils.isNotEmpty(profileName)) profileName!! else "NA"
        userInfo.UserAccountID = if (StringUtils.isNotEmpty(accountId)) accountId!! else "NA"
    }

    companion object {
        const val TAG = "EventContext"

        /**
         * The id is read on the calling thread, which is the main thread when this is reached
         * through the subscription. Limited tracking stores "0".
         */
        @JvmStatic
        fun setFireTvAdvertisingId(context: Context, deviceInfo: DeviceInfo, isLimitedAdTracking: Boolean) {
            val contentResolver = context.contentResolver
            deviceInfo.DeviceAdId = if (isLimitedAdTracking) "0" else Settings.Secure.getString(contentResolver, "advertising_id")
        }
    }
}
