package com.symerex.client.connect.core.epg;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import kotlin.reflect.KProperty;
import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import app.support.utils.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Recycler view adapter used to load list of program for one channel
 */
public final class ProgramListAdapter extends RecyclerView.Adapter
{
    /**
     * Shared style holder for every adapter instance.
     */
    public static final EpgResources styles = EpgResources.INSTANCE;

    // Value of word today to use in accessibility mode for program time
    public static final String todayLabel = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.today_text);

    /**
     * The timeline is shared with the view holders, so window start, length and focus time drive
     * both cell widths and title offsets.
     */
    public final EpgGridConfig timeline;
    public final List<ProgramEntry> programs;
    public final EpgContent contentView;
    public final ChannelInfo channel;
    public LayoutInflater inflater;

    public SimpleDateFormat hourFormat;
    public SimpleDateFormat minuteFormat;

    public ProgramListAdapter(ChannelInfo channel, EpgGridConfig timeline, EpgContent contentView)
    {
        this.channel = channel;
        // Holds the channel's own list, so the item count and the bound entries follow any change
        // made to that list.
        this.programs = channel.programs;
        this.timeline = timeline;
        this.contentView = contentView;
    }

    /**
     * Compares trimmed text so rebinding the same title does not call setText again; the text
     * stored in the view is always trimmed. A null text throws.
     */
    public static void setTextIfChanged(TextView textView, String text)
    {

        boolean textsAreEqual =  textView.getText().toString().trim().equals(text.trim());
        if (!textsAreEqual)
        {
            textView.setText(text.trim());
        }
    }

    @Override
    public final int getItemCount()
    {
        return programs.size();
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Every program cell uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position)
    {
        // Stores the entry on the holder before anything else, because loadDescription and the
        // offset logic read it from there.
        var vh = (ProgramViewHolder) viewHolder;

        System.currentTimeMillis();
        final ProgramEntry program = programs.get(position);

        vh.item = program;

        // Show program info
        if (program.isTba())
        {
            // this is a tba program, just set name
            setTextIfChanged(vh.titleView, TokenTranslationMaps.getProgramTitle(program));
        }
        else if (vh.item != null && kotlin.text.StringsKt.equals("Sports event", vh.item.program.subcategory, true))
        {
            // Sports events are titled "series : title", for example "League : Final"; without a
            // series name the title is shown alone.
            String series_name = program.program.seriesName;
            if (StringUtils.isNotBlank(series_name))
            {
                setTextIfChanged(vh.titleView, series_name + " : " + TokenTranslationMaps.getProgramTitle(program));
            }
            else
            {
                setTextIfChanged(vh.titleView, TokenTranslationMaps.getProgramTitle(program));

            }
        }
        else
        {
            String seriesName = program.program.seriesName;
            // Other programs show the series name in place of the episode title, falling back to
            // the title when the series name is blank.
            if (!StringUtils.isNotBlank(seriesName))
            {
                seriesName = TokenTranslationMaps.getProgramTitle(program);
            }
            setTextIfChanged(vh.titleView, seriesName);
        }

        // Set up accessibility description for screen reader
        if (AppManager.mainController.getVoiceOver().isTalkBackEnabled())
        {
            // The channel label and number are left empty when the channel cannot be found, so the
            // description still reads as title plus time.
            EpgChannel epgChannel = AppManager.mainController.getEpgRepository().getChannelById(vh.item.program.channelId);
            String channelLabel = "";
            if (epgChannel != null)
            {
                channelLabel = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.accessibility_epg_on_channel) + epgChannel.name;
            }
            String channelNumber = "";
            // A channel number of -1 means there is no number, so it is not spoken.
            if (epgChannel != null && FeatureFlags.INSTANCE.getShowChannelNumbers() && epgChannel.channelNumber != -1)
            {
                channelNumber = " " + epgChannel.channelNumber;
            }

            // Appended after the title, for example title + " on channel X 12" + "at 8 PM,
            // Tuesday".
            String programTime = getProgramLocalDescription(vh.item, ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig());
            vh.titleView.setContentDescription(vh.titleView.getText() + channelLabel + channelNumber + programTime);
        }

        // Load the recording status of the program
        vh.loadDescription();

        // Visible length of the program inside the timeline window, in seconds
        long timelineStart = timeline.startTime;
        // The cell width is clipped to the visible window. For example, with the window starting
        // at 1000, a program from 400 to 2200 is 1800 long, but only 1200 seconds fall inside it.
        long timeline_end = timelineStart + timeline.windowLength;
        long programLength = program.getDuration();
        long untilProgramEnd = program.program.endTime - timelineStart;
        long untilTimelineEnd = timeline_end - program.program.startTime;

        // Apply width to view in pixels
        long seconds = Math.min(Math.min(programLength, untilProgramEnd), untilTimelineEnd);
        // Width is always written to the layout params, because recycled cells keep the width from
        // the previous program.
        int widthInPixels = timeline.secondsToPixels(seconds);
        View cellView = vh.itemView;
        ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
        layoutParams.width = widthInPixels;
        cellView.setLayoutParams(layoutParams);

        long currentTime = TimeUtils.nowInSeconds();
        boolean isCurrentProgram = TimeFormatter.isInRange(currentTime, program.program.startTime, program.program.endTime);

        ColorStateList textColor = isCurrentProgram ? EpgResources.textColor : EpgResources.futureTextColor;
        vh.titleView.setTextColor(textColor);

        boolean isTitleSelected = false;
        // Selection is cleared on every bind so a recycled cell does not keep a previous marquee
        // or selected state.
        vh.titleView.setSelected(isTitleSelected);

        final EpgClickListener epgProgramClickListener = new EpgClickListener(0, this, program);
        cellView.setOnClickListener(epgProgramClickListener);

        // Reads the new-tag flag (epg_new_tag_enable).
        if (FeatureFlags.INSTANCE.isNewTagEnabled())
        {
            boolean showNewTag = false;
            // Only programs that have a series id and are not repeats get the tag.
            if (StringUtils.isNotBlank(program.program.seriesId) && !program.program.isRepeat)
            {
                showNewTag = true;
            }
            if (showNewTag)
            {
                // Converts the icon's intrinsic width from dp to pixels, where 160 dpi is the 1:1
                // baseline. For example, a 24-unit icon at 320 dpi takes 48 px.
                float iconWidth = vh.iconView.getDrawable().getIntrinsicWidth();
                float iconWidthInPixels = cellView.getContext().getResources().getDisplayMetrics().densityDpi / 160.0F * iconWidth;
                // The tag is shown only when the cell is at least 40 px wide and the remaining
                // title space is at least as wide as the icon.
                int titleWidth = (int) (widthInPixels - iconWidthInPixels);
                // show the new tag only when the program is wide enough to keep room for the title
                if (widthInPixels >= 40 && !(titleWidth < iconWidthInPixels))
                {
                    vh.iconView.setVisibility(View.VISIBLE);
                    vh.titleView.setMaxWidth(titleWidth);
                    vh.titleView.setMinimumWidth(40);
                }
                else
                {
                    vh.iconView.setVisibility(View.GONE);
                    vh.titleView.setMaxWidth(widthInPixels);
                }
            }
            else
            {
                vh.iconView.setVisibility(View.GONE);
                //without the new tag the title can take the whole width
                //set also the min width for really small sized programs
                vh.titleView.setMaxWidth(widthInPixels);
                vh.titleView.setMinimumWidth(40);
            }
        }

        // Forced offset takes priority over live offset. When neither mode is on, the title
        // padding is left as it was.
        if (timeline.autoAdjustProgramTitle)
        {
            vh.applyProgressOffset(false);
        }
        else if (timeline.adjustTitleOnIdle)
        {
            // Keep the program name at its default position while the user is scrolling
            EpgScrollState scrollState = ((EpgContentView) contentView).getScrollState();
            boolean userScrolling = scrollState != null && scrollState.userScrolling;
            if (userScrolling)
            {
                // While the user is scrolling, the title is reset without animation so it stays at
                // its default position.
                vh.setTitleOffset(ProgramViewHolder.DEFAULT_POS, false);
            }
            else
            {
                vh.applyProgressOffset(false);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        System.currentTimeMillis();
        if (inflater == null)
        {
            // Created once, lazily, from the first parent's context and reused for every later
            // cell.
            inflater = LayoutInflater.from(parent.getContext());
        }
        var rowView = inflater.inflate(R.layout.epg_program_item, parent, false);
        // Forced to left-to-right because pixel widths and left padding are laid out along the
        // timeline direction.
        rowView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return new ProgramViewHolder(rowView, timeline);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        var pvh = (ProgramViewHolder) holder;
        // Restarts the pulse for ongoing recordings when the cell comes back on screen.
        pvh.binder.attach();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        var pvh = (ProgramViewHolder) holder;
        // Drops this cell's listener from the shared animator while the cell is off screen.
        pvh.binder.detach();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        var pvh = (ProgramViewHolder) holder;
        // Cancels the pending status load so a late result cannot land on a reused cell.
        pvh.binder.onRecycle();
    }

    @Override
    public final String toString()
    {
        return "Channel = " + channel;
    }

    /**
     * Computes a human-readable schedule description of the given program entry for the screen reader. If the
     * program is currently running, returns the "on now" text. Otherwise, describes the start time and, when the
     * program does not start today, its day.
     *
     * @param progEntry entry whose schedule is described
     * @param provider  app-configured localized strings for schedule descriptions
     * @return human-readable schedule description
     */
    String getProgramLocalDescription(ProgramEntry progEntry, LocalizedStrings provider)
    {
        // Times are in epoch seconds.
        long currentTime = TimeUtils.nowInSeconds();

        if (TimeFormatter.isInRange(currentTime, progEntry.program.startTime, progEntry.program.endTime))
        {
            return provider.getResolvedString(R.string.accessibility_epg_on_now);
        }
        else
        {
            // The formatters are created together on first use; checking one of them is enough.
            if (minuteFormat == null)
            {
                hourFormat = new SimpleDateFormat("ha");
                minuteFormat = new SimpleDateFormat("h ma");
            }

            StringBuilder sb = new StringBuilder(provider.getResolvedString(R.string.accessibility_epg_at_time));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(progEntry.program.startTime * 1000L);
            // Whole hours drop the minutes, so a 20:00 start reads "8PM" and a 20:15 start reads
            // "8 15PM".
            sb.append(c.get(Calendar.MINUTE) > 0 ? minuteFormat.format(c.getTime()) : hourFormat.format(c.getTime()));

            String dayLabel = TimeFormatter.formatRelativeDay(c.getTimeInMillis());
            // The day is added only when the program does not start today.
            if (!todayLabel.equals(dayLabel))
            {
                sb.append(", ");
                sb.append(dayLabel);
            }
            return sb.toString();
        }
    }

    /**
     * Holds the views of one program tile in the EPG grid row and keeps the title readable by shifting it
     * along the timeline.
     */
    public static final class ProgramViewHolder extends RecyclerView.ViewHolder
    {
        // Default left offset of the program title in pixels
        public static final int DEFAULT_POS = 0;

        /**
         * One binder per holder; it owns that cell's status subscription and pulse listener.
         */
        public final ProgramItemBinder binder;

        //object to hold ids of the program views inside this cell
        public final TextView titleView;
        public final ImageView iconView;
        public final EpgGridConfig timeline;

        // The holder is reused for other positions, so it keeps the program it is currently bound to
        public ProgramEntry item;

        public ProgramViewHolder(View view, EpgGridConfig timeline)
        {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.epg_program_name);
            this.iconView = (ImageView) view.findViewById(R.id.newTag);
            this.timeline = timeline;
            this.binder = new ProgramItemBinder(titleView);
            binder.setStatus("");
        }

        /**
         * When a program is past left "visible" window of EPG program line and visible to the user need to show the no longer showing part
         * Based on the timeline focus time move the program text to the left up to a certain point
         *
         * @param animate true if the offset needs to be animated or not
         */
        public final void applyProgressOffset(boolean animate)
        {
            int leftProgramOffset;

            // The title is only shifted while one of the offset modes of the timeline is active
            if (!(timeline.adjustTitleOnFocus || timeline.adjustTitleOnIdle || timeline.autoAdjustProgramTitle))
            {
                return;
            }

            // A program not running at the focus time keeps its title at the default position.
            if ((item.program.endTime <= timeline.focusTime) || (timeline.focusTime <= item.program.startTime))
            {
                setTitleOffset(DEFAULT_POS, false);
            }
            else
            {
                // Shifts the title by the part of the program already past, counted from the later
                // of the program start and the window start. For example, start 1000, window start
                // 1600, focus 2200 gives 600 seconds.
                long nowOffset = timeline.focusTime - Math.max(item.program.startTime, timeline.startTime);
                if (nowOffset != 0)
                {
                    leftProgramOffset = timeline.secondsToPixels(nowOffset);
                    setTitleOffset(leftProgramOffset, animate);
                }
                else
                {
                    setTitleOffset(DEFAULT_POS, false);
                }
            }
        }

        /**
         * Sets the offset for the program title view depending on how far along the program is
         *
         * @param offsetValue left padding in pixels
         * @param animate     true if the offset needs to be animated or not
         */
        public final void setTitleOffset(int offsetValue, boolean animate)
        {
            int leftPadding = EpgResources.leftPadding + offsetValue;
            TextView pName = titleView;
            // Padding and animation are applied only when the padding actually changes, so
            // rebinding at the same offset does not restart the fade.
            if (pName.getPaddingLeft() != leftPadding)
            {
                pName.setPadding(leftPadding, pName.getPaddingTop(), pName.getPaddingRight(), pName.getPaddingBottom());
                if (animate)
                {
                    // Fades the text color in over 200 ms after the title moves.
                    ObjectAnimator textColor = ObjectAnimator.ofInt(pName, "textColor", android.graphics.Color.TRANSPARENT, pName.getTextColors().getDefaultColor())
                            .setDuration(200);
                    textColor.setEvaluator(new ArgbEvaluator());
                    textColor.setAutoCancel(true);
                    textColor.start();
                }
            }
        }

        /**
         * Asynchronously loads the recording status of the bound program and updates the status shown on the
         * program title
         */
        public final void loadDescription()
        {
            final ProgramEntry program = this.item;

            // Any earlier load is cancelled first, so only the latest bound program can set the
            // status.
            if (binder.subscription != null)
            {
                binder.subscription.unsubscribe();
                binder.subscription = null;
            }

            if (program == null)
            {
                binder.setStatus("");
            }
            else
            {
                // The status is computed off the main thread and applied on the main thread.
                binder.subscription = rx.Single.defer(new RecordingNameCallable(program))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            binder.setStatus((String) result);
                        }, new androidx.media3.exoplayer.StreamErrorLogger(0));
            }
        }
    }

    /**
     * Holds the recording status state of one program title and the shared pulse animation of ongoing recordings.
     * One instance of this class exists per view holder.
     */
    public static final class ProgramItemBinder
    {
        public final TextView titleView;

        /**
         * Starts as null so the first setStatus call, even with "", is never skipped as unchanged.
         */
        public String status = null;
        public Drawable recordedIcon = null;
        public androidx.media3.ui.RecordingIconPulseListener pulseListener = null;
        /**
         * A single animator is shared by all cells, so every ongoing-recording icon pulses in
         * step.
         */
        public static ValueAnimator sharedAnimator = null;
        public Subscription subscription;

        public ProgramItemBinder(TextView titleView)
        {
            this.titleView = titleView;
        }

        public final void setStatus(String status)
        {
            // Only update state and drawable animation if status was actually changed
            if (status.equalsIgnoreCase(this.status))
            {
                return;
            }
            this.status = status;

            switch (status)
            {
                case "completed":
                case "scheduled":
                    if (pulseListener != null)
                    {
                        if (sharedAnimator != null)
                        {
                            sharedAnimator.removeUpdateListener(pulseListener);
                        }
                        pulseListener = null;
                    }
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recorded, 0, 0, 0);
                    break;

                case "ongoing":
                    if (recordedIcon == null)
                    {
                        // The drawable is mutated so the pulse changes this cell's icon copy only,
                        // not every icon using that drawable.
                        recordedIcon = titleView.getContext().getResources().getDrawable(R.drawable.icon_recorded).mutate();
                    }
                    titleView.setCompoundDrawablesWithIntrinsicBounds(recordedIcon, null, null, null);
                    startPulse();
                    break;

                default:
                    if (pulseListener != null)
                    {
                        if (sharedAnimator != null)
                        {
                            sharedAnimator.removeUpdateListener(pulseListener);
                        }
                        pulseListener = null;
                    }
                    titleView.setCompoundDrawables(EpgResources.tileBackground, null, null, null);
                    break;
            }

        }

        public final void startPulse()
        {
            // At most one listener per binder.
            if (pulseListener != null)
            {
                return;
            }
            if (sharedAnimator == null)
            {
                // The value runs 0–255 and back every 750 ms, without end. The shared animator is
                // never stopped, only its listeners are removed.
                sharedAnimator = ValueAnimator.ofInt(0, 0xff);
                sharedAnimator.setRepeatCount(ValueAnimator.INFINITE);
                sharedAnimator.setRepeatMode(ValueAnimator.REVERSE);
                sharedAnimator.setDuration(750);
                sharedAnimator.start();
            }
            pulseListener = new androidx.media3.ui.RecordingIconPulseListener(this, 2);
            sharedAnimator.addUpdateListener(pulseListener);
        }

        void attach()
        {
            if ("ongoing".equalsIgnoreCase(this.status))
            {
                this.startPulse();
            }
        }

        void detach()
        {
            if (pulseListener != null)
            {
                if (sharedAnimator != null)
                {
                    sharedAnimator.removeUpdateListener(pulseListener);
                }
                pulseListener = null;
            }
        }

        // Called from the recycle callback to restore initial title state
        void onRecycle()
        {
            if (subscription != null)
            {
                subscription.unsubscribe();
                subscription = null;
            }
            // An empty status resets the title drawable and drops the pulse listener.
            setStatus("");
        }

    }
}
