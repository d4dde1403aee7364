package app.filter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;

import com.symerex.client.connect.core.log.EventHub;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    public final TabConfig tabConfig;

    /**
     * The count, titles and created fragments all come from this config.
     */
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
        return POSITION_NONE;
    }


    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = null;

        if (this.mFragments.size() > position) {
            fragment = this.mFragments.get(position);
        }

        if (fragment == null) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            fragment = createFragment(position);
            if (this.mSavedState.size() > position) {
                Fragment.SavedState saved = this.mSavedState.get(position);
                if (saved != null) {
                    fragment.setInitialSavedState(saved);
                }
            }
            // Pads with nulls so set(position) below is within bounds.
            while (this.mFragments.size() <= position) {
                this.mFragments.add(null);
            }
            fragment.setMenuVisibility(false);
            if (mBehavior == BEHAVIOR_SET_USER_VISIBLE_HINT) {
                fragment.setUserVisibleHint(false);
            }

            this.mFragments.set(position, fragment);

            // 1 = add operation
            mCurTransaction.doAddOp(container.getId(), fragment, null, 1);

            if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                mCurTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }

        // Every instantiated page is recorded in the config cache, including reused ones.
        tabConfig.fragmentCache.put(position, fragment);
        return fragment;
    }

    public Fragment createFragment(int position){
        try {
            return tabConfig.getFragment(position);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // On failure the error is logged and null is returned, which instantiateItem then
            // dereferences.
            EventHub.getInstance().error("c", e.toString());
        }
        return null;
    }
}
