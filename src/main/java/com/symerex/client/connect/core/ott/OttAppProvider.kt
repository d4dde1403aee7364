package com.symerex.client.connect.core.ott

import com.google.gson.Gson
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OttApp
import com.symerex.client.rest.data.OttProviderData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Holds the OTT provider list loaded from core services and the active profile's choice of
 * streaming apps. Selection is by provider id; the profile setting stores the external ids of the
 * user-selectable apps that are turned off.
 */
class OttAppProvider(val profileManager: ProfileManager, val config: ClientConfig) {

    enum class ImageName(val value: String) { LOGO("logo") }

    /** Provider types by UX mode ("default" as fallback), for managed and unmanaged devices. */
    class ProviderTypes(
        val managed: Map<String, String> = emptyMap(),
        val unmanaged: Map<String, String> = emptyMap()
    )

    val uxModeProvider: ProfileManager get() = profileManager

    /** Read from the "supported_provider_type" client config value, a JSON object. */
    val superAggregationProviderTypes: ProviderTypes
        get() = Gson().fromJson(config.getString("supported_provider_type"), ProviderTypes::class.java)
            ?: ProviderTypes()

    var apps: List<OttProviderData> = emptyList()
        private set
    var appsById: Map<String, OttProviderData> = emptyMap()
        private set
    var isProvidersLoaded = false
        private set
    var unselectedApps: UnselectedProvidersSetting? = null
    val selectedAppIds: MutableSet<String> = LinkedHashSet()

    /** The user-selectable apps in display order, each flagged with its current selection. */
    val appList: List<OttApp>
        get() = apps.filter { it.isUserSelectable }
            .map { OttApp(it.id, it.name, it.images, it.displayOrder, selectedAppIds.contains(it.id)) }
            .sortedWith(DisplayOrderComparator())

    init {
        profileManager.profileChangedObservable.subscribe(ActiveProfileChangeListener(this))
    }

    /** Apps that are not user-selectable stay selected whatever the setting says. */
    fun applyUnselectedApps(setting: UnselectedProvidersSetting?) {
        val unselected = setting?.unselectedProviderIds.orEmpty()
        selectedAppIds.clear()
        apps.filter { !it.isUserSelectable || !unselected.contains(it.externalProviderId) }
            .mapTo(selectedAppIds) { it.id }
    }

    /** ids is the JSON of the profile's UnselectedProvidersSetting. */
    fun setUnselectedAppIds(ids: String?) {
        LoadUnselectedOttAppsIdsCallback(this).invoke(ids)
    }

    /** Reloads the list and publishes it only when the set of provider ids changed. */
    fun refresh() {
        Observable.just(Unit)
            .flatMap { ProviderRefreshFunction(this).apply(it) as Observable<Any> }
            .map { ProviderMapFunctions.MAPPER.apply(it) }
            .filter(ProviderKeysChangedPredicate(this))
            .subscribeOn(Schedulers.io())
            .subscribe(ProviderUpdateConsumer(this)) { e ->
                EventHub.getInstance().error("OttAppProvider", "Refreshing Providers list failed: {}", e)
            }
    }

    private fun find(providerId: String?): OttProviderData? = providerId?.let { appsById[it] }

    fun getApp(providerId: String?): OttApp? =
        find(providerId)?.let { OttApp(it.id, it.name, it.images, it.displayOrder, selectedAppIds.contains(it.id)) }

    fun getDisplayName(providerId: String?): String = find(providerId)?.name ?: ""

    /** "" for a provider that is not in the list. */
    fun getExternalProviderId(providerId: String?): String = find(providerId)?.externalProviderId ?: ""

    /** The external id that apps are keyed by, or the id itself when the provider has none. */
    fun normalizeProviderId(providerId: String?): String =
        getExternalProviderId(providerId).ifEmpty { providerId ?: "" }

    fun getProviderLogo(providerId: String?): ImageData? =
        find(providerId)?.images?.firstOrNull { it.name == ImageName.LOGO.value }

    fun sortByDisplayOrder(media: MutableList<MediaData>): List<MediaData> {
        media.sortWith(ProviderDisplayOrderMediaComparator(this))
        return media
    }

    companion object {
        /** Replaces the list and re-applies the stored unselected apps to it. */
        @JvmStatic
        fun updateApps(provider: OttAppProvider, providers: List<OttProviderData>) {
            provider.apps = providers
            provider.appsById = providers.associateBy { it.id }
            provider.applyUnselectedApps(provider.unselectedApps)
            provider.isProvidersLoaded = true
        }
    }
}
