/*
 * Pager adapter that passes a pending deep link to the tab it targets. When the fragment created
 * for position i matches the host's pendingDeepLink, the path goes into that fragment's arguments
 * under "deeplink_handler_bundle_key". The request is then cleared, so it is delivered only once.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.filter.TabConfig;
import app.filter.TabPagerAdapter;

public final class DeepLinkPagerAdapter extends TabPagerAdapter {
    public final BaseMainActivity hostActivity;

    public DeepLinkPagerAdapter(MainActivity mainActivity, FragmentManager fragmentManager, TabConfig<BaseTabFragment> tabConfig) {
        super(fragmentManager, tabConfig);
        this.hostActivity = mainActivity;
    }

    @Override
    public final Fragment createFragment(int i) {
        Fragment fragment = super.createFragment(i);
        if (fragment != null) {
            BaseMainActivity baseMainActivity = this.hostActivity;
            BaseMainActivity.DeepLinkRequest deepLinkRequest = baseMainActivity.pendingDeepLink;
            if (deepLinkRequest != null && deepLinkRequest.position == i) {
                Bundle bundle = new Bundle();
                bundle.putString("deeplink_handler_bundle_key", baseMainActivity.pendingDeepLink.path);
                // setArguments replaces any argument bundle the base adapter may have set on the
                // fragment.
                fragment.setArguments(bundle);
                baseMainActivity.pendingDeepLink = null;
            }
        }
        return fragment;
    }
}
