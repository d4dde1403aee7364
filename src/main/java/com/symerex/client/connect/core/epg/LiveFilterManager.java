/*
 * Lazily created singleton holding the live filter list parsed from client config, the selected
 * filter, the enabled flag and favorites-only mode. The mode itself is stored through
 * FavoritesManager for the active profile. Registered listeners get onFilterChanged only when the
 * enabled flag flips, and onFavoritesChanged on every setFavoritesOnly call. Both freemium flags
 * are read once, at construction.
 */
package com.symerex.client.connect.core.epg;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Singleton manager that keeps the state of the live filters and of the favorites only mode
 */
public final class LiveFilterManager
{
    public static LiveFilterManager instance;

    public final FavoritesManager favorites;
    /**
     * Listeners are kept in insertion order, and adding one twice keeps a single entry. Entries
     * are cast to LiveFilterListener when notified.
     */
    public final LinkedHashSet listeners = new LinkedHashSet();
    /**
     * The empty starting list marks the filters as not yet loaded for getFilters.
     */
    public List<LiveFilter> filters = Collections.emptyList();
    public LiveFilter selectedFilter;
    public boolean enabled;
    /** Only the channels the account can watch are shown ("filter_freemium_content_client"). */
    public boolean subscriptionsOnly;
    /** The server narrows the programs to the account's purchased offers ("filter_freemium_content_server"). */
    public boolean filterFreemiumContentServer;

    public LiveFilterManager()
    {
        favorites = ((ConnectComponentImpl) AppManager.appDependencies).getFavoritesManager();
        subscriptionsOnly = ServiceAccessor.getClientConfig().getBoolean("filter_freemium_content_client");
        filterFreemiumContentServer = ServiceAccessor.getClientConfig().getBoolean("filter_freemium_content_server");
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized LiveFilterManager getInstance()
    {
        if (instance == null)
        {
            instance = new LiveFilterManager();
        }
        return instance;
    }

    /**
     * Retrieves the list with live filters
     */
    public final List<LiveFilter> getFilters()
    {
        // Parsing is retried on every call while the list is empty. That covers a blank config
        // string, a parse error, or config that parses to an empty list.
        if (StringUtils.isEmpty(filters))
        {
            try
            {
                String filterConfig = ServiceAccessor.getClientConfig().getString("tv_live_filters");
                if (StringUtils.isNotBlank(filterConfig))
                {
                    // The TypeToken subclass keeps the generic ArrayList<LiveFilter> type that
                    // Gson needs to build typed elements.
                    Type listType = new LiveFilterListType().getType();
                    filters = new Gson().fromJson(filterConfig, listType);
                }
            }
            catch (IllegalStateException e)
            {
                // After either error the previous, empty list is kept and returned.
                EventHub.getInstance().error("i0", "Failed to load filters for Live/EPG with error: " + e.getMessage());
            }
            catch (JsonSyntaxException e)
            {
                EventHub.getInstance().error("i0", "Failed to load filters for Live/EPG with error: " + e.getMessage());
            }
        }

        return filters;
    }

    public final boolean isFavoritesOnly()
    {
        return FavoritesManager.isFavoriteModeForActiveProfile(this.favorites);
    }

    /**
     * Selects the first filter found that have the input display name and sets that as the currently selected filter
     */
    public final void selectFilterByName(String displayName)
    {
        // Matching ignores case and the first match wins, so "sports" selects a filter named
        // "Sports". With no match, the selection is cleared to null.
        for (LiveFilter filter : getFilters())
        {
            if (filter.display_name.equalsIgnoreCase(displayName))
            {
                this.selectedFilter = filter;
                return;
            }
        }

        this.selectedFilter = null;
    }

    /**
     * Turns on|off live filtering and notifies the listeners when the state changes.
     */
    public final void setEnabled(boolean enable)
    {
        // The previous state is kept so listeners are notified only on a real change. For example,
        // setEnabled(true) twice in a row notifies once.
        boolean needClean = enabled;
        enabled = enable;

        if (enabled != needClean)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext())
            {
                ((LiveFilterManager.LiveFilterListener) iterator.next()).onFilterChanged();
            }
        }
    }

    public final void setFavoritesOnly(boolean onlyFavorites)
    {
        EventHub.getInstance().debug("Favorites", "Set Favorites Only Mode: " + onlyFavorites);
        // Unlike setEnabled, listeners are notified even when the mode does not change.
        this.favorites.updateFavoriteOnlyModeForActiveProfile(onlyFavorites);

        Iterator iterator = listeners.iterator();

        while (iterator.hasNext())
        {
            ((LiveFilterManager.LiveFilterListener) iterator.next()).onFavoritesChanged();
        }

    }

    public interface LiveFilterListener
    {
        void onFilterChanged();

        void onFavoritesChanged();
    }
}
