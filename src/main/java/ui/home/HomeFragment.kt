/*
 * Home screen fragment whose module content comes from a HomeNavProvider built from the app's
 * dependency component.
 */
package ui.home

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.modules.ModuleBaseFragment
import app.modules.ModuleContentProvider

class HomeFragment : ModuleBaseFragment() {

    override fun getScreenName(): String {
        return "Home"
    }

    override fun createContentProvider(): ModuleContentProvider {
        // Every argument casts the dependencies to ConnectComponentImpl, so any other
        // implementation throws. The search repository is passed as the aggregator source and
        // networkConfig as the dictionary.
        return HomeNavProvider(requireContext(), (AppManager.getAppDependencies() as ConnectComponentImpl).searchRepository,
                (AppManager.getAppDependencies() as ConnectComponentImpl).profileManager,
                (AppManager.getAppDependencies() as ConnectComponentImpl).clientConfig,
                (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig)
    }
}
