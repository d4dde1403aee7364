/*
 * Supplies the rows of a vertically scrolling EPG grid, one row per channel. Each row shows a
 * logo, a channel number, optional debug flags and a favorite indicator next to a nested
 * horizontal RecyclerView of programs. Program adapters are cached per EPG id in rowPresenters,
 * and every nested row shares one RecycledViewPool, so program views move between channels. When
 * circular scrolling is enabled and there are more than 8 channels, the item count becomes
 * Integer.MAX_VALUE and each position is mapped to a channel modulo the list size.
 * onCreateViewHolder casts this adapter to EpgRowManager, so concrete subclasses must be that
 * type.
 */
package com.symerex.client.connect.core.epg;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import app.connect.component.ConnectComponentImpl;
import app.flags.FeatureOverrides;
import app.callback.GuideRowView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.CollectionUtils;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for one Live TV EPG row.
 */
public abstract class EpgRowAdapter extends RecyclerView.Adapter {
    // Debug flag
    public static final boolean showFlagsText;

    static {
        Boolean enabled = Boolean.TRUE;
        FeatureOverrides.getBooleanPref(R.string.pref_display_content_property_flags);
        showFlagsText = enabled.equals(null);
    }

    // Data items in this adapter.
    public final ArrayList<ChannelInfo> items = new ArrayList<>();

    /**
     * Supplies the viewport and item widths and the circular-scroll flag, and is passed to each
     * program row and program adapter.
     */
    public final EpgGridConfig config;

    /**
     * Passed to every ProgramListAdapter and read by EpgFocusListener, which casts it to
     * EpgContentView.
     */
    public final EpgContent callbacks;

    // Program adapters by channel key.
    public final HashMap rowPresenters = new HashMap<>();

    // Inflater for creating new views.
    public LayoutInflater inflater;

    // Main-thread handler.
    public final Handler handler;

    /**
     * Shared by all program rows, so an item view recycled from one channel's row can be reused by
     * another row.
     */
    public final RecyclerView.RecycledViewPool viewPool;

    /**
     * Read only once, in the constructor, so later changes to config.circularVerticalScrolling
     * have no effect on this adapter.
     */
    public final boolean loopEnabled;

    public final FavoritesManager favorites;

    public EpgRowAdapter(EpgGridConfig config, EpgContent callbacks) {
        this.config = config;
        this.callbacks = callbacks;
        handler = new Handler(Looper.getMainLooper());
        viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 32 recycled views of view type 0, instead of RecyclerView's default of 5, to
        // cover the many program cells visible across rows.
        viewPool.setMaxRecycledViews(0, 32);
        loopEnabled = config.circularVerticalScrolling;
        this.favorites = ((ConnectComponentImpl) AppManager.component).getFavoritesManager();
    }

