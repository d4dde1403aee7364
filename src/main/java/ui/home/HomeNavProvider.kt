/*
 * Supplies the home screen's title, screen name and sections. Sections are loaded as an Observable
 * stream from a homepage aggregator model, and the title picks either the lite or the regular home
 * menu string.
 */
package ui.home

import android.content.Context
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.modules.models.HomepageAggregatorModuleModel
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.aggregator.TileSource
import app.localization.LocalizedStrings
import tilelist.ModuleSection
import app.modules.ModuleContentProvider
import rx.Observable

class HomeNavProvider(context: Context?, aggregatorModel: TileSource, private val profileManager: ProfileManager,
                      private val clientConfig: ClientConfig, private val dictionary: LocalizedStrings) : ModuleContentProvider {

    /**
     * The parameter is nullable, but context!! makes construction throw when the context is null.
     */
    private val menuModel: HomepageAggregatorModuleModel = HomepageAggregatorModuleModel(context!!, aggregatorModel)

    override fun getTitle(): String {
        // The lite title needs both lite UX mode on the profile and a main_nav value containing
        // tv_lite; either one alone gives the regular title.
        if (profileManager.isLiteUXMode && clientConfig.getString("main_nav").contains("tv_lite")) {
            return dictionary.getResolvedString(R.string.home_menu_lite)
        } else {
            return dictionary.getResolvedString(R.string.home_menu)
        }
    }

    override fun getScreenName(): String {
        return "Home"
    }

    override fun getSections(): Observable<ModuleSection> {
        return menuModel.loadModules()
    }
}
