/*
 * Handles a tap on a program tile in the channel list. It records where the tap came from in the
 * shared EventHub analytics state, then either starts playback or opens the program's details
 * page. Navigation info, current content and referrer fields are all updated before navigating, so
 * anything that reads them on the next screen sees this tap.
 */
package app.epg.browse;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.j_2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.mobile.playback.MobileZaldaFen;

import app.deeplink.DeepLinkUrls;
import app.layout.FilterStage;
import app.layout.LayoutItem;

public final class ProgramClickListener implements View.OnClickListener {
    public final ChannelAdapter screen;
    public final ChannelAdapter.ChannelViewHolder positionSource;
    public final Activity activity;
    public final FilterStage tracking;
    public final ContentData content;
    public final ProgramItem item;

    public ProgramClickListener(ChannelAdapter screen, ContentData content, FilterStage tracking, ChannelAdapter.ChannelViewHolder positionSource, ProgramItem item, Activity activity) {
        this.screen = screen;
        this.content = content;
        this.tracking = tracking;
        this.positionSource = positionSource;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        screen.getClass();
        // If the holder is no longer bound, this returns RecyclerView.NO_POSITION (-1), and that
        // value is recorded as the row position.
        int position = positionSource.getBindingAdapterPosition();
        LayoutItem layoutItem = new LayoutItem();
        FilterStage stage = tracking;
        // With no tracking stage, the layout item stays empty; a parent stage, when present, also
        // transforms it.
        if (stage != null) {
            stage.apply(layoutItem);
            FilterStage parent = stage.parent;
            if (parent != null) {
                layoutItem = parent.apply(layoutItem);
            }
        }
        EventHub.getInstance().navigationInfo.update(content, layoutItem);

        EventHub.getInstance().currentContent.update(content, "");
        ReferrerInfo refInfo = EventHub.getInstance().referrerInfo;

        refInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
        refInfo.ReferrerRowPosition = String.valueOf(position);

        EpgChannel epgChannel = AppManager.component.getEpgManager().getChannel(content.programData.channel_id);
        // If the EPG manager has no channel for this id, the previous ReferrerSourceTitle is left
        // in place.
        if (epgChannel != null)
            refInfo.ReferrerSourceTitle = epgChannel.name;

        // Live programs go straight to playback; any other program opens its details screen
        // through a deep link.
        if (item.content.isLiveProgram()) {
            MobileZaldaFen.resolvePlayback(activity, item.content, null, true);
        } else {
            j_2.openDeepLink(activity, DeepLinkUrls.detailsPath(item.content, null, false));
        }
    }
}
