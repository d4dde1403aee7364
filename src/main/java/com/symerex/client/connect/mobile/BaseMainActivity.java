/*
 * Hosts a tabbed pager screen. Subclasses create the pager and tab bar in initViews() and the tab
 * adapter in initAdapter(); init() then wires the page listener and swipe setting, shows the tab
 * bar only when there is more than one tab, and routes the launching intent's deep link to a tab.
 * A path goes to the first page when it equals getDeepLinkPath(), to a tab the adapter indexes by
 * id or tag, or to a recordings tab. Any other path opens an error dialog that closes the
 * activity. If the target fragment does not exist yet, the request waits in pendingDeepLink.
 */
package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import com.fortcollins.tv.platform.R;
import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreBaseActivity;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.util.StringUtils;
import app.dialog.ErrorAlertDialog;
import app.filter.TabConfig;

public abstract class BaseMainActivity extends BaseMobileActivity {

    public CustomSwipeViewPager contentPager;
    public TabConfig<BaseTabFragment> tabAdapter;
    public TabLayout tabLayout;
    /**
     * Index of the selected tab; onStart uses it to pick screenTitle and to restore the pager.
     */
    public int currentPage;
    /**
     * Set only when the deep-link target tab has no cached fragment yet; DeepLinkPagerAdapter
     * hands it to that fragment when it is created and then clears it.
     */
    public DeepLinkRequest pendingDeepLink;
    public boolean isInitialized;
    /** Class name of the fragment of the current tab; names the activity in logs. */
    public String screenTitle;

    /**
     * Swiping between tabs is allowed only when AppManager reports a mobile device.
     */
    public boolean isSwipeEnabled() {
        return AppManager.isMobile();
    }

    public abstract androidx.viewpager.widget.ViewPager.OnPageChangeListener getPageChangeListener();

    public abstract String getDeepLinkPath();

    public abstract void initViews();

    public abstract void initAdapter();

    /**
     * The URI path selects the tab, and the "goto_app_extra_uri" extra is handled afterwards; the
     * extra is checked even when the intent has no URI data.
     */
    public final void handleDeepLink2(final Intent intent) {
        if (intent == null) {
            return;
        }
        final Uri data = intent.getData();

        if (data != null && data.getPath() != null) {
            final String path = data.getPath();
            EventHub.getInstance().debug(CoreBaseActivity.TAG, "checkDeepLinkData Path {} ", path);

            if (path.equalsIgnoreCase(getDeepLinkPath())) {
                currentPage = 0;
                contentPager.setCurrentItem(0, true);
            } else {
                final TabConfig<BaseTabFragment> adapter = tabAdapter;

                int index;
                // This only tests whether the adapter knows the path by id or tag; index is either
                // 0 or -1, and the real position comes from getTabPosition below.
                if (!adapter.idIndex.containsKey(path) && !adapter.tagIndex.containsKey(path)) {
                    index = -1;
                } else {
                    index = 0;
                }
                final boolean valid = index != -1;
                if(!valid){
                    final TabConfig<BaseTabFragment> tabConfig = tabAdapter;
                    int position = -1;
                    // Fallback for unindexed paths: the first tab whose fragment class name
                    // contains "ManageRecordingsContainerFragment" is chosen, but only if the path
                    // contains the new_path_dvr string.
                    for(int i=0; i < tabConfig.fragmentClassNames.size(); i++){
                        if(((String) tabConfig.fragmentClassNames.get(i)).contains("ManageRecordingsContainerFragment") &&
                                path.contains(tabConfig.context.getString(R.string.new_path_dvr))){
                            position = i;
                            break;
                        }

                    }
                    if(position != -1){
                        currentPage = position;
                        contentPager.setCurrentItem(currentPage, true);

                        final TabConfig<BaseTabFragment> tabPager = tabAdapter;
                        final int pos = currentPage;
                        // fragmentCache is keyed by tab position; a cached fragment gets the path
                        // at once, otherwise the request is kept until DeepLinkPagerAdapter
                        // creates it.
                        final BaseTabFragment fragment = (BaseTabFragment) tabPager.fragmentCache.getOrDefault(pos, null);
                        if (fragment != null) {
                            fragment.onDeepLinkReceived(path);
                        } else {
                            pendingDeepLink = new DeepLinkRequest(path, currentPage);
                        }
                    } else {
                        final ErrorAlertDialog.ErrorAlertBuilder builder =
                                new ErrorAlertDialog.ErrorAlertBuilder(ErrorType.DEEPLINK_ERROR);
                        // Closing the deep-link error dialog finishes this activity.
                        builder.closeListener = BaseMainActivity.this::finish;
                        builder.create();
                    }
                } else {
                    currentPage = tabAdapter.getTabPosition(path);
                    contentPager.setCurrentItem(currentPage, true);
                }
            }
        }

        final BaseBundle extraInfo = intent.getExtras();
        if (extraInfo != null && extraInfo.containsKey("goto_app_extra_uri")) {
            final String storeUrl = extraInfo.getString("goto_app_extra_uri");
            androidx.appcompat.widget.j_2.openDeepLink(this, storeUrl);
        }
    }

    /**
     * Keeps the text after the last dot, e.g. "a.b.LiveContainerFragment" becomes
     * "LiveContainerFragment"; a null or empty title yields "EMPTY_TAG".
     */
    public final String getSimpleTagName() {
        String activityTag = StringUtils.isEmpty(screenTitle) ? "EMPTY_TAG" :
                screenTitle;
        if (activityTag.contains(".")) {
            activityTag = activityTag.substring(activityTag.lastIndexOf(".") + 1);
        }
        return activityTag;
    }

    /**
     * Precondition: initViews() must have set contentPager and tabLayout, or an
     * IllegalStateException is thrown; the deep link is handled only after the adapter exists.
     */
    public final void init() {
        if (contentPager != null && tabLayout != null) {
            contentPager.addOnPageChangeListener(getPageChangeListener());
            contentPager.setSwipe(isSwipeEnabled());

            initAdapter();

            if(tabAdapter != null){
                tabLayout.setVisibility(tabAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            }

            handleDeepLink2(getIntent());
        } else {
            throw new IllegalStateException("ViewPager or Tab Layout must be initialize in initViews()");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupToolbar();
        // The layout must be set before initViews() looks up its views, and init() must follow
        // initViews().
        setContentView(R.layout.activity_main);
        initViews();
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty adapter is skipped, which also avoids dividing by zero below.
        if (tabAdapter != null) {
            if (tabAdapter.getCount() != 0) {
                // The modulo keeps the index in range, e.g. currentPage 4 with 3 tabs reads the
                // name at index 1.
                screenTitle = (String) tabAdapter.fragmentClassNames.get(currentPage % tabAdapter.getCount());
                contentPager.setCurrentItem(currentPage);
            }
        }
    }

    /**
     * A deep-link path together with the tab position it targets, held until that tab's fragment
     * is created.
     */
    public final class DeepLinkRequest {
        public final String path;
        public final int position;

        public DeepLinkRequest(String path, int position) {
            this.path = path;
            this.position = position;
        }
    }

}
