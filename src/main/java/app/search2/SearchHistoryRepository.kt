/*
 * Wraps three untyped dependency slots whose meaning depends on the constructor used. The
 * recent-search methods read a ProfileManager from the first slot, AppPreferences from the second
 * and an optional StringListCallback from the third. They read or rewrite the active profile's
 * stored search list and report the result through the callback. The load methods instead cast the
 * second slot to ProfileManager and the third to PCDAggregatorAPI, adapting the API call to an
 * RxJava 3 Observable. Each slot is cast on access, so calling a method that does not match the
 * constructor throws ClassCastException.
 */
package app.search2

import android.content.Context
import app.connect.component.AppModule
import app.connect.component.ConnectComponentImpl
import app.connect.component.DependencyProvider
import app.connect.component.ContextHolder
import dagger.internal.Factory
import app.search3.StringListCallback
import app.personalization.PersonalizationProxy as ProfileSession
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.pcd.PCDScreenRequest
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.profile.LocalProfiles
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.PCDAggregatorAPI
import com.symerex.client.util.StringUtils
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Provider
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory

// [type] selects how the three dependencies are used: 0-2 build objects in get(),
// 4 loads PCD data and 5 keeps the recent searches of the active profile.
class SearchHistoryRepository : Factory<Any>, Provider<Any> {

    /**
     * Set by every constructor; get() branches only on 0, 1 and everything else.
     */
    var type: Int

    val firstDependency: Any?

    val secondDependency: Any?

    var thirdDependency: Any?

    constructor(profileManager: ProfileManager, sharedPrefsManager: AppPreferences, callback: StringListCallback?) {
        // This constructor serves the recent-search methods. A null callback just skips every
        // notification.
        type = 5
        firstDependency = profileManager
        secondDependency = sharedPrefsManager
        thirdDependency = callback
    }

    /**
     * Returns early without notifying when there is no active profile. Otherwise the callback
     * receives an empty list even if no stored profile matched.
     */
    fun clearRecentSearches() {
        val profile = (firstDependency as ProfileManager).activeProfile
        if (profile == null) // No profile, nothing to do
            return
        val manager = LocalProfileDataManager(secondDependency as AppPreferences)
        // Modify the local profile (retrieve it from the local profile manager)
        val localProfile = manager.findProfile(profile.profile_id)
        // When no stored profile matches the active id, nothing is written.
        if (localProfile != null) {
            localProfile.recent_searches.clear()
            manager.updateProfile(localProfile)
            // Save it
            manager.saveProfiles()
        }
        (thirdDependency as StringListCallback?)?.onItemsLoaded(ArrayList())
    }

