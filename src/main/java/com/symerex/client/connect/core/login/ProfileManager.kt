/*
 * Keeps the signed-in account's profile list and active profile in one snapshot that is swapped
 * atomically, loads and changes that data through the REST API, and derives region, UX mode,
 * in-home, out-of-home and account state from the active profile's extended properties. The load,
 * add, update, remove, switch and settings operations are returned as deferred Rx sources that
 * subscribe on one single-thread scheduler, so they run one after another in subscription order.
 * init must be called before any of them, because they dereference the API and the login
 * controller. After a load or a switch, the new snapshot is published to subscribers, and the
 * analytics context, crash-report keys and preferences are refreshed. The out-of-home check may
 * then show a blocking alert or, on TV, exit. Logout and clearLoadedProfiles reset the snapshot
 * and publish an empty Optional.
 */
package com.symerex.client.connect.core.login

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64

import androidx.lifecycle.LifecycleObserver


import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.profile.LocalProfiles
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ErrorLogAndJson
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.rx.DwellListener
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.AddProfilePostData
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.ProfileListResponse
import com.symerex.client.rest.settings.ProfileSetting
import com.symerex.client.rest.settings.ProfileSettings
import com.google.android.gms.common.util.concurrent.NamedThreadFactory
import com.symerex.client.util.StringUtils
import com.symerex.client.util.blockingAwait
import com.symerex.client.util.blockingGet
import com.symerex.platform.core.rest.ProfileSettingsServiceV51Api

import app.dialog.BaseAlertDialog
import app.dialog.DismissActionHandler
import app.dialog.OohBlockingAlert
import app.dialog.SimpleAlertDialog

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import io.reactivex.rxjava3.internal.operators.completable.CompletableDefer
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher
import io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleDefer
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler
import io.reactivex.rxjava3.subjects.PublishSubject

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

import app.connect.component.ConnectComponentImpl

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.SingleSource

import app.flags.FeatureOverrides

import org.json.JSONObject

/**
 * Takes the client config, which is read only for "default_regions", and the preferences object
 * that stores the current profile id, name, account and last known UX mode.
 */
