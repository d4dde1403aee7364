/*
 * Shows the available Vid entries as text rows in a RecyclerView and marks the row whose display
 * name matches the name VidManager reports as selected. The selected name is read once in the
 * constructor, so the adapter does not reflect a later change in VidManager until a new adapter is
 * built. Each bind sets the row text, its selected state and focus, and attaches a click listener
 * that carries the adapter and that row's Vid.
 */
package com.symerex.client.connect.mobile.vidselection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.exoplayer.b0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.VidManager;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.epg.EpgClickListener;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.rest.data.Vid;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class VidAdapter extends RecyclerView.Adapter<VidAdapter.VidViewHolder> {
    /**
     * The caller's list is held as given; getItemCount and onBindViewHolder read it directly.
     */
    public final List<Vid> vids;
    public final VidClickListener listener;
    /**
     * Compared by calling equals on each row's display_name, so an empty or null name matches no
     * row.
     */
    public final String selectedName;

    public interface VidClickListener {
        /** The user picked [vid] by clicking its row [view]. */
        void onVidSelected(View view, Vid vid);
    }

    public VidAdapter(ArrayList<Vid> vids, b0_2 listener) {
        super();
        this.vids = vids;
        this.listener = listener;
        selectedName = VidManager.getSelectedVidName();
        for (Vid vid : vids) {
            if (StringUtils.isNotEmpty(selectedName) && vid.display_name.equals(selectedName)) {
                vids.indexOf(vid);
                break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.vids.size();
    }

    @Override
    public final void onBindViewHolder(VidViewHolder holder, int pos) {
        final VidViewHolder vidHolder = (VidViewHolder) holder;
        final Vid vid = vids.get(pos);
        vidHolder.nameView.setText(vid.display_name);
        // Both branches set the selected state explicitly because a recycled holder still carries
        // the state from the row it showed before; the matching row also requests focus so key
        // navigation starts on it.
        if (vid.display_name.equals(selectedName)) {
            vidHolder.nameView.setSelected(true);
            vidHolder.nameView.requestFocus();
        } else {
            vidHolder.nameView.setSelected(false);
        }
        vidHolder.nameView.setOnClickListener(new EpgClickListener(4, this, vid));
    }

    @Override
    public final VidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vid_row_layout, parent, false);
        return new VidViewHolder(view);
    }

    public final static class VidViewHolder extends RecyclerView.ViewHolder {
        public final AnimatedTextView nameView;
        public VidViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_vid_display_name);
            this.nameView.setCustomColors(
                    R.color.highlight,
                    R.color.non_selected_text_color_normal_state,
                    R.color.non_selected_text_color_normal_state
            );
        }
    }
}
