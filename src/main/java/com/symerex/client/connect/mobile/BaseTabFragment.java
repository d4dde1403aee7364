/*
 * Abstract base for fragments placed in the tab pager. Each instance fetches the localized strings
 * and the preferences instance when it is constructed. Subclasses supply a page name and in-app
 * navigation, while tab selection and deep-link delivery do nothing by default.
 */
package com.symerex.client.connect.mobile;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.ClientUtils;
import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;

/**
 * base class for all fragments that are added to TabPagerAdapter.
 */
public abstract class BaseTabFragment extends Fragment {
    /**
     * Fetched at construction, so AppManager.appDependencies must already be a
     * ConnectComponentImpl or the cast fails.
     */
    public final LocalizedStrings repository = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
    public final AppPreferences preferences = AppPreferences.getInstance();
    public String screenName;
    public int tabIndex;
    public boolean visible;
    public boolean isEnabled = true;
    public boolean isLoading = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext();
        int flag = ClientUtils.INIT_FLAG;
    }

    public abstract String getPageName();

    public void onTabSelected() {
    }

    public abstract void onNavigateTo(String link);

    /**
     * BaseMainActivity calls this when a deep link targets an already cached tab fragment.
     */
    public void onDeepLinkReceived(String link) {
    }
}
