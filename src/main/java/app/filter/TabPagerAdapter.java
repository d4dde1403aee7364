/*
 * Feeds TabConfig into a FragmentStatePagerAdapter: page count and titles come straight from the
 * config, and pages come from its reflective, position-keyed fragment cache. Each page the pager
 * instantiates is written back into that cache, so the config and the pager refer to the same
 * fragment for a position.
 */
package app.filter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;

import com.symerex.client.connect.core.log.EventHub;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    public final TabConfig tabConfig;

    public TabPagerAdapter(FragmentManager fragmentManager, TabConfig<? extends Fragment> tabconfig) {
        super(fragmentManager);

        tabConfig = tabconfig;
    }

    @Override
    public final int getCount() {
        return tabConfig.getCount();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (String) tabConfig.titles.get(position);
    }

    // Always reports the item position as changed
    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page is gone whenever notifyDataSetChanged
        // runs, so it asks for each page again.
        return POSITION_NONE;
    }


    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The pager reuses the page it holds for this position, or makes it through getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        // Writing the pager's fragment back keeps TabConfig's cache in step with the fragment
        // actually shown at this position.
        tabConfig.fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public final Fragment getItem(int position) {
        return createFragment(position);
    }

    public Fragment createFragment(int position){
        try {
            return tabConfig.getFragment(position);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // On a reflection failure the exception text is logged and null is returned as the
            // page.
            EventHub.getInstance().error("c", e.toString());
        }
        return null;
    }
}
