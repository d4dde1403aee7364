/*
 * Builds the mobile main navigation list from the client config's "main_nav" JSON, or from a fixed
 * default list when it has no "mobile" key. Only supported ids are kept, and "dvr" is dropped when
 * DVR is unsupported. The list is built once at construction and rebuilt by refreshMenuItems,
 * which tells the listener only when the result differs from the current list.
 */
package com.symerex.client.connect.core.menu

import app.connect.component.ConnectComponentImpl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import org.json.JSONArray
import org.json.JSONObject

class MobileMenuModel(clientConfig: ClientConfig = (AppManager.appDependencies as ConnectComponentImpl).getClientConfig(),
                      recordingManager: RecordingManager = (AppManager.appDependencies as ConnectComponentImpl).getRecordingManager()
) : MenuModel(clientConfig = clientConfig, recordingManager = recordingManager) {

    private val mobileDefaultMenuItems = listOf(
        MenuItem("home", "label"),
        MenuItem("guide", "label"),
        MenuItem("shows", "label"),
        MenuItem("movies", "label"),
        MenuItem("dvr", "icon")
    )

    private val mobileSupportedMenuItems = listOf("home", "guide", "shows", "movies", "dvr")

    var listener: Listener? = null

    var mainNavItems: List<MenuItem> = emptyList()
        private set

    interface Listener {
        fun onMenuItemsChanged(menuItems: List<MenuItem>)
    }

    init {
        mainNavItems = createMobileMenuList().updateConditionalMenuItems()
        subscribeToRecordingQuotaChanges()
        subscribeToClientConfigChange()
    }

    private fun createMobileMenuList(): MutableList<MenuItem> {
        val allConfiguredMenuItems = clientConfig.getString("main_nav")
        val mobileMenuItems = JSONObject(allConfiguredMenuItems)
        return if (mobileMenuItems.has("mobile")) {
            // If "mobile" exists but is not an array, optJSONArray yields null, so "[]" is parsed
            // and the menu becomes empty rather than the defaults.
            mobileMenuItems.optJSONArray("mobile").let {
                val type = object : TypeToken<List<MenuItem>>() {
                }.type
                Gson().fromJson<MutableList<MenuItem>>(it?.toString() ?: JSONArray().toString(), type)
            }
        } else {
            mobileDefaultMenuItems.toMutableList()
        }.apply {
            // Drop configured items this client does not support
            removeAll { !mobileSupportedMenuItems.contains(it.id) }
        }
    }

    /**
     * Order-sensitive check using MenuItem equality: the same items in a different order count as
     * different.
     */
    private fun isSame(list1: List<MenuItem>, list2: List<MenuItem>): Boolean {
        if (list1.size != list2.size)
            return false
        list2.forEachIndexed { i, item ->
            if (list1[i] != item)
                return false
        }
        return true
    }

    /**
     * Mutates the receiver in place and returns that same list.
     */
    private fun MutableList<MenuItem>.updateConditionalMenuItems(): List<MenuItem> {
        if (!isDvrSupported()) {
            removeAll { it.id == "dvr" }
        }
        return this
    }

    /**
     * After this, refreshMenuItems still updates mainNavItems but notifies no one.
     */
    fun clean() {
        listener = null
        quotaChangeSubscription?.unsubscribe()
        configChangeDisposable?.dispose()
    }

    override fun refreshMenuItems() {
        val menuItems = createMobileMenuList().updateConditionalMenuItems()

        // Skips the assignment and callback when nothing changed, so repeated refreshes with
        // identical config are silent.
        if (!isSame(menuItems, mainNavItems)) {
            mainNavItems = menuItems
            listener?.onMenuItemsChanged(menuItems)
        }
    }
}