    /**
     * The count is 0 with no channels. With 5 channels it is 5, looped or not. With 9 channels and
     * looping enabled it is Integer.MAX_VALUE, giving near-endless scrolling.
     */
    @Override
    public final int getItemCount() {
        int total;

        if (items.isEmpty()) {
            total = 0;
        } else {
            int size = items.size();
            // Looping needs more than 8 channels, so a list of 8 or fewer stays finite even when
            // circular scrolling is on.
            if ((size > 8) && loopEnabled) {
                total = Integer.MAX_VALUE;
            } else {
                total = items.size();
            }
        }

        return total;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created lazily from the first parent's context and then reused for every row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Create the view from the layout
        View view = inflater.inflate(R.layout.epg_programs_row, parent, false);

        RowViewHolder holder = new RowViewHolder(view);
        holder.programRow.epgConfig = this.config;
        holder.programRow.setOverScrollMode(View.OVER_SCROLL_NEVER);
        EpgRowManager rowAdapter = (EpgRowManager) this;
        // RowLayoutManager is an inner class of EpgRowManager, hence the cast. The prefetch count
        // set next is ceil(viewportWidth / itemWidth), computed in float: a 1920-wide viewport
        // with 300-wide items gives 6.4, rounded up to 7.
        LinearLayoutManager manager = rowAdapter.new RowLayoutManager((RecyclerView) parent, view, holder.programRow);
        // Number of program items that fit into the visible width
        manager.setInitialPrefetchItemCount((int) Math.ceil((float) config.viewportWidth / config.itemWidth));
        holder.programRow.setLayoutManager(manager);
        holder.programRow.setRecycledViewPool(viewPool);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        RowViewHolder holder = (RowViewHolder) h;

        // The modulo maps looped positions back to a channel. With 10 channels, position 23 binds
        // item 3. The list is non-empty here because getItemCount reports 0 when it is empty.
        ChannelInfo info = (ChannelInfo)items.get(position % items.size());

        String epgId = info.getEpgId();
        EpgChannel epgChannel = info.channel;
        holder.channel = epgChannel;
        // Index of the channel in the list, also for looped positions.
        holder.rowIndex = position % items.size();

        // Reusing one ProgramListAdapter per EPG id keeps a channel's program data across rebinds.
        // This class only adds entries to the map.
        ProgramListAdapter adapter = (ProgramListAdapter) rowPresenters.get(epgId);
        if (adapter == null) {
            Object styles = ProgramListAdapter.styles;
            adapter = new ProgramListAdapter(info, this.config, this.callbacks);
            rowPresenters.put(epgId, adapter);
        }

        if (FeatureFlags.INSTANCE.getShowChannelNumbers()) {
            holder.indexView.setText(AnalyticsTracker.formatChannelNumber(holder.channel));
        } else {
            holder.indexView.setVisibility(View.GONE);
        }

        // Builds up to four debug flags: out-of-home and recording on the first line, separated by
        // a space, then catch-up, then timeshift, each on its own line. A disabled flag leaves an
        // empty segment, and the whole text is drawn at half size.
        if (showFlagsText) {
            EpgChannel channel = holder.channel;
            long timeshift_duration = channel.channelData.timeshift_duration;
            String timeshiftDuration = TimeUtils.formatDuration(timeshift_duration);
            // The format strings were loaded by the RowViewHolder constructor, which has always
            // run before a bind.
            String timeshiftFlag = String.format(RowViewHolder.timeshiftFlagFormat, timeshiftDuration);
            String catchupDuration =
                TimeUtils.formatDuration( channel.channelData.catchup_duration);
            String catchupFlag = String.format(RowViewHolder.catchupFlagFormat, catchupDuration);
            ChannelData cData = channel.channelData;
            SpannableStringBuilder flags = new SpannableStringBuilder();
            flags.append(cData.is_out_of_home_playback_enabled ? RowViewHolder.oohFlag : "").append(" ")
                .append(cData.is_recording_enabled ? RowViewHolder.recordingFlag : "").append("\n")
                .append(cData.is_catchup_enabled ? catchupFlag : "").append("\n")
                .append(cData.is_timeshift_enabled ? timeshiftFlag : "");
            flags.setSpan(
                new RelativeSizeSpan(0.5f), 0, flags.length(), 0);
            holder.flagsView.setText(flags, TextView.BufferType.SPANNABLE);
            holder.flagsView.setVisibility(View.VISIBLE);
        }

        if (AppManager.mainController.getVoiceOver().isTalkBackEnabled()) {
            holder.thumb.setContentDescription(info.getEpgId());
        }
        FrescoImage.Builder image = new FrescoImage.Builder(holder.thumb);
        String logoId = epgChannel.thumbnailId;
        List<String> logoUrls = java.util.Collections.emptyList();
        String logoUrl = CollectionUtils.isNotEmpty(logoUrls) ? logoUrls.get(0) : null;
        image.imageId = logoId;
        image.url = logoUrl;
        // The logo size comes from integer resources and is applied with the logo aspect.
        image.setIntegerDimensions(R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height);
        image.aspect = FrescoImage.ImageAspect.LOGO;
        image.apply();

        // Passing true recycles the row's existing program views into the shared pool instead of
        // rebinding them in place for a different channel's adapter.
        holder.programRow.swapAdapter(adapter, true);
        holder.programRow.scrollToNow();

        // The focus and click listeners are created anew on each bind, so they always refer to the
        // channel now bound to this holder.
        if (ClientUtils.isFavoritesModeSupported()) {
            // Set selected favorite source image
            if (favorites.isFavorite(epgId)) {
                holder.favoriteIndicator.setImageResource(R.drawable.favorite_source_icon_on);
            } else {
                holder.favoriteIndicator.setImageResource(R.drawable.favorite_source_icon_off);
            }

            // Add on focus change listener for the channel info view
            holder.channelInfo.setOnFocusChangeListener(new EpgFocusListener(this, holder));

            if (favorites.isFavorite(epgId)) {
                holder.favoriteIndicator.setImageResource((R.drawable.favorite_source_icon_on));
            } else {
                holder.favoriteIndicator.setImageResource(R.drawable.favorite_source_icon_off);
            }

            // Add on click listener for favorite image click to toggle the favorite source
            holder.channelInfo.setOnClickListener(new FavoriteClickListener(this, epgId, holder));
        } else {
            // Without favorites support the indicator is hidden and the channel info view gets no
            // focus or click listener from this method.
            holder.favoriteIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Rows coming back on screen reset to the current time with their highlight cleared. A row
     * that has no children yet is handed to a RowRefreshTask instead.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder h) {
        // Reset the view, so everything is rendered properly when it comes back into view.
        RowViewHolder holder = (RowViewHolder) h;

        // Scroll back to the current time; a row without children is refreshed
        // once it has been laid out.
        RowRecyclerView row = holder.programRow;
        if (row.getChildCount() > 0) {
            row.scrollToNow();
            row.setProgramsHighlighted(false);
        } else {
            // post defers the refresh until after the pending layout pass, when the row has
            // children to scroll.
            row.post(new RowRefreshTask(row));
        }
    }

    // View holder for one channel row.
    public static final class RowViewHolder extends RecyclerView.ViewHolder {
        public final RowRecyclerView programRow;

        public final SimpleDraweeView thumb;

        public final TextView indexView;

        public final TextView flagsView;

        public final GuideRowView inlineContainer;

        /**
         * Set on every bind and read by EpgFocusListener when the channel info view gains or loses
         * focus.
         */
        public EpgChannel channel;

        /**
         * The channel's index in the item list, which stays below items.size() even in looped
         * mode.
         */
        public int rowIndex;

        public final LinearLayout channelInfo;

        public final ImageView favoriteIndicator;

        // Flags
        public static boolean stringsLoaded;
        /**
         * These strings are static, so every holder shares them; the first constructed holder
         * loads them from its own view's resources.
         */
        public static String oohFlag;
        public static String timeshiftFlagFormat;
        public static String recordingFlag;
        public static String catchupFlagFormat;

        /**
         * ViewHolder for a channel row.
         */
        public RowViewHolder(View itemView) {
            super(itemView);
            flagsView = (TextView) itemView.findViewById(R.id.channel_flags);
            programRow = (RowRecyclerView) itemView.findViewById(R.id.program_row_recyclerview);
            thumb = (SimpleDraweeView) itemView.findViewById(R.id.channel_thumb);
            indexView = (TextView) itemView.findViewById(R.id.channel_index);
            inlineContainer = (GuideRowView)
                itemView.findViewById(R.id.inline_container);
            channelInfo = (LinearLayout) itemView.findViewById(R.id.channel_info);
            favoriteIndicator = (ImageView) itemView.findViewById(R.id.favorite_indicator);

            // Only the first holder reads the resources; later holders reuse the cached strings
            // because stringsLoaded is then true.
            if (!stringsLoaded) {
                Resources res = itemView.getResources();
                oohFlag = res.getString(R.string.debug_ooh_flag);
                timeshiftFlagFormat = res.getString(R.string.debug_timeshift_flag_fmt);
                recordingFlag = res.getString(R.string.debug_recording_flag);
                catchupFlagFormat = res.getString(R.string.debug_catchup_flag_fmt);
                stringsLoaded = true;
            }
        }
    }

}
