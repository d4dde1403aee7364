/*
 * Shows a full description of one ContentData. onCreateView inflates the info layout and binds
 * contentData into it. When uiFragmentInterface is set, it also reports that content to EventHub
 * as the current content. contentData has to be assigned before the view is created; if it is null
 * the layout stays unbound. onResume publishes a screen-viewed event.
 */
package app.tvdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mainmenu.TvBaseFragment;
import app.tv.browse2.ContentDetailsViewHolder;
import app.ui.content.ContentInfoBinder;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;

public class InfoOverlayFragment extends TvBaseFragment {

    public ContentData contentData;

    public InfoOverlayFragment() {
    }

    @Override
    public final String getTitle() {
        ContentData contentData = this.contentData;
        if (contentData == null) {
            // Without content, the title falls back to the host activity's class name.
            return this.getActivity().getClass().getSimpleName();
        }

        // MOVIE gets the movie title; every other kind, null included, gets the series title.
        return contentData.contentKind == ContentData.ContentType.MOVIE ? "Movie Info Overlay" : "Full Series Description";

    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.tv_content_info_fragment, viewGroup, false);

        ContentDetailsViewHolder contentDetailsViewHolder = new ContentDetailsViewHolder(view);
        ContentData contentData = this.contentData;
        if (contentData != null) {
            ContentInfoBinder.bindContentInfo(contentDetailsViewHolder, contentData);

            if (super.uiFragmentInterface != null) {
                EventHub.getInstance().currentContent.updateContentData(this.contentData);
            }
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        EventHub.getInstance().publish(new ViewedScreenEvent("Info Overlay"));
    }

    /** Takes this overlay off the screen stack, back to what is under it (playback). */
    public final void close() {
        ((com.symerex.client.connect.tv.FragmentNavigator) super.uiFragmentInterface).doPop(true);
    }
}
