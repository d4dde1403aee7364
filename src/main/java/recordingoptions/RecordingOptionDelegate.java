/*
 * Turns ContentData items into recording option rows of a RecyclerView. createViewHolder inflates
 * record_asset_option and finds its views once. bindViewHolder has a RecordingCardPresenter fill
 * the holder through its RecordingItemViews getters, then makes a tap record the item. The tap
 * goes through an ActivityRecordingActionHandler built from the bind's activity and the
 * RecordingView passed to the constructor.
 */
package recordingoptions;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.recording.RecordingCardPresenter;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingItemViews;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.core.recording.RecordingView;
import com.symerex.client.connect.mobile.recordings.ActivityRecordingActionHandler;
import modules.ItemPresenter;

/**
 * Presents recording option rows; a tap records that row's content through the screen's
 * recording view and reports to the shared listener, as the TV record asset options do.
 */
public final class RecordingOptionDelegate implements ItemPresenter {

    /**
     * Shared by every row; each bind wraps it, with that bind's activity, in a new action handler.
     */
    public final RecordingView recording;
    /**
     * Passed to every record action, whichever row was tapped.
     */
    public final RecordingListener recordingManager;

    /** The row views in record_asset_option; the date is the subtitle, status the quality tag, duration the rating. */
    public static final class RecordingOptionViewHolder extends RecyclerView.ViewHolder implements RecordingItemViews {
        public final TextView titleView;
        public final TextView subtitleView;
        public final RelativeLayout contentLayout;
        public final ImageView logoView;
        public final TextView ratingView;
        public final TextView qualityView;

        /**
         * Each view is looked up once per holder, so rebinding a recycled row needs no lookups;
         * the casts throw ClassCastException if an id names another view type.
         */
        public RecordingOptionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.record_asset_option_title);
            subtitleView = (TextView) itemView.findViewById(R.id.record_asset_option_subtitle);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            logoView = (ImageView) itemView.findViewById(R.id.asset_logo);
            ratingView = (TextView) itemView.findViewById(R.id.rating_indicator);
            qualityView = (TextView) itemView.findViewById(R.id.quality_indicator);
        }

        @Override
        public final RelativeLayout getContainer() {
            return contentLayout;
        }

        @Override
        public final TextView getDateView() {
            return subtitleView;
        }

        @Override
        public final ImageView getThumbnailView() {
            return logoView;
        }

        @Override
        public final TextView getStatusView() {
            return qualityView;
        }

        @Override
        public final TextView getDurationView() {
            return ratingView;
        }

        @Override
        public final TextView title() {
            return titleView;
        }
    }

    public RecordingOptionDelegate(RecordingView recording, RecordingListener recordingManager) {
        this.recording = recording;
        this.recordingManager = recordingManager;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies the row's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_asset_option, parent, false);
        return new RecordingOptionViewHolder(itemView);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity,
                                     FilterStage currentFilter) {
        // Both casts assume only ContentData items and this presenter's own holders arrive here;
        // anything else throws ClassCastException.
        final ContentData data = (ContentData) item;
        new RecordingCardPresenter().bind((RecordingOptionViewHolder) holder, data);
        final ActivityRecordingActionHandler handler = new ActivityRecordingActionHandler(activity, recording);
        // Each bind replaces the previous listener, so a recycled row records the data it now
        // shows; the lambda captures the data and handler, not a position.
        holder.itemView.setOnClickListener(v -> handler.performRecordAction(data, recordingManager));
    }

    @Override
    public final int getSpanResId() {
        return -1;
    }

    /**
     * No per-row state is saved, and attaching or detaching a row needs no work.
     */
    @Override
    public final boolean shouldSaveState() {
        return false;
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder holder) {
    }
}
