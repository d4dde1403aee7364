/*
 * Receives the loaded channel list for an EPG fragment and refreshes the fragment with it. It
 * first passes the bare channels to the fragment's callback, if one is set. It then replaces the
 * row adapter's items and shows the separator. Next it chooses focus: restore on first creation,
 * restore after a requested reload, otherwise keep the focused channel or fall back to the first
 * one. Last, it wires a dispatcher into the loader's holder and subscribes to recordings.
 */
package com.symerex.client.connect.core.epg;

import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import rx.functions.Action1;
import app.flags.FeatureOverrides;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListLoadCallback implements Action1
{
    public final EpgFragment host;

    public ChannelListLoadCallback(EpgFragment host)
    {
        this.host = host;
    }

    @Override
    public final void call(Object channels_raw)
    {
        // The untyped argument is assumed to be a List of ChannelInfo; other element types fail
        // with ClassCastException when iterated.
        var channels_info = (List<ChannelInfo>) channels_raw;
        EpgFragment fragment = host;

        //update page channels list
        if (fragment.callback != null)
        {
            // Only the EpgChannel of each entry is handed on, in the same order. This step is
            // skipped entirely when no callback is registered.
            ArrayList<EpgChannel> pageChannels = new ArrayList<>(channels_info.size());
            for (ChannelInfo i : channels_info)
            {
                pageChannels.add(i.channel);
            }

            fragment.callback.onChannelsLoaded(pageChannels);
        }

        EpgContentView contentView = (EpgContentView) fragment.contentView;
        EpgRowManager rowManager = contentView.rowAdapter;
        ArrayList<ChannelInfo> c = rowManager.items;
        // The adapter's own backing list is cleared and refilled in place. notifyDataSetChanged
        // must follow so the rows redraw from the new items.
        c.clear();
        c.addAll(channels_info);
        rowManager.notifyDataSetChanged();
        fragment.separator.setVisibility(View.VISIBLE);

        ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider();
        FeatureOverrides.LocationConfig.checkLocationDetectionOverride();


        // At most one branch runs, and firstCreate wins over reloadRequested. Each flag is cleared
        // before restoreFocus, so it is consumed once; the second argument is false for first
        // creation and true for a reload.
        if (fragment.firstCreate)
        {
            //call restore focus, only for the creation of EPG view
            fragment.firstCreate = false;
            fragment.restoreFocus(channels_info, false);
        }
        else if (fragment.reloadRequested)
        {
            fragment.reloadRequested = false;
            fragment.restoreFocus(channels_info, true);
        }
        else if (!contentView.scrollToFocusedChannel())
        {
            EventHub.getInstance().debug("Favorites", "Focus on first channel");
            if (StringUtils.hasElements(channels_info))
            {
                ChannelInfo firstChannel = (ChannelInfo) channels_info.get(0);
                String firstChannelId = firstChannel.getChannelId();
                fragment.focusChannelById(firstChannelId);
            }
        }

        EpgViewModel loader = fragment.loadContext;
        // The dispatcher is set on the holder before the holder is registered with the data
        // source, so the first events already reach it.
        ActionDispatcher dispatcher = new ActionDispatcher(fragment, 8);
        loader.holder.listener = dispatcher;
        loader.dataSource.setListener(loader.holder);
        fragment.subscribeRecordings();
    }
}
