/*
 * Builds per-position tab data from a list of TabSpec: parallel lists of fragment class names and
 * titles, plus two maps from a tab's tag key and id key to its position. Titles are resolved once,
 * in the constructor, through the network config's string lookup, so they keep the values read at
 * construction. Fragments are made lazily by reflection from the class name at a position and
 * cached by that position. TabPagerAdapter reads the count, titles and fragments from here and
 * also writes into the same cache.
 */
package app.filter;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;

import java.util.ArrayList;
import java.util.List;

import app.connect.component.ConnectComponentImpl;

public final class TabConfig<F extends Fragment> {
    public final Context context;
    public final List<TabSpec> tabs;
    /**
     * Keyed by tab position; filled by getFragment and overwritten by
     * TabPagerAdapter.instantiateItem, so it holds the last instance either of them stored.
     */
    public final ArrayMap<Integer, Fragment> fragmentCache;
    /**
     * If two tabs share a tag key, put keeps the later position; the same holds for idIndex.
     */
    public final ArrayMap<String, Integer> tagIndex;
    public final ArrayMap<String, Integer> idIndex;
    public final ArrayList fragmentClassNames;
    public final ArrayList titles;

    public TabConfig(Context ctx, List<TabSpec> tabList) {
        context = ctx;
        tabs = tabList;

        fragmentCache = new ArrayMap<>();
        tagIndex = new ArrayMap<>();
        idIndex = new ArrayMap<>();
        fragmentClassNames = new ArrayList();
        titles = new ArrayList();
        // Index i in fragmentClassNames and titles always matches position i in tabs, which is
        // what lets adapters use one position for all of them.
        for (int i = 0; i < tabList.size(); i++) {
            TabSpec tab = tabs.get(i);
            fragmentClassNames.add(tab.fragmentClassName);
            tagIndex.put(tab.tagKey, i);
            idIndex.put(tab.idKey, i);
            titles.add(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getStringByKey(tab.titleKey));
        }
    }

    public final int getCount(){
        return fragmentClassNames.size();
    }

    /**
     * Reflection needs a public no-argument constructor on the named class; its failures are
     * thrown to the caller. For example, the first call for index 1 creates and caches the
     * fragment, and a second call returns that same instance.
     */
    public final F getFragment(int index) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        F ret = (F) fragmentCache.getOrDefault(index, null);
        if (ret == null) {
            ret = (F) Class.forName((String) fragmentClassNames.get(index)).newInstance();
            fragmentCache.put(index, ret);
        }

        return ret;
    }

    /**
     * A tag key match takes precedence; the id map is consulted only when no tag has this key.
     */
    public final int getTabPosition(String tabIdentifier) {
        Integer ret = tagIndex.getOrDefault(tabIdentifier, null);
        return (null == ret) ? idIndex.getOrDefault(tabIdentifier, null) : ret;
    }

    public final static class TabSpec {
        public final String titleKey;
        public final String secondaryKey;
        public final String tagKey;
        public final int titleResId;
        public final String fragmentClassName;
        public final String idKey;
        public final int flags;
        public String label;
        public boolean selected;

        public TabSpec(String fragment, String title, int titleRes, String tag, String id) {
            // Short form: empty subtitle and flags of -1.
            this(fragment, title, "", tag, titleRes, -1, id);
        }

        public TabSpec(String fragment, String title, String subTitle, String tag, int titleRes, int flags, String id) {
            selected = false;
            titleResId = titleRes;
            fragmentClassName = fragment;
            titleKey = title;
            secondaryKey = subTitle;
            tagKey = tag;
            idKey = id;
            this.flags = flags;
        }
    }
}
