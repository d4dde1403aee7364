/*
 * Adds live guide behavior to the inline module binder. Opening live details copies the live
 * fragment's referrer info into EventHub, pushes the content onto the fragment stack, and updates
 * the current content and navigation info with live EPG referrer fields. Opening details for a TBA
 * program plays the program's channel instead, looked up by the program's channel id. Every other
 * program takes the base playback path.
 */
package app.listeners2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.live.LiveTvFragment;
import app.mainmenu.ActivityHost;
import app.zaldafen.PlaybackLauncher;

/**
 * Inline module binder for the live guide
 */
public final class LiveEpgModuleBinder extends InlineModuleBinder
{
    /**
     * Source of the referrer info copied before live details are opened.
     */
    public final LiveTvFragment liveFragment;

    public LiveEpgModuleBinder(LiveTvFragment liveFragment, ActivityHost navigator, PlaybackCallbacks environment)
    {
        super(environment, navigator);

        this.liveFragment = liveFragment;
    }

    @Override
    public final void openLiveDetails(ContentData contentData)
    {
        // Setup referrer information for this action
        EventHub.getInstance().referrerInfo.fillWith(liveFragment.referrerInfo);

        // Push the new content to the fragment stack
        ((FragmentNavigator)navigator).pushContent(contentData, null);

        // Update current content for this action
        EventHub.getInstance().currentContent.updateContentData(contentData);

        // Update navigation information for this action
        EventHub.getInstance().navigationInfo.update(contentData);
        // Referrer fields are written after navigationInfo.update, so they mark the action as
        // coming from the live EPG with no module.
        EventHub.getInstance().currentContent.ReferrerCategory = ContentInfo.ReferrerCategoryType.LIVE_EPG.getValue();
        EventHub.getInstance().currentContent.ReferrerModuleID = "No Module (EPG)";
    }

    @Override
    public final void openDetails(ContentData contentData)
    {
    	// A TBA program is played as its live channel, with the flag set to true, instead of as
    	// the program itself.
    	if (contentData.isTbaProgram())
        {
    		// Create a content data object for the live channel
            EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(contentData.getChannelId());
            // If no channel matches the program's channel id, nothing is played.
            if (channel != null)
                PlaybackLauncher.playContent(ContentDataFactory.fromChannel(channel), navigator, environment, true);
        }
    	else
    	{
            super.openDetails(contentData);
    	}
    }
}
