package com.symerex.client.connect.core.menu

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.deeplink.DeeplinkValidator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.connect.component.ConnectComponentImpl
import org.json.JSONArray
import org.json.JSONObject
import platform.AppConfig

/**
 * TV Menu model - loads menu data from config and caches it
 */
class TVMenuModel(
    clientConfig: ClientConfig = (AppManager.component as ConnectComponentImpl).clientConfig,
    recordingManager: RecordingManager = (AppManager.component as ConnectComponentImpl).recordingManager,
    private val profileManager: ProfileManager = (AppManager.component as ConnectComponentImpl).profileManager,
    private val deeplinkValidator: DeeplinkValidator =
        (AppManager.component as ConnectComponentImpl).appDependencies.deeplinkValidatorProvider.get(),
) : MenuModel(clientConfig, recordingManager) {
    interface Listener {
        fun onMenuItemsChanged(menuItems: List<MainNavDisplayItem>)
    }

    var mainNavItems: List<MainNavDisplayItem> = emptyList()
        private set

    var listener: Listener? = null

    init {
        // Listeners are not notified for this first build; they get only later changes from
        // refreshMenuItems.
        mainNavItems = createTVMenuList().updateConditionalMenuItems()
        subscribeToRecordingQuotaChanges()
        subscribeToClientConfigChange()
    }

    override fun refreshMenuItems() {
        val menuList: List<MainNavDisplayItem> = createTVMenuList().updateConditionalMenuItems()
        // Listeners are notified only when the rebuilt list differs, which avoids redundant menu
        // redraws on unrelated config or quota events.
        if (!isSame(menuList, mainNavItems)) {
            mainNavItems = menuList
            listener?.onMenuItemsChanged(menuList)
        }
    }

    /**
     * Drops the listener and both subscriptions; refreshes triggered afterwards through other
     * paths no longer reach any listener.
     */
    fun clean() {
        listener = null
        quotaChangeSubscription?.unsubscribe()
        configChangeDisposable?.dispose()
    }

    // Create a configuration map from a JSON object
    private fun createConfigMapFromJson(jsonObject: JSONObject): Map<String, MainNavConfigItem> {
        val mapType = object : TypeToken<Map<String, MainNavConfigItem>>() {}.type
        // An empty JSON object gives an empty map, which keeps the merges in readMenuConfig valid
        // when a config block is missing.
        return Gson().fromJson<Any>(jsonObject.toString(), mapType) as MutableMap<String, MainNavConfigItem>
    }

    // Create the TV menu display list from config
    private fun createTVDisplayMenuList(managementMode: String, uxMode: String): MutableList<MainNavDisplayItem> {
        // Read the supported menu items for the current mode
        val defaultMenu = readTVDefaultMenuList(managementMode, uxMode)
        // Get the display order list for the current mode
        val displayList: MutableList<MainNavDisplayItem> = readTVDisplayOrderList(managementMode, uxMode)
        // Get the text / icon / deeplink etc. for the current mode
        val configMap = readMenuConfig(managementMode, uxMode)

        // From the default menu, add any always-included items missing from the display list
        for (defaultItem in defaultMenu) {
            // A display entry already exists for this item
            val first: MainNavDisplayItem? = displayList.find { it.id == defaultItem.id }
            // An id already in the display order keeps its configured position and visibility;
            // only missing always_include items are appended, at the end.
            if (first != null) {
                continue
            }
            // An item marked always_include exists in the default menu.
            if (defaultItem.alwaysInclude.toBoolean()) {
                // Appended items get no visibility value, so the hidden and conditional filters
                // below never remove them.
                val newDisplayItem = MainNavDisplayItem(defaultItem.id, displayElement = defaultItem.displayElement)
                displayList.add(newDisplayItem)
            }
        }

        // Remove any item marked as hidden
        displayList.removeAll { it.visibility == "hidden" }
        // Remove any entry that has no configuration or no valid deeplink
        displayList.removeAll {
            val item = configMap[it.id]
            if (item != null) {
                return@removeAll !deeplinkValidator.isValid(item.deeplink, item.nonPCDDeeplink)
            } else {
                // Entries with no merged config are dropped, so every remaining entry has text,
                // deeplink and automation id filled in below.
                return@removeAll true
            }
        }
        // Now add the text / deeplink info to each entry
        displayList.forEach {
            val item = configMap[it.id]
            // now update the text / deeplink
            if (item != null) {
                it.displayTextKey = item.displayTextKey
                it.accessibilityTextKey = item.accessibilityTextKey

                // A non-PCD deeplink is always used as is. A PCD deeplink is kept only when the
                // PCD screen is enabled; otherwise nonPCDDeeplink replaces it.
                if (DeeplinkValidator.isPcdUri(item.deeplink).not()) {
                    it.deeplink = item.deeplink
                } else {
                    if (ClientUtils.isPcdScreenEnabled) {
                        if (DeeplinkValidator.isPcdUri(item.deeplink)) {
                            it.deeplink = item.deeplink
                        } else {
                            it.deeplink = item.nonPCDDeeplink
                        }
                    } else {
                        it.deeplink = item.nonPCDDeeplink
                    }
                }
                it.automationId = item.automationId
            }
        }
        return displayList
    }

    // Create the final menu items for the current mode
    private fun createTVMenuList(): MutableList<MainNavDisplayItem> {
        val managementMode = if (AppConfig.settings.isManaged) "managed" else "unmanaged"
        val uxMode = profileManager.uXMode.orEmpty()
        return createTVDisplayMenuList(managementMode, uxMode)
    }

    // Do the two lists have the same entries
    private fun isSame(a: List<MainNavDisplayItem>, b: List<MainNavDisplayItem>): Boolean {
        if (a.size != b.size) {
            return false
        }
        // Comparison is position by position, so a reordering counts as a change even when the
        // same items remain.
        b.forEachIndexed { index, item ->
            if (a[index] != item) {
                return false
            }
        }
        return true
    }

    // Read the menu configuration from config for  managementMode, and uxMode.
    // This contains info like label, icon, and deep link.
    private fun readMenuConfig(managementMode: String, uxMode: String): Map<String, MainNavConfigItem> {
        // Read the menu configuration list from config
        val mainNavDefaultConfigTv = if (clientConfig.hasKey("main_nav_default_config_tv")) {
            clientConfig.getJsonObject("main_nav_default_config_tv")
        } else {
            JSONObject()
        }

        val mainNavOverrideConfigTv = if (clientConfig.hasKey("main_nav_override_config_tv")) {
            clientConfig.getJsonObject("main_nav_override_config_tv")
        } else {
            JSONObject()
        }

        val defaultManagedItems = mainNavDefaultConfigTv.optJSONObject("default") ?: JSONObject()
        val overrideManagedItems = mainNavOverrideConfigTv.optJSONObject("default") ?: JSONObject()

        // Start with default items.
        var combinedMap =
            createConfigMapFromJson(defaultManagedItems) + createConfigMapFromJson(overrideManagedItems)

        // Get the management mode items.
        var defaultManagementModeItems = mainNavDefaultConfigTv.optJSONObject(managementMode) ?: JSONObject()
        var overrideManagementModeItems = mainNavOverrideConfigTv.optJSONObject(managementMode) ?: JSONObject()

        // Get the uxMode mode items. If no mode entry exists, get "default" entry
        var defaultUxModeItems = defaultManagementModeItems.optJSONObject(uxMode)
            ?: defaultManagementModeItems.optJSONObject("default") ?: JSONObject()

        // The ux-mode lookup falls back to that management mode's "default" entry, unlike the
        // top-level "default" block, which is always merged first.
        var overrideUxModeItems = overrideManagementModeItems.optJSONObject(uxMode) ?: overrideManagementModeItems.optJSONObject(
            "default"
        ) ?: JSONObject()

        // Within one level, override entries replace default entries with the same id, because the
        // right-hand map wins on duplicate keys in Kotlin map addition.
        val uxModeMap: Map<String, MainNavConfigItem> =
            createConfigMapFromJson(defaultUxModeItems) +
                createConfigMapFromJson(overrideUxModeItems)

        // Add the uxMode items
        combinedMap = combinedMap + uxModeMap

        return combinedMap
    }

    // Read the supported (default) menu list, and parse it.
    private fun readTVDefaultMenuList(managementMode: String, uxMode: String): List<MainNavListItem> {
        val mainNavListItems = readTVMenuList("main_nav_supported_list_tv", managementMode, uxMode)
        // create JSon parser
        val listType = object : TypeToken<List<MainNavListItem>>() {}.type
        return Gson().fromJson(mainNavListItems.toString(), listType)
    }

    // Read the display order list, and parse it.
    private fun readTVDisplayOrderList(managementMode: String, uxMode: String): MutableList<MainNavDisplayItem> {
        val mainNavListItems = readTVMenuList("main_nav_display_order_tv", managementMode, uxMode)
        // create JSon parser
        val listType = object : TypeToken<MutableList<MainNavDisplayItem>>() {}.type
        return Gson().fromJson(mainNavListItems.toString(), listType)
    }

    // Generic function to read the default menu and display lists.
    // Returns the right list depending on configTag, managementMode, and uxMode
    private fun readTVMenuList(configTag: String, managementMode: String, uxMode: String): JSONArray {
        var listItems: JSONArray? = null

        if (clientConfig.hasKey(configTag)) {
            val menuList = clientConfig.getJsonObject(configTag)

            listItems = if (menuList.has(managementMode)) {
                // Get the management mode items. If no mode entry exists, get "default" entry
                val managementModeItems = menuList.optJSONObject(managementMode)

                // A present key whose value is not an array yields null here, and so an empty
                // list, rather than falling back to "default".
                if (managementModeItems?.has(uxMode) ?: false) {
                    managementModeItems?.optJSONArray(uxMode)
                } else {
                    managementModeItems?.optJSONArray("default")
                }
            } else {
                // When the management mode key is missing, the top-level "default" array is used
                // and uxMode is ignored.
                menuList.optJSONArray("default")
            }
        }
        // A missing tag or missing array gives an empty list, so the menu becomes empty instead of
        // failing.
        return listItems ?: JSONArray()
    }

    // Update menu items visibility based on the current application state.
    private fun MutableList<MainNavDisplayItem>.updateConditionalMenuItems(): List<MainNavDisplayItem> {
        // The settings check runs independently of DVR support, so a conditional settings item
        // is removed in unmanaged mode either way.
        if (!isDvrSupported()) {
            // Remove DVR menu item
            this.removeAll { item -> item.id == "dvr" && item.visibility == "conditional" }
        }
        if (!AppConfig.settings.isManaged) {
            // Remove Settings menu item if running in Unmanaged mode
            this.removeAll { item -> item.id == "settings" && item.visibility == "conditional" }
        }
        // Remove the MultiView from the navigation bar if it disabled
        if (!(AppManager.component as ConnectComponentImpl).clientConfig.getBoolean("enable_multiview")) {
            // Multiview, sports, shows and movies are removed whatever their visibility, while the
            // other checks only touch "conditional" items.
            this.removeAll { item -> item.id == "multiview" }
        }

        // Remove the now playing button if it is not enabled
        if (!AppConfig.settings.isNowPlayingEnabled) {
            this.removeAll { item -> item.id == "now_playing" && item.visibility == "conditional" }
        }

        // Remove the sports hub tab if the config flag is disabled
        if (!((AppManager.component as ConnectComponentImpl).clientConfig.getConfig("enable_sports_hub") as Boolean? ?: false)) {
            this.removeAll { it.id == "sports" }
        }

        // Remove the shows hub tab if the config flag is disabled
        if (!((AppManager.component as ConnectComponentImpl).clientConfig.getConfig("enable_shows_screen") as Boolean? ?: false)) {
            this.removeAll { it.id == "shows" }
        }

        if (!((AppManager.component as ConnectComponentImpl).clientConfig.getConfig("enable_movies_screen") as Boolean? ?: false)) {
            this.removeAll { it.id == "movies" }
        }

        return this
    }
}