open class ProfileManager(
    private val mClientConfig: ClientConfig,
    private val mSharedPrefsManager: AppPreferences
) : LifecycleObserver {

    /**
     * Emits Optional.Some after each load or successful switch, and Optional.None on logout or
     * clearLoadedProfiles. Being a PublishSubject, it gives late subscribers only the changes that
     * happen after they subscribe.
     */
    private val changedProfilePublisher = PublishSubject.create<Optional<Profile>>()

    /**
     * In-home state. It starts as true, is set by notifyIsUserInHome and publishInHomeStateChange,
     * and is exposed through getInHomeStatusChangedPublisher.
     */
    private val inHomeChangeObservableValue = DwellListener(true)

    /**
     * Whether the user has picked a profile. It starts as false, is set through setProfileSelected
     * and is read by isProfileSelectionNeeded.
     */
    private var mProfileSelectionStatusObservableValue = DwellListener(false)

    /**
     * The whole snapshot is replaced with set or getAndSet and never edited in place once
     * published. Readers should take one get() and use it, since two calls may return different
     * snapshots.
     */
    internal val mProfilesInfo = AtomicReference(ProfilesInfo())

    /**
     * Guards init against a second call. InitAndFetchProfilesTask checks it before calling init.
     */
    private var isInitialized = false
    /**
     * These three stay null until init. Every network operation dereferences them with !!, so
     * calling one earlier throws a NullPointerException.
     */
    private var coreAPI: CoreAPI? = null
    private var profileSettingsApi: ProfileSettingsServiceV51Api? = null
    private var loginController: LoginController? = null

    /**
     * Created lazily by getOohAlertDialog and forgotten by checkUserOutOfHome once the user is no
     * longer blocked.
     */
    private var oohAlertDialog: OohBlockingAlert? = null

    /**
     * Every public Rx operation subscribes on this scheduler. A load that blocks for REST calls
     * therefore holds back later operations until it finishes.
     */
    private val serialOpScheduler: Scheduler

    /**
     * Gets the current user profile list as copies of the loaded profiles.
     */
    val loadedProfiles: List<Profile>
        get() {
            // Returns copies, so callers cannot change the stored snapshot. The result is an empty
            // list when nothing is loaded or the response has no profiles.
            val profiles = mProfilesInfo.get().profileListResponse?.profiles
            if (StringUtils.isEmptyList(profiles)) {
                return Collections.emptyList()
            }
            val loadedProfiles: MutableList<Profile> = ArrayList(profiles!!.size)
            for (profile in profiles) {
                loadedProfiles.add(copyProfile(profile)!!)
            }
            return loadedProfiles
        }

    init {
        // The single thread runs scheduled work in order. The two false flags are RxJava 3's
        // ExecutorScheduler options for worker interruption and fair scheduling.
        serialOpScheduler = ExecutorScheduler(
            Executors.newSingleThreadExecutor(
                NamedThreadFactory(
                    "Profile Manager Scheduler"
                )
            ), false, false
        )
    }

    /**
     * Must run exactly once, before any operation that reaches the server. It stores the
     * collaborators and hooks logout so the loaded profiles are dropped when the user logs out.
     */
    fun init(
        coreAPI: CoreAPI, profileSettingsApi: ProfileSettingsServiceV51Api,
        loginController: LoginController
    ) {
        if (isInitialized) {
            // A second call fails loudly instead of registering a second logout listener.
            throw AssertionError("trying to initialize profile manager twice")
        }
        this.coreAPI = coreAPI
        this.profileSettingsApi = profileSettingsApi
        this.loginController = loginController
        loginController.registerListener(object : LoginListener {
            override fun onLoggedOut() {
                EventHub.getInstance().info(TAG, "clearing loaded profiles")
                // getAndSet swaps in an empty snapshot and returns the old one in a single step.
                // Its active profile lets logActiveProfile see that the identity changed and reset
                // the logging context to anonymous.
                val prevActiveProfile =
                    mProfilesInfo.getAndSet(ProfilesInfo()).activeProfile
                changedProfilePublisher.onNext(Optional.None)
                logActiveProfile(prevActiveProfile, null)
            }
        })
        // Set only after the listener is registered, so an exception above leaves the manager
        // uninitialised and init can be tried again.
        isInitialized = true
    }

    /**
     * Convenience method for loadProfilesCompletable
     *
     * @see .loadProfilesCompletable
     */
    fun loadProfilesCompletable(): Completable {
        // Reloads using the server's current profile and no follow-up callback.
        return loadProfilesCompletable(null, null)
    }

    /**
     * Convenience method for loadProfilesCompletable
     *
     * @see .loadProfilesCompletable
     */
    fun loadProfilesCompletable(switchedToProfileId: String?): Completable {
        // Reloads, preferring the given profile id when it is in the loaded list.
        return loadProfilesCompletable(switchedToProfileId, null)
    }

    /**
     * Blocks the scheduler thread while it works. It picks the profile to load, fetches that
     * profile's list, publishes a fresh snapshot and then runs the side effects that read it back.
     * The Completable finishes only after the out-of-home check has either run
     * afterPrimaryStateChange or handed it to the alert.
     */
    fun loadProfilesCompletable(
        switchedToProfileId: String?,
        afterPrimaryStateChange: Runnable?
    ): Completable {
        return CompletableCreate { emitter ->
            try {
                // Logs the id of the profile that was active before this reload, if there was one.
                logCurrentProfileId(mProfilesInfo.get().activeProfile)
                // getProfile matches ids ignoring case in the current list, and a null id matches
                // nothing. With "p2" loaded, asking for "P2" reuses the local copy. A null or
                // unknown id instead asks the server for the token's current profile.
                val profile = getProfileIfNull(getProfile(switchedToProfileId))
                // Only an admin profile's EULA acceptance is written to preferences, and this code
                // never clears it.
                setEULAState(profile)
                // The list is requested for the chosen profile's id. blockingGet waits on this
                // scheduler thread, and its failures arrive as the two exceptions caught below.
                val response = blockingGet(
                    coreAPI!!.getListOfProfiles(
                        loginController!!.authController.token, profile.profile_id
                    )
                )
                // Both fields are filled before the snapshot is published, so no reader sees a
                // half-built one.
                val freshInfo =
                    ProfilesInfo()
                freshInfo.activeProfile = profile
                freshInfo.profileListResponse = response

                val activeProfile = freshInfo.activeProfile
                // Published before the steps below because the external id, UX mode, last
                // logged-in record and in-home state are all read back from mProfilesInfo.
                mProfilesInfo.set(freshInfo)
                // Passing null as the old profile forces the logging branch on every reload, even
                // when the profile did not change.
                logActiveProfile(null, activeProfile)
                loginController!!.authController.setExternalUserId(externalUserId)
                saveLastKnownUXMode()
                // This static helper fetches the ProfileManager from the app component, so it
                // records this snapshot only when that component holds this instance.
                setLastLoggedInProfile()
                notifyIsUserInHome()
                // Subscribers receive the object stored in the snapshot itself, not a copy as the
                // activeProfile getter returns.
                changedProfilePublisher.onNext(Optional.Some(activeProfile!!))
                // When the user is out of home, restricted and in the foreground, the callback
                // goes to the alert path instead of running here.
                checkUserOutOfHome(afterPrimaryStateChange)
                emitter.onComplete()
            } catch (e: InterruptedException) {
                // The cause of the caught exception is forwarded when it has one, so subscribers
                // see the underlying REST or IO error; otherwise the exception itself is reported.
                emitter.onError(e.cause ?: e)
            } catch (e: ExecutionException) {
                // An execution failure is reported to subscribers as its cause, not as the
                // wrapper.
                emitter.onError(e.cause!!)
            }
        }.subscribeOn(serialOpScheduler)
    }

    /**
     * Reads both flags with String.toBoolean, which accepts "true" in any case. A profile with
     * is_admin_profile "TRUE" and eula_accepted "true" marks the EULA accepted, while a non-admin
     * profile is ignored whatever its flag says.
     */
    private fun setEULAState(profile: Profile) {
        var eulaStatusAccepted = false
        var isAdminProfile = false
        profile.is_admin_profile.let { isAdminProfile = it.toBoolean() }
        if (isAdminProfile) {
            profile.eula_accepted.let { eulaStatusAccepted = it.toBoolean() }
            if (java.lang.Boolean.TRUE == eulaStatusAccepted) {
                AppPreferences.getInstance().setEulaAccepted()
            }
        }
    }

    /**
     * Removes the selected profile and returns a Completable which
     * completes when that profile is removed and the profiles are reloaded.
     * Callers will need to subscribe in order to actually remove the profile.
     */
    fun removeProfile(profileId: String): Completable {
        // Deferred, so the checks and requests run at subscription on the serial scheduler.
        // Exceptions thrown by removeProfileWithCheck become onError and pass through the HTTP
        // error translation.
        return CompletableDefer { removeProfileWithCheck(profileId) }
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteableRX3())
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Stores a single profile setting with a String value.
     */
    fun setProfileSetting(key: String, value: String): Completable {
        // Sends one key as a single-entry bulk update.
        return setProfileSettings(Collections.singletonMap(key, value))
    }

    /**
     * Stores a single profile setting with a JSONObject value.
     */
    fun setProfileSetting(key: String, value: JSONObject): Completable {
        // The JSON is sent as its string form and is Base64-encoded like any other value.
        return setProfileSetting(key, value.toString())
    }

    /**
     * Performs a bulk update of the supplied profile settings to the server.
     *
     * @param settings map of setting_key,
     * value pairing. values can be either String or JSONObject,
     * both in clear text.
     * @return a Completable that signals when the update process has terminated,
     * either successfully or with an error.
     */
    fun setProfileSettings(settings: Map<String, Any>): Completable {
        // An empty map completes at once, without a request and without needing an active profile.
        if (settings.size == 0) {
            return CompletableEmpty.INSTANCE
        }
        // The map is copied when this method is called, so changes the caller makes before
        // subscription are not sent. The original map is passed along only to be logged.
        val mutatedSettings =
            HashMap(settings)
        return CompletableDefer { setProfileSettings(settings, mutatedSettings) }
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteableRX3())
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Retrieve profile setting for specified key.
     *
     * @param key desired key.
     * @return Single as the resource that should contain the desired profile setting.
     */
    fun getStringProfileSetting(key: String): Single<String> {
        // Deferred to subscription on the serial scheduler. HTTP failures are translated, while a
        // missing setting yields an empty string, not an error.
        return SingleDefer<String> { getStringProfileSettingBody(key) }
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingleRX3(String::class.java))
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Switches to the admin profile first if the active profile is being removed,
     * then removes the profile and reloads the profile list.
     */
    fun removeProfileWithCheck(profileId: String): Completable {
        // Its checks run as soon as it is called and throw directly. Only when it is reached
        // through removeProfile do those throws become onError.
        EventHub.getInstance().info(TAG, "removing profile with id {}", profileId)
        val profiles = mProfilesInfo.get()
        if (profiles.activeProfile == null || profiles.profileListResponse == null) {
            throw IllegalStateException(NO_ACTIVE_PROFILE)
        }
        // Only the first entry whose id matches, ignoring case, is checked. An id that is not in
        // the list passes this check and is left to the server.
        for (profile in profiles.profileListResponse!!.profiles) {
            if (profileId.equals(profile.profile_id, ignoreCase = true)) {
                if (java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
                    throw IllegalArgumentException("You cannot remove the admin profile")
                }
                break
            }
        }

        // Exact comparison with the active id. Removing the active non-admin profile "p2" first
        // switches to the admin profile, so the account is not left on a deleted profile.
        val willRemoveActiveProfile =
            profileId.equals(activeProfileId) && !java.lang.Boolean.parseBoolean(activeProfile!!.is_admin_profile)
        // The switch's emitted profile is discarded. Only its completion or failure matters here.
        val switchToAdmin: Completable =
            if (willRemoveActiveProfile) Completable.fromSingle(setAdminProfileActiveSingle()) else CompletableEmpty.INSTANCE
        // Runs in the order switch, delete, reload. The delete is deferred so that it reads the
        // active profile after the switch, which sends the deletion as the admin profile when the
        // active one is being removed.
        return switchToAdmin
            .andThen(CompletableDefer { deleteProfile(profileId) })
            .andThen(loadProfilesCompletable())
    }

    /**
     * Uses Profile's copying constructor. Null in gives null out.
     */
    private fun copyProfile(profile: Profile?): Profile? {
        return if (profile != null) {
            Profile(profile)
        } else null
    }

    /**
     * Builds the config's default regions followed by the active profile's region. With default
     * "a,b" and region "c" the list is [a, b, c]. Duplicates are kept.
     */
    private val listOfUserRegions: List<String?>
        get() {
            val regions: MutableList<String?> = ArrayList()
            //Add Default regions from config
            val defaultRegions: String? = mClientConfig.getString("default_regions")
            if (StringUtils.isNotEmpty(defaultRegions)) {
                regions.addAll(StringUtils.splitCommaSeparated(defaultRegions))
            }
            //Add Region from active profile
            val activeRegion = activeProfileRegion
            if (StringUtils.isNotEmpty(activeRegion)) {
                regions.add(activeRegion)
            }
            return regions
        }

    /**
     * @return returns a sorted comma separated String with region information
     */
    val sortedUserRegion: String
        get() = StringUtils.toSortedCommaSeparated(listOfUserRegions)

    /**
     * @return returns a comma separated String with region information
     */
    val userRegions: String
        get() = StringUtils.toCommaSeparated(listOfUserRegions)

    /**
     * User DMA from the profile region, or the default regions from config.
     */
    private val userDMA: String?
        get() {
            // With no region this returns the raw config string, which can hold several
            // comma-separated regions, for example "a,b".
            val region = activeProfileRegion
            return if (!StringUtils.isNotEmpty(region)) mClientConfig.getString("default_regions") else region
        }

    /**
     * Clears only the locally stored active-profile marker and saves it. The loaded snapshot is
     * left as it is.
     */
    fun clearLastLoggedInProfile() {
        val manager = LocalProfileDataManager(AppPreferences.getInstance())
        manager.clearActiveProfile()
        manager.saveProfiles()
    }

    /**
     * Decodes and returns the incoming profileSetting value ,a base 64 encoded string, for corresponding key
     * from the supplied profileSettings list
     *
     * @param profileSetting  the profileSetting which has to be decoded
     * @param profileSettings list of profile setting response
     * @return decoded profile setting value for corresponding key, null if profileSetting is not found
     */
    private fun decodeProfileSetting(
        profileSetting: String,
        profileSettings: ProfileSettings
    ): String? {
        //Find profileSetting and decode the corresponding value
        for (currSetting in profileSettings.settingList) {
            // Names are matched exactly. If a value fails to decode, it is logged and the loop
            // continues, so a later entry with the same name can still be returned.
            if (currSetting.name == profileSetting) {
                try {
                    val decodedBytes =
                        Base64.decode(currSetting.value, Base64.DEFAULT)
                    // Decoded as UTF-8, matching Kotlin's default charset for toByteArray in
                    // setProfileSettings.
                    return String(decodedBytes, StandardCharsets.UTF_8)
                } catch (e: IllegalArgumentException) {
                    EventHub.getInstance().error(
                        TAG,
                        "Exception while decoding profile settings " + e.message
                    )
                }
            }
        }
        return null
    }

    /**
     * Returns the active profile's extended property for the key, or an empty string.
     */
    fun getExtendedProperty(key: String): String {
        // Returns the first property with exactly this name. A missing property, a null value and
        // no active profile all give an empty string, so callers cannot tell them apart.
        val active = mProfilesInfo.get().activeProfile
        if (active != null) {
            for (ep in active.extended_property) {
                if (key == ep.name) {
                    return ep.value ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Acts only when the identity changes, meaning either side is null or the ids differ ignoring
     * case. It then refreshes the analytics context, crash-report keys, the REST logging header
     * and the stored current-profile preferences. A null new profile resets them all to anonymous
     * values.
     */
    @SuppressLint("MissingPermission")
    private fun logActiveProfile(oldProfile: Profile?, newProfile: Profile?) {
        //Log new region and externalId
        if (oldProfile == null || newProfile == null || !oldProfile.profile_id.equals(
                newProfile.profile_id,
                ignoreCase = true
            )
        ) {
            // The derived values below are read from mProfilesInfo, not from newProfile, so every
            // caller stores the new snapshot before calling this.
            val userDMA = this.userDMA
            EventHub.getInstance().debug(TAG, "Region on active profile: {}", userDMA)
            EventHub.getInstance().eventContext.userInfo.UserDMA = userDMA
            val externalUserId = this.externalUserId
            // Only a non-empty id is passed to EventHub.
            if (StringUtils.isNotEmpty(externalUserId)) {
                EventHub.setExternalId(externalUserId)
            }
            val ipAddress = clientIp
            if (StringUtils.isNotEmpty(ipAddress)) {
                EventHub.getInstance().eventContext.setIpAddress(ipAddress)
            }
            // evaluates the location detection override
            FeatureOverrides.LocationConfig
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
            val zipCode = userZipCode
            // The zip code falls back to "NA" when it is empty or when logging out.
            val isZipCodeValid = StringUtils.isNotEmpty(zipCode) && newProfile != null
            var newZipCode = "NA"
            if (isZipCodeValid) {
                newZipCode = zipCode
            }
            EventHub.getInstance().eventContext.updateZipCode(newZipCode)
            if (newProfile != null) {
                Crashlytics.setCustomKey("account_id", newProfile.account_id)
                Crashlytics.setUserId(newProfile.profile_id)
                Crashlytics.setCustomKey("profile_id", newProfile.profile_id)
                MobiRestConnector.setLoggingHeader("x-symerex-profile-id", newProfile.profile_id)
                // Each preference is put and applied through its own editor call.
                mSharedPrefsManager.editor.putString("pref_current_profile_id", newProfile.profile_id).apply()
                mSharedPrefsManager.editor.putString("pref_current_profile_name", newProfile.user_nick_name).apply()
                mSharedPrefsManager.editor.putString("pref_current_account_id", newProfile.account_id).apply()
                EventHub.getInstance().eventContext
                    .setProfileInfo()
                // Recorded as "yes" or "no" from the derived in-home state, which also reads the
                // snapshot.
                val isInHomeValue = if (isUserInHome) {
                    "yes"
                } else {
                    "no"
                }
                EventHub.getInstance().eventContext.userInfo.UserInHome = isInHomeValue
            } else {
                Crashlytics.setCustomKey("account_id", "anonymous")
                Crashlytics.setUserId("anonymous")
                Crashlytics.setCustomKey("profile_id", "anonymous")
                // A null header value is used to clear the profile header on later requests.
                MobiRestConnector.setLoggingHeader("x-symerex-profile-id", null)
                mSharedPrefsManager.editor.putString("pref_current_profile_id", "anonymous").apply()
                mSharedPrefsManager.editor.putString("pref_current_profile_name", "anonymous").apply()
                mSharedPrefsManager.editor.putString("pref_current_account_id", "NA").apply()
                EventHub.getInstance().eventContext
                    .setProfileInfo()
                // With no profile, the in-home field is blank instead of "yes" or "no".
                EventHub.getInstance().eventContext.userInfo.UserInHome = ""
            }
        }
    }

    /**
     * External user id from the profile extended properties,
     * falling back to the IDM credentials.
     */
    val externalUserId: String
        get() {
            // Checked in order: "<carrier>_user_id" (with carrier "x", the key "x_user_id"), then
            // "vuid", then "omnia_id", and finally the user id in the session's IDM credentials.
            // The first non-empty value wins. With no active profile the result is empty.
            val profilesInfo = mProfilesInfo.get()
            if (profilesInfo != null && profilesInfo.activeProfile != null) {
                val carrierUserId =
                    getExtendedProperty(profilesInfo.activeProfile!!.carrier + BILLINGID_POSTFIX)
                if (StringUtils.isNotEmpty(carrierUserId)) {
                    return carrierUserId
                }
                val mobiUserId =
                    getExtendedProperty(EXT_MOBI_VID_BILLING_ID)
                if (StringUtils.isNotEmpty(mobiUserId)) {
                    return mobiUserId
                }
                val cSpireUserId =
                    getExtendedProperty(EXT_CSPIRE_VID_BILLING_ID)
                if (StringUtils.isNotEmpty(cSpireUserId)) {
                    return cSpireUserId
                }
                val authController = loginController!!.authController
                // The session's authentication info is read while the auth controller's monitor is
                // held.
                val idmCredentialInfo = synchronized(authController) {
                    val authenticationInfo = authController.session.authenticationInfo.get()
                    if (authenticationInfo != null) authenticationInfo.idmCredentialInfo else null
                }
                return if (idmCredentialInfo != null) idmCredentialInfo.getUserId() else ""
            }
            return ""
        }

    val clientIp: String
        get() = getExtendedProperty(EXT_CLIENT_IP)

    val extIp: String
        get() = getExtendedProperty(EXT_IP)

    /**
     * User zip code from the profile extended properties.
     */
    val userZipCode: String
        get() {
            return getExtendedProperty(ZIP_CODE)
        }

    /**
     * Postal code from the override setting or the active profile.
     */
    val addressPostalCode: String?
        get() {
            // A non-empty override from preferences takes priority but is blanked while no profile
            // is active. Otherwise the active profile's postal code is used, or an empty string
            // when there is none.
            var override: String? = FeatureOverrides.getStringPref(R.string.pref_blackout_postal_code)
            if (StringUtils.isNotEmpty(override)) {
                if (mProfilesInfo.get().activeProfile == null) {
                    override = ""
                }
                EventHub.getInstance().verbose(TAG, "postal code from EasterEgg: {}", override)
                return override
            }
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.address_postal_code else ""
        }

    /**
     * Check if we can use stream manager for the account.
     */
    open fun shouldUseStreamManager(): Boolean? {
        // The override is compared case-sensitively and the property case-insensitively. Override
        // "ON" gives false, while property "ON" gives true. A missing or empty property defaults
        // to true.
        val override: String? = FeatureOverrides.getStringPref(R.string.pref_stream_manager_account)
        if (StringUtils.isNotEmpty(override)) {
            return STREAM_LIMIT_ON == override
        }
        return if (getExtendedProperty(STREAM_LIMIT_CHECK).isEmpty()) {
            true
        } else STREAM_LIMIT_ON.equals(
            getExtendedProperty(STREAM_LIMIT_CHECK),
            ignoreCase = true
        )
    }

    /**
     * Check if account is suspended.
     */
    val isAccountSuspended: Boolean
        get() {
            // True only when there is an active profile whose account status equals "suspended" in
            // any case.
            val activeProfile = mProfilesInfo.get().activeProfile
            return activeProfile != null && SUSPENDED.equals(
                activeProfile.account.status,
                ignoreCase = true
            )
        }

    /**
     * Same rule as stream limits: an exact "blocked" override wins, and otherwise the "ooh-mode"
     * property is compared ignoring case.
     */
    private fun isOOHUserBlocked(): Boolean {
        val override: String? = FeatureOverrides.getStringPref(R.string.pref_ooh_mode_account)
        if (StringUtils.isNotEmpty(override)) {
            return OOH_MODE_BLOCKED == override
        }
        return OOH_MODE_BLOCKED.equals(
            getExtendedProperty(EXT_OOH_MODE),
            ignoreCase = true
        )
    }

    /**
     * Tells whether the user is in home.
     * Defaults to true when the in-home check is disabled.
     */
    val isUserInHome: Boolean
        get() {
            // With the check disabled the user is always in home. With the in-home override on,
            // the stored override state is returned. Otherwise, an active profile whose
            // "home_indicator" is not "yes" (in any case) means out of home, and having no active
            // profile counts as in home.
            if (isInHomeCheckEnabled) {
                if (FeatureOverrides.InHome.isOverrideEnabled() == true) {
                    return sOverriddenInHomeState
                }
                // evaluates the location detection override
                FeatureOverrides.LocationConfig
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
                if (mProfilesInfo.get().activeProfile != null &&
                    !"yes".equals(getExtendedProperty(EXT_HOME_INDICATOR), ignoreCase = true)
                ) {
                    return false
                }
            }
            return true
        }

    /**
     * Checks whether the user is restricted while out of home.
     */
    open val isUserRestrictedInOOH: Boolean?
        get() {
            if (FeatureOverrides.getBooleanPref(R.string.pref_config_ooh_override_enabled) == true) {
                FeatureOverrides.getBooleanPref(R.string.pref_config_ooh_feature_override)
            }
            // The user is restricted when the out-of-home feature flag is off or when the account
            // is blocked.
            return !FeatureFlags.enableOutOfHome || isOOHUserBlocked()
        }

    /**
     * Publishes an in-home state change.
     */
    fun publishInHomeStateChange(value: Boolean) {
        // Publishes without touching the stored override state.
        publishInHomeStateChange(value, false)
    }

    /**
     * Publishes an in-home state change, optionally storing it as the overridden state.
     */
    fun publishInHomeStateChangeWithOverride(value: Boolean, overrideLocation: Boolean) {
        publishInHomeStateChange(value, overrideLocation)
    }

    private fun publishInHomeStateChange(value: Boolean, overrideLocation: Boolean) {
        // The override state lives in the companion object, so it is shared by every instance and
        // is what isUserInHome returns while the in-home override is on.
        if (overrideLocation) sOverriddenInHomeState = value
        inHomeChangeObservableValue.set(value)
    }

    /**
     * Allows observers to listen for InHome state changes
     */
    fun getInHomeStatusChangedPublisher(): rx.Observable<Boolean> {
        // Returns the listener's rx.Observable, not an RxJava 3 type like the other streams here.
        return inHomeChangeObservableValue.observable
    }

    /**
     * Allows observers to listen for Profile Selection status changes
     */
    fun getProfileSelectionStatusObservable(): rx.Observable<Boolean> {
        return mProfileSelectionStatusObservableValue.observable
    }

    /**
     * Drives isProfileSelectionNeeded and notifies observers of the selection status.
     */
    fun setProfileSelected(isSelected: Boolean) {
        mProfileSelectionStatusObservableValue.set(isSelected)
    }

    /**
     * Helper method to determine whether we need to present the profile
     * selection screen.
     */
    val isProfileSelectionNeeded: Boolean
        get() {
            // Uses the server's registered count, not the list size. With 0 registered, selection
            // is always needed. With 3 registered, it is needed until setProfileSelected(true).
            val registeredProfiles = numberOfRegisteredProfiles
            return registeredProfiles == 0 || (registeredProfiles >= 1
                    && !mProfileSelectionStatusObservableValue.value)
        }

    /**
     * Adds a new profile and returns a Single<Profile> which
     * completes when that profile is added and the profiles are reloaded.
     * Callers will need to subscribe in order to actually add the profile.
     */
    fun addProfile(data: AddProfilePostData): Single<Profile> {
        // Creates the profile, reloads the list, then emits the created profile. Everything runs
        // deferred on the serial scheduler, and HTTP errors are translated.
        return SingleFlatMap<Profile, Profile>(
            SingleDefer<Profile> { addProfileSingle(data) }
        ) { profile -> addProfileCompletable(profile) }
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingleRX3(Profile::class.java))
            .subscribeOn(serialOpScheduler)
    }

    /**
     * The new profile is created on behalf of the active profile, whose id goes in the request.
     * Without one this throws, which SingleDefer turns into onError.
     */
    private fun addProfileSingle(data: AddProfilePostData): SingleSource<Profile> {
        EventHub.getInstance().info(TAG, "adding new profile")
        val activeProfile = mProfilesInfo.get().activeProfile
            ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val token = loginController!!.authController.token
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(coreAPI!!.addNewProfile(token, activeProfile.profile_id, data))
    }

    /**
     * Emits the added profile once the profile list has been reloaded.
     */
    private fun addProfileCompletable(profile: Profile): SingleSource<Profile> {
        // SingleDelayWithCompletable subscribes to the profile only after the reload completes, so
        // callers see the refreshed snapshot when the profile arrives. A failed reload fails the
        // whole add.
        val loader = loadProfilesCompletable()
        val response = Single.just(profile)
        return SingleDelayWithCompletable<Profile>(response, loader)
    }

    /**
     * Updates the given profile and reloads the profile list.
     */
    open fun updateProfile(profile: Profile): Single<Profile> {
        // Same pattern as addProfile: update, reload, then emit the server's returned profile.
        return SingleFlatMap<Profile, Profile>(
            SingleDefer<Profile> { updateProfileSingle(profile) }
        ) { updatedProfile -> updateProfileCompletable(updatedProfile) }
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingleRX3(Profile::class.java))
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Emits the updated profile once the profile list has been reloaded.
     */
    fun updateProfileCompletable(profile: Profile): SingleSource<Profile> {
        // The emitted profile waits until the reload has finished and fails if the reload fails.
        val loader = loadProfilesCompletable()
        val response = Single.just(profile)
        return SingleDelayWithCompletable<Profile>(response, loader)
    }

    /**
     * Sends both the acting active profile's id and the target profile's id. With no active
     * profile it throws IllegalArgumentException, unlike the other operations.
     */
    fun updateProfileSingle(profile: Profile): SingleSource<Profile> {
        EventHub.getInstance().info(TAG, "Updating profile with id {}", profile.profile_id)
        val activeProfile = mProfilesInfo.get().activeProfile
            ?: throw IllegalArgumentException(NO_ACTIVE_PROFILE)
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(
            coreAPI!!.updateProfile(
                loginController!!.authController.token,
                activeProfile.profile_id, profile.profile_id, profile
            )
        )
    }

    /**
     * Validates and encodes every entry before any request is made, so one bad value fails the
     * whole update and nothing is sent. Called inside CompletableDefer, such a throw becomes
     * onError.
     */
    fun setProfileSettings(
        profilesData: Map<*, *>, mutatedSettings: Map<*, *>
    ): Completable {
        EventHub.getInstance().info(TAG, "updating profile settings: {}", profilesData)
        val profile = mProfilesInfo.get().activeProfile ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val profileId = profile.profile_id
        val profileSettings =
            ProfileSettings()
        for (entry in mutatedSettings.entries) {
            if (entry.value !is String && entry.value !is JSONObject) {
                throw IllegalArgumentException("Value " + entry.value + " must be either String or JSONObject")
            }
            // Each value is sent as Base64 of its string form. decodeProfileSetting reverses this
            // on read.
            val setting = ProfileSetting()
            setting.name = entry.key as String
            setting.value = String(
                Base64.encode(entry.value.toString().toByteArray(), Base64.DEFAULT)
            )
            profileSettings.settingList.add(setting)
        }
        // Emits no items and completes when the server call completes.
        return ObservableIgnoreElementsCompletable(
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                coreAPI!!.updateProfileSettings(
                    profileId,
                    loginController!!.authController.token, profileSettings
                )
            )
        )
    }

    /**
     * The active profile at call time is the acting profile. In removeProfileWithCheck this is the
     * admin profile after a switch.
     */
    private fun deleteProfile(profileId: String): Completable {
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(
            coreAPI!!.deleteProfile(
                loginController!!.authController.token, activeProfile!!.profile_id, profileId
            )
        )
    }

    /**
     * Observes changes of the active profile.
     */
    val profileChangedObservable: Observable<Optional<Profile>>
        get() {
            // Each call wraps the same subject again. LATEST keeps only the newest change for a
            // slow consumer, and nothing is replayed to new subscribers.
            val profileChangeRx2 = changedProfilePublisher
                .toFlowable(BackpressureStrategy.LATEST)
            return ObservableFromPublisher(profileChangeRx2)
        }

    /**
     * Loads the profile setting for the key from the server and decodes it.
     */
    fun getStringProfileSettingBody(key: String): SingleSource<String> {
        // singleOrError fails unless the server source emits exactly one response. A setting that
        // is missing or cannot be decoded maps to an empty string.
        EventHub.getInstance().info(TAG, "getting profile setting for key {}", key)
        val activeProfile = mProfilesInfo.get().activeProfile ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val profileId = activeProfile.profile_id
        val settingsSource = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            coreAPI!!.getProfileSettings(
                profileId,
                loginController!!.authController.token,
                key
            )
        ).singleOrError()
        return SingleMap<ProfileSettings, String>(settingsSource) { settings ->
            decodeProfileSetting(key, settings) ?: ""
        }
    }

    /**
     * @return active profile ID of user, returns empty if no active profile found
     */
    val activeProfileId: String
        get() {
            // Returns an empty string when no profile is active, never null.
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.profile_id else ""
        }

    /**
     * Account id of the active profile, or of the admin profile.
     */
    val accountId: String
        get() = if (StringUtils.isNotEmpty(activeProfileAccountId)) {
            // Prefers the active profile's account id. If that is empty, it uses the admin profile
            // from the list, and otherwise returns an empty string.
            activeProfileAccountId
        } else if (adminProfile != null) adminProfile!!.account_id else ""

    val maxNumberOfProfiles: Int
        get() {
            var maxNumberOfProfiles = 0
            val profileListResponse =
                mProfilesInfo.get().profileListResponse
            if (profileListResponse != null) {
                // Zero until a list has been loaded.
                maxNumberOfProfiles = profileListResponse.profile_stat.max
            }
            return maxNumberOfProfiles
        }

    /**
     * Number of profiles registered for the account
     */
    val numberOfRegisteredProfiles: Int
        get() {
            var registeredProfilesCount = 0
            val profileListResponse =
                mProfilesInfo.get().profileListResponse
            if (profileListResponse != null) {
                registeredProfilesCount = profileListResponse.profile_stat.registered
            }
            return registeredProfilesCount
        }

    /**
     * Number of profiles available for registration for the account
     */
    val numberOfRemainingProfileSlots: Int
        get() {
            var remainingProfileSlots = 0
            val profileListResponse =
                mProfilesInfo.get().profileListResponse
            if (profileListResponse != null) {
                // Not clamped. With max 5 and registered 3 the result is 2, and a registered count
                // above max gives a negative number.
                remainingProfileSlots = profileListResponse.profile_stat.max - profileListResponse.profile_stat.registered
            }
            return remainingProfileSlots
        }

    /**
     * Counts the profiles actually returned, which can differ from profile_stat.registered.
     */
    val profileCount: Int
        get() = mProfilesInfo.get().profileListResponse?.profiles?.size ?: 0

    /**
     * Checks if we are in Lite UX mode
     */
    val isLiteUXMode: Boolean
        get() {
            val accountUXMode = uXMode
            return UX_MODE_LITE.equals(accountUXMode, ignoreCase = true)
        }

    /**
     * Checks if we are in BTE1 UX mode
     */
    val isBte1UXMode: Boolean
        get() = UX_MODE_BTE1.equals(uXMode, ignoreCase = true)

    /**
     * Any value other than lite or bte1, such as an unknown string, counts as normal.
     */
    val isNormalUxMode: Boolean
        get() = !isLiteUXMode && !isBte1UXMode

    /**
     * UX mode from the hospitality override, the profile, the last known mode or "normal".
     */
    val uXMode: String?
        get() {
            // When hospitality overrides are on, the override preference is returned even if it is
            // null.
            if (FeatureOverrides.getBooleanPref(R.string.pref_config_enable_hospitality_overrides) == true) {
                return if (FeatureOverrides.getBooleanPref(R.string.pref_config_enable_hospitality_overrides) == true) {
                    FeatureOverrides.getStringPref(R.string.pref_config_ux_mode)
                } else {
                    ""
                }
            }
            val extendedProperty = getExtendedProperty(UX_MODE)
            if (StringUtils.isNotEmpty(extendedProperty)) {
                return extendedProperty
            }
            // The saved mode is used only while no profile is active. An active profile without
            // "ux-mode" gives "normal" even if a different mode was saved earlier.
            if (mProfilesInfo.get().activeProfile == null) {
                val lastKnown = lastKnownUXMode
                if (StringUtils.isNotEmpty(lastKnown)) {
                    return lastKnown
                }
            }
            return UX_MODE_NORMAL
        }

    private val lastKnownUXMode: String?
        get() = mSharedPrefsManager.prefs.getString("last_known_ux_mode", "")

    /**
     * Called after each load publishes its snapshot, so the next logged-out start sees that
     * profile's mode.
     */
    fun saveLastKnownUXMode() {
        mSharedPrefsManager.editor.putString("last_known_ux_mode", uXMode).apply()
    }

    /**
     * A copy, so changing it does not affect the snapshot.
     */
    val activeProfile: Profile?
        get() = mProfilesInfo.get().activeProfile.let { copyProfile(it) }

    val activeProfileEmail: String
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.email else ""
        }

    val activeProfileAccountId: String
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.account_id else ""
        }

    /**
     * Matches ids ignoring case and returns a copy. A null id, no list or no match gives null.
     */
    fun getProfile(profileId: String?): Profile? {
        mProfilesInfo.get()?.profileListResponse?.let {
            for (profile in it.profiles) {
                if (profile.profile_id.equals(profileId, ignoreCase = true)) {
                    return copyProfile(profile)
                }
            }
        }
        return null
    }

    /**
     * The first profile whose is_admin_profile parses as true, returned as a copy.
     */
    val adminProfile: Profile?
        get() = copyProfile(findAdminProfile(mProfilesInfo.get().profileListResponse))

    /**
     * Returns the stored object, not a copy. Callers here either copy it or only read its id.
     */
    private fun findAdminProfile(profileList: ProfileListResponse?): Profile? {
        if (profileList != null) {
            for (profile in profileList.profiles) {
                if (java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
                    return profile
                }
            }
        }
        return null
    }

    /**
     * Asks the server for the token's current profile when no local match was found, blocking the
     * calling thread.
     */
    private fun getProfileIfNull(profile: Profile?): Profile {
        return profile ?: blockingGet(
            coreAPI!!.getCurrentProfile(loginController!!.authController.token)
        )
    }

    /**
     * False with no active profile. Otherwise the flag is parsed with toBoolean, which accepts
     * "true" in any case.
     */
    val activeProfileEulaStatus: Boolean
        get() {
            val active = mProfilesInfo.get().activeProfile
            var eula = false
            if (active != null) {
                active.eula_accepted.let { eula = it.toBoolean() }
            }
            return eula
        }

    /**
     * Profile id of the locally stored active profile, if it is still among the loaded profiles.
     */
    val lastActiveProfileId: String
        get() {
            // Reads the locally saved profile data and takes the first entry marked active. JSON
            // that fails to parse is treated as having no entries.
            val sharedPrefs = AppPreferences.getInstance()
            sharedPrefs.ensureLoaded()
            val json = sharedPrefs.prefs.getString("local_profile_data", "")
            var lastProfileId: String? = null
            val localProfiles: LocalProfiles? = if (json != null) {
                try {
                    AppPreferences.localProfilesAdapter.fromJson(json)
                } catch (e: IOException) {
                    null
                }
            } else {
                null
            }
            val activeData = (localProfiles ?: LocalProfiles()).local_profiles
                .firstOrNull { it.is_active_profile }
            if (activeData != null) {
                lastProfileId = activeData.profile_id
            }
            val profiles = loadedProfiles
            // If profiles are loaded, the saved id counts only if it is among them, ignoring case.
            // Saved "p1" with loaded [P1] returns "p1", and with [p2] returns empty. With nothing
            // loaded, the saved id is returned unchecked.
            if (lastProfileId == null) {
                return ""
            }
            if (StringUtils.isNotEmptyList(profiles)) {
                for (profile in profiles) {
                    if (profile.profile_id.equals(lastProfileId, ignoreCase = true)) {
                        return lastProfileId
                    }
                }
                return ""
            }
            return lastProfileId
        }

    /**
     * Switches to the admin profile, or to the first loaded profile if there is no admin profile.
     */
    fun setAdminProfileActiveSingle(switchToken: Boolean): Single<Profile> {
        // Throws directly, not through Rx, when no list is loaded or it is empty. If no profile is
        // marked admin, the first listed profile is used. switchToken is passed on to the login
        // controller.
        EventHub.getInstance().info(TAG, "setting admin profile active")
        val profiles = mProfilesInfo.get().profileListResponse
        if (profiles == null || profiles.profiles.isEmpty()) {
            throw IllegalStateException("No profiles loaded")
        }
        val admin = findAdminProfile(mProfilesInfo.get().profileListResponse)
        return switchActiveProfileSingle(
            (admin ?: profiles.profiles[0]).profile_id,
            switchToken
        ).subscribeOn(serialOpScheduler)
    }

    /**
     * Switches without asking for a token switch.
     */
    fun setAdminProfileActiveSingle(): Single<Profile> {
        return setAdminProfileActiveSingle(false)
    }

    /**
     * @return the region from the override setting or the Profile.extended_property "region" value of user
     */
    val activeProfileRegion: String?
        get() {
            // A non-empty override wins but is blanked while no profile is active. Otherwise the
            // "region" property is used.
            val override: String? = FeatureOverrides.getStringPref(R.string.pref_config_region_value)
            if (StringUtils.isNotEmpty(override)) {
                return if (mProfilesInfo.get().activeProfile == null) "" else override
            }
            return getExtendedProperty(EXT_REGION)
        }

    /**
     * Does the same reset as the logout listener, for callers that drop profiles without logging
     * out.
     */
    fun clearLoadedProfiles() {
        EventHub.getInstance().info(TAG, "clearLoadedProfiles")
        val prevActiveProfile = mProfilesInfo.getAndSet(ProfilesInfo()).activeProfile
        changedProfilePublisher.onNext(Optional.None)
        logActiveProfile(prevActiveProfile, null)
    }

    /**
     * checks if the account level parental controls is active
     */
    val isParentalControlsEnabled: Boolean
        get() {
            val activeProfile = mProfilesInfo.get().activeProfile
            if (activeProfile != null) {
                // Lite accounts never report parental controls. Other accounts need both the
                // parental-control and PIN flags.
                return if (isLiteUXMode) {
                    false //accounts with ux_mode lite shouldn't have pc be enabled
                } else {
                    activeProfile.account.parental_control_enabled && activeProfile.account.pin_enabled
                }
            }
            return false
        }

    /**
     * Publishes the in-home state if the check is enabled and records it in the event context.
     */
    private fun notifyIsUserInHome() {
        // Observers are notified only when the check is enabled, but the event context always gets
        // "yes" or "no".
        if (isInHomeCheckEnabled) {
            inHomeChangeObservableValue.set(isUserInHome)
        }
        if (isUserInHome) {
            EventHub.getInstance().eventContext.commonInfo.setInHome("yes")
        } else {
            EventHub.getInstance().eventContext.commonInfo.setInHome("no")
        }
    }

    val isInHomeCheckEnabled: Boolean
        get() {
            if (FeatureOverrides.getBooleanPref(R.string.pref_config_ih_feature_override) == true) {
                FeatureOverrides.getBooleanPref(R.string.pref_config_enabled_inhome_check)
            }
            // The returned value comes from the feature flag.
            return FeatureFlags.enableInHomeCheck
        }

    fun checkUserOutOfHome(afterPrimaryStateChange: Runnable?) {
        // The alert appears only when all three hold: out of home, restricted, and the app in the
        // foreground. In the background the callback runs and any open alert is dismissed.
        if (!isUserInHome && isUserRestrictedInOOH == true && AppManager.lifecycle.state == AppLifecycle.State.FOREGROUND) {
            showNoOutOfHomeRightAlert(afterPrimaryStateChange)
        } else {
            // The callback runs before a dialog left over from an earlier restriction is dismissed
            // and cleared.
            afterPrimaryStateChange?.run()
            val alertDialog = oohAlertDialog
            if (alertDialog != null && alertDialog.shown) {
                // The shared presenter is dismissed and its pending dialogs are cleared, and the
                // dialog's own flags are reset so a later restriction shows it again.
                BaseAlertDialog.sharedPresenter.dismiss()
                BaseAlertDialog.clearPending()
                alertDialog.shown = false
                alertDialog.pendingAction = null
            }
            oohAlertDialog = null
        }
    }

    val dynamicSortedUserRegion: String
        get() {
            // evaluates the location detection override
            FeatureOverrides.LocationConfig
            // Evaluates the location override before computing, so the regions reflect it.
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
            return sortedUserRegion
        }

    fun showNoOutOfHomeRightAlert() {
        showNoOutOfHomeRightAlert(null)
    }

    /**
     * On TV, debug builds show a blocking alert whose action refreshes the token and reloads the
     * profiles. Other TV builds run the callback and exit the app. Other devices get a simple
     * alert, and the callback is not run on that path.
     */
    fun showNoOutOfHomeRightAlert(afterPrimaryStateChange: Runnable?) {
        if (AppManager.isTv()) {
            if (AppManager.instance.isDebug()) {
                getOohAlertDialog().showBlockingAlert(
                    { action: Runnable? -> refreshTokenAndProfile(action) },
                    afterPrimaryStateChange
                )
            } else {
                oohAlertDialog = null
                if (afterPrimaryStateChange != null) {
                    afterPrimaryStateChange.run()
                }
                // Needs a current activity, otherwise the !! throws.
                AppManager.exitApp(AppManager.getCurrentActivity()!!)
            }
            return
        }
        val alertDialog = getOohAlertDialog()
        // The shown flag keeps a second alert from being stacked on an open one.
        if (!alertDialog.shown) {
            val alertDialogBuilder = SimpleAlertDialog.SimpleAlertBuilder()
            alertDialogBuilder.titleId = R.string.no_out_of_home_login_rights_title
            alertDialogBuilder.messageId = R.string.no_out_of_home_login_rights
            alertDialogBuilder.hasTitle = true
            alertDialogBuilder.showListener =
                androidx.media3.exoplayer.x_2(
                    alertDialog,
                    18
                )
            alertDialogBuilder.allowCustomView = true
            alertDialogBuilder.dismissListener = DismissActionHandler(alertDialog, 0)
            alertDialog.OohBlockingDialog(alertDialogBuilder).show(null)
        }
    }

    /**
     * Reuses one dialog instance until checkUserOutOfHome or the TV exit path sets it back to
     * null.
     */
    private fun getOohAlertDialog(): OohBlockingAlert {
        if (oohAlertDialog == null) {
            oohAlertDialog = OohBlockingAlert()
        }
        return oohAlertDialog!!
    }

    /**
     * Ad zone id from the DAI override or the profile extended properties.
     */
    val zoneId: String?
        get() {
            // The DAI override zone is used only when DAI is enabled and the zone is non-empty.
            // Otherwise the "ad_zone" property is used.
            if (FeatureOverrides.DaiAds.isDaiEnabled) {
                if (StringUtils.isNotEmpty(FeatureOverrides.DaiAds.applyDaiAdZone())) {
                    return FeatureOverrides.DaiAds.applyDaiAdZone()
                }
            }
            return getExtendedProperty(EXT_AD_ZONE)
        }

    private fun logCurrentProfileId(activeProfile: Profile?) {
        if (activeProfile != null) {
            EventHub.getInstance().debug(
                TAG,
                "current profile id " + mProfilesInfo.get().activeProfile!!.profile_id
            )
        }
    }

    fun switchActiveProfileSingle(profileId: String): Single<Profile> {
        return switchActiveProfileSingle(profileId, false)
    }

    /**
     * Deferred so the checks read the snapshot at subscription, on the serial scheduler.
     */
    fun switchActiveProfileSingle(profileId: String, switchToken: Boolean): Single<Profile> {
        return SingleDefer<Profile> { executeSwitchProfile(profileId, switchToken) }
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Needs an active profile, and throws inside the deferral if there is none. Switching to the
     * current id, or having no list loaded, emits a copy of the current profile without calling
     * the login controller.
     */
    private fun executeSwitchProfile(profileId: String, switchToken: Boolean): SingleSource<Profile> {
        val currentProfile = mProfilesInfo.get().activeProfile
            ?: throw IllegalStateException(NO_ACTIVE_PROFILE)

        val profiles = mProfilesInfo.get()
        EventHub.getInstance().info(
            TAG,
            "Switch active profile from {} to {}", currentProfile.profile_id, profileId
        )
        // This comparison ignores case, so switching from "p1" to "P1" is treated as no change.
        if (!currentProfile.profile_id.equals(
                profileId,
                ignoreCase = true
            ) && profiles.profileListResponse != null
        ) {
            var newActiveProfile: Profile? = null
            for (profile in profiles.profileListResponse!!.profiles) {
                // This lookup is exact. An id that differs from the list entry only in case, or is
                // not listed at all, emits the current profile without error.
                if (profile.profile_id == profileId) {
                    newActiveProfile = profile
                    break
                }
            }
            if (newActiveProfile != null) {
                val result = loginController!!
                    .switchActiveProfile(profileId, switchToken)
                    .observeOn(serialOpScheduler)
                return SingleMap<LoginStatus, Profile>(result) { status ->
                    onProfileSwitched(currentProfile, status)
                }
            } else {
                return Single.just(copyProfile(currentProfile)!!)
            }
        } else {
            return Single.just(copyProfile(currentProfile)!!)
        }
    }

    /**
     * Any status other than LoggedIn marks the login context "false" and fails the Single. On
     * success, the new profile is read back from the snapshot, not from the status, then logged
     * and published.
     */
    private fun onProfileSwitched(previousProfile: Profile, status: LoginStatus): Profile {
        if (status != LoginStatus.LoggedIn) {
            EventHub.getInstance().retaContext.setLogInContext("false")
            throw IllegalStateException("Could not switch profiles")
        }
        val newActiveProfile = activeProfile ?: throw IllegalStateException("Could not switch profiles")
        logActiveProfile(previousProfile, newActiveProfile)
        changedProfilePublisher.onNext(Optional.Some(newActiveProfile))
        return newActiveProfile
    }

    /**
     * An inner class holding both fields. A fresh instance with both null means logged out or
     * nothing loaded.
     */
    inner class ProfilesInfo {
        var profileListResponse: ProfileListResponse? = null
        var activeProfile: Profile? = null
    }

    /**
     * A sequencer step that initialises the manager on first use with the component's REST
     * services and login controller. It then blocks until profiles are loaded for the given id, if
     * any, and reports load failures through taskError.
     */
    class InitAndFetchProfilesTask(
        private val mProfileManager: ProfileManager,
        context: Context?,
        private val mSwitchedToProfileId: String?
    ) : SequencerTask(context) {
        override fun execute() {
            val connector: MobiRestConnector = AppManager.component.getMobiRestConnector()
            val profileSettingsApi =
                connector.getNewService(
                    ProfileSettingsServiceV51Api::class.java
                )
            // A nested class can read the outer private flag, which keeps init from being called
            // twice across task runs.
            if (!mProfileManager.isInitialized) {
                mProfileManager.init(
                    connector.coreServices,
                    profileSettingsApi, (AppManager.component as ConnectComponentImpl).loginController
                )
            }
            try {
                EventHub.getInstance()
                    .debug(TAG, "InitAndFetchProfilesTask: loading profiles")
                // Waits on the task's own thread while the load runs on the manager's serial
                // scheduler.
                blockingAwait(
                    mProfileManager.loadProfilesCompletable(
                        mSwitchedToProfileId,
                        androidx.activity.b_2(this, 9)
                    )
                )
            } catch (e: InterruptedException) {
                // The cause is logged, and taskError receives the cause when there is one,
                // otherwise the interruption itself.
                val cause: Throwable? = e.cause
                ErrorLogAndJson.logError(TAG, "loadProfiles", cause)
                taskError(e.cause ?: e)
            } catch (e: ExecutionException) {
                val cause: Throwable? = e.cause
                ErrorLogAndJson.logError(TAG, "loadProfiles", cause)
                taskError(e.cause)
            }
        }

        override fun isCompleted(): Boolean {
            return false
        }
    }

    /**
     * Refreshes the auth token and reloads the profiles.
     */
    private fun refreshTokenAndProfile(action: Runnable?) {
        // The forced token refresh runs first, blocking the scheduler thread. An interrupted
        // refresh is only logged and the reload still runs. The subscription is not kept, and
        // errors are only logged.
        io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction {
            try {
                AppManager.component.getAuthController().forceRefresh(true)
            } catch (e: InterruptedException) {
                EventHub.getInstance().error(TAG, e.message)
            }
        }
            .concatWith(loadProfilesCompletable(null, action))
            .subscribeOn(serialOpScheduler)
            .subscribe(
                { },
                { e -> EventHub.getInstance().error(TAG, e.message) }
            )
    }

    companion object {
        private const val TAG = "ProfileManager"
        private const val NO_ACTIVE_PROFILE = "No active profile"
        /**
         * Appended to the active profile's carrier to form the first billing-id key that
         * externalUserId tries.
         */
        private const val BILLINGID_POSTFIX = "_user_id"

        const val ZIP_CODE = "zip_code"

        private const val STREAM_LIMIT_CHECK = "stream-limit-check"
        /**
         * Compared exactly against the override, and ignoring case against the
         * "stream-limit-check" property.
         */
        private const val STREAM_LIMIT_ON = "on"
        private const val SUSPENDED = "suspended"

        // Used for storing account level UX Modes
        private const val UX_MODE = "ux-mode"
        private const val UX_MODE_LITE = "lite"
        private const val UX_MODE_BTE1 = "bte1"
        private const val UX_MODE_NORMAL = "normal"

        private const val OOH_MODE_BLOCKED = "blocked"

        const val EXT_CLIENT_IP = "client_ip"
        const val EXT_FIPS_CODE = "fips_code"

        const val EXT_AD_ZONE = "ad_zone"
        //region in profile extended property
        const val EXT_REGION = "region"
        private const val EXT_MOBI_VID_BILLING_ID = "vuid"
        private const val EXT_CSPIRE_VID_BILLING_ID = "omnia_id"
        const val EXT_HOME_INDICATOR = "home_indicator"
        const val EXT_OOH_MODE = "ooh-mode"
        const val EXT_ANTID = "access_network_type"
        const val EXT_IP = "ip"
        const val EXT_STANDBY_TIMER = "standby_timer"

        // In home state stored when a state change is published with override
        @JvmField
        var sOverriddenInHomeState: Boolean = false

        /**
         * Logs only the throwable's message.
         */
        @JvmStatic
        fun handleError(e: Throwable) {
            EventHub.getInstance().error(TAG, e.message)
        }

        /** Completion of a token-and-profile refresh: only logged. */
        @JvmStatic
        fun onTokenAndProfileRefreshed() {
            EventHub.getInstance().debug(TAG, "Token and profile refreshed")
        }

        /** Completion of a guest session set-up: only logged. */
        @JvmStatic
        fun onGuestSessionCreated() {
            EventHub.getInstance().debug(TAG, "Guest session created")
        }

        /**
         * Static, so it reaches the manager through the app component. It fills the local record
         * for the active id with that manager's account id and regions, marks it active and saves
         * it.
         */
        @JvmStatic
        fun setLastLoggedInProfile() {
            val profileManager = (AppManager.component as ConnectComponentImpl).profileManager
            val activeProfileId = profileManager.activeProfileId
            val manager = LocalProfileDataManager(AppPreferences.getInstance())
            // The local record returned for the active profile id is updated in place and then set
            // as the active one.
            val data = manager.getOrCreateProfile(activeProfileId)
            data.account_id = profileManager.activeProfileAccountId
            data.profile_id = activeProfileId
            data.user_regions = profileManager.userRegions
            data.is_active_profile = true
            manager.setActiveProfile(data)
            manager.saveProfiles()
        }
    }
}