    /**
     * Needs the type-4 slot layout. The API receives carouselName before offerIds, the reverse of
     * this method's parameter order.
     */
    fun loadCarousel(offerIds: String, carouselName: String, pageCursor: String?,
                     queryMap: HashMap<String, String>) =
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            (thirdDependency as PCDAggregatorAPI).getCarouselDetails(
                (secondDependency as ProfileManager).activeProfileId, carouselName, offerIds, pageCursor,
                queryMap
            )
        )

    /**
     * Reads the stored JSON straight from preferences instead of through LocalProfileDataManager.
     * An empty list comes back when there is no active profile, no matching stored profile, or the
     * JSON cannot be parsed.
     */
    fun getRecentSearches(): List<String> {
        val profile = (firstDependency as ProfileManager).activeProfile
        if (profile == null) { // No profile!
            return emptyList()
        }
        // Check local storage
        val sharedPrefsManager = secondDependency as AppPreferences
        // Must run before the static localProfilesAdapter is used below.
        sharedPrefsManager.initLocalProfilesAdapter()
        var jsonString: String? = sharedPrefsManager.prefs.getString("local_profile_data", "")
        var localProfiles: LocalProfiles? = null
        if (jsonString != null) {
            try {
                // A parse IOException is swallowed, leaving localProfiles null so the empty
                // fallback below applies.
                localProfiles = AppPreferences.localProfilesAdapter.fromJson(jsonString)
            } catch (ignore: IOException) {
            }
        }
        // Also covers fromJson returning null.
        localProfiles = localProfiles ?: LocalProfiles()
        // Takes the first stored profile whose profile_id equals the active one.
        return localProfiles.local_profiles.find {
            it.profile_id == profile.profile_id
        }?.copy()
            ?.copy()
            ?.recent_searches
            ?: emptyList()
    }

    /**
     * Needs the type-4 slot layout. Forwards every request field, plus the active profile id and
     * user regions taken from the ProfileManager.
     */
    fun loadScreen(screenRequest: PCDScreenRequest) =
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            (thirdDependency as PCDAggregatorAPI).getScreenDetails(
                (secondDependency as ProfileManager).activeProfileId, screenRequest.screenName,
                screenRequest.tokenBearer, screenRequest.echoIp, screenRequest.offerIds,
                (secondDependency as ProfileManager).userRegions, screenRequest.lineUp, screenRequest.network,
                screenRequest.ratings, screenRequest.providerId, screenRequest.genres,
                screenRequest.personId, screenRequest.pageCursor, screenRequest.length,
                screenRequest.assetCount, screenRequest.isBeta, screenRequest.isOOH,
                screenRequest.shouldIncludeAdDetails, screenRequest.appName, screenRequest.appType,
                screenRequest.deviceId, screenRequest.isLimitAdTrackingEnabled, screenRequest.deviceType,
                screenRequest.multiChannelVideoDistributor, screenRequest.adSize,
                screenRequest.deviceLanguage, screenRequest.deviceCountry, screenRequest.deviceManufacturer,
                screenRequest.deviceModelNo, screenRequest.deviceBrand,
                screenRequest.platform, screenRequest.correlator, screenRequest.organization,
                screenRequest.localeLang, screenRequest.localeCountry
            )
        )

    /**
     * Keeps the active profile's searches newest-first, without repeats, capped at six.
     */
    fun addRecentSearch(query: String) {
        val profile = (firstDependency as ProfileManager).activeProfile
        if (profile == null) { // No profile, nothing to do
            return
        }
        val manager = LocalProfileDataManager(secondDependency as AppPreferences)
        val localProfile = manager.findProfile(profile.profile_id)
        // When no stored profile matches, nothing is saved, but the callback still receives a
        // one-item list holding the query.
        if (localProfile != null) {
            // We found a local profile - modify the recent search list
            val searches = localProfile.recent_searches
            // Removes the earlier occurrence so the query moves to the front instead of appearing
            // twice. For example, adding "c" to [a,b,c,d] gives [c,a,b,d].
            if (searches.contains(query)) {
                searches.removeAt(searches.indexOf(query))
            }
            searches.add(0 /* index */, query)
            // Keep only the six most recent searches
            if (searches.size > 6)
                // The list grows by at most one per call, so dropping index 6 restores the cap.
                // For example, adding "g" to [a,b,c,d,e,f] gives [g,a,b,c,d,e].
                searches.removeAt(6 /* index */)
            (thirdDependency as StringListCallback?)?.onItemsUpdated(searches)
            // Save it
            manager.updateProfile(localProfile)
            // The callback hears onItemsUpdated before the save and onItemsLoaded after it.
            manager.saveProfiles()
            (thirdDependency as StringListCallback?)?.onItemsLoaded(localProfile.recent_searches)
        } else
            (thirdDependency as StringListCallback?)?.onItemsLoaded(listOf(query))
    }

    override fun get(): Any =
        when (type) {
            // Matches the single-provider constructor: resolves a context, a database name and a
            // schema version, then builds a SchemaManager.
            0 -> {
                val context = (firstDependency as Provider<*>).get() as Context?
                val name = (secondDependency as Provider<*>).get() as String?
                val intValue = (thirdDependency as Provider<*>).get() as Int
                SchemaManager_Factory.newInstance(context, name, intValue)
            }
            1 -> {
                // The third slot holds the module.
                val module = thirdDependency as AppModule?
                val controller = (firstDependency as Provider<*>).get() as AuthController
                val manager = (secondDependency as Provider<*>).get() as NetworkManager
                // Throws NullPointerException when the module is null; its value is not otherwise
                // used.
                module!! // the providing module must be set
                IPChecker(controller, manager)
            }
            else -> {
                val module = thirdDependency as ContextHolder?
                val context = (firstDependency as Provider<*>).get() as Context
                val manager = (secondDependency as Provider<*>).get() as ProfileManager
                module!! // the providing module must be set
                // The session is refreshed from the context only when the active profile id is
                // non-empty; otherwise it is returned as created.
                val session = ProfileSession()
                if (StringUtils.isNotEmpty(manager.activeProfileId)) {
                    session.refreshModel(context)
                }
                session
            }
        }

    /**
     * The module goes into the third slot and the providers into the first two, matching the casts
     * in get().
     */
    constructor(module: Any?, firstProvider: Provider<*>?, secondProvider: Provider<*>?, type: Int) {
        this.type = type
        thirdDependency = module
        firstDependency = firstProvider
        secondDependency = secondProvider
    }

    /**
     * Fills the second and third slots with the library's database-name and schema-version
     * factories, so get() builds a SchemaManager.
     */
    constructor(contextProvider: Provider<*>?) {
        type = 0
        firstDependency = contextProvider
        secondDependency = EventStoreModule_DbNameFactory.create()
        thirdDependency = EventStoreModule_SchemaVersionFactory.create()
    }

    /**
     * Supplies the slot layout that loadCarousel and loadScreen expect.
     */
    constructor(provider: DependencyProvider, profileManager: ProfileManager, pcdAggregatorAPI: PCDAggregatorAPI) {
        type = 4
        firstDependency = provider
        secondDependency = profileManager
        thirdDependency = pcdAggregatorAPI
    }

    /**
     * Stores the items, a default cache time and false. get() has no branch specific to type 3.
     */
    constructor(items: List<*>?) {
        type = 3
        secondDependency = MobiRestConnector.CACHE_TIME_DEFAULT
        thirdDependency = false
        firstDependency = items
    }

    /**
     * Takes its dependencies from the global AppManager provider, casting it to
     * ConnectComponentImpl, and creates a fresh PCDAggregatorAPI service from the rest connector.
     */
    constructor() {
        val provider: DependencyProvider = AppManager.getDependencyProvider()
        val manager: ProfileManager = (provider as ConnectComponentImpl).profileManager
        val newService: PCDAggregatorAPI =
            provider.restConnectorProvider.get().getNewService(PCDAggregatorAPI::class.java) as PCDAggregatorAPI
        type = 4
        firstDependency = provider
        secondDependency = manager
        thirdDependency = newService
    }

}
