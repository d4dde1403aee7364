/*
 * Draws the EPG time header: a horizontal row of half-hour cells, a live marker at the current
 * time, and a day label. Calls must come in the order bind, inflateViews, setTime. bind stores the
 * grid config and builds the day labels, and inflateViews attaches the layout manager and adapter,
 * which both read that config. setTime scrolls the row, moves the marker, and may update the
 * label. Times in the config and in setTime are in seconds; they become milliseconds only for day
 * arithmetic and formatting. The row consumes all touches, so only setTime moves it.
 */
package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.connect.component.ConnectComponentImpl;
import app.support.utils.TimeFormatter;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class EpgTimelineView extends RelativeLayout implements ProgramListener {
    /**
     * The adapter reuses this one Calendar to read each slot's minute, instead of allocating one
     * per cell.
     */
    public final Calendar calendar;
    public TextView currentDateView;
    public ImageView liveIndicatorView;
    public final ArrayList dayLabels;
    /**
     * Midnight of the server's current day in milliseconds, fixed at construction.
     * setCurrentDateLabel counts whole days from it.
     */
    public final long todayStartMillis;
    public RecyclerView timelineView;
    public EpgGridConfig timelineSpec;

    public EpgTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dayLabels = new ArrayList();
        String tag = TimeUtils.TAG;
        this.todayStartMillis = TimeUtils.getStartOfDay(new Date(ServerClock.getInstance().getCurrentTime())).getTimeInMillis();
        this.calendar = Calendar.getInstance();
        initViews();
    }

    public EpgTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.dayLabels = new ArrayList();
        String tag = TimeUtils.TAG;
        this.todayStartMillis = TimeUtils.getStartOfDay(new Date(ServerClock.getInstance().getCurrentTime())).getTimeInMillis();
        this.calendar = Calendar.getInstance();
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.epg_timeline_view, this);
        this.timelineView = (RecyclerView) findViewById(R.id.timeline);
        this.currentDateView = (TextView) findViewById(R.id.current_date);
        this.liveIndicatorView = (ImageView) findViewById(R.id.live_indicator);
        this.timelineView.setFocusable(false);
        // Except on Fire TV, the header and all its children are hidden from accessibility
        // services. On Fire TV, the cells set their own accessibility in onBindViewHolder.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override // com.symerex.client.connect.core.epg.ProgramListener
    public void bind(EpgListener parent, EpgGridConfig timeline) {
        this.timelineSpec = timeline;
        long today = TimeUtils.currentTimeMillis();
        // Index 0 is an empty string, so no day label shows for today. Indexes 1 to 8 name the
        // following days.
        this.dayLabels.add("");
        for (int idx = 1; idx < 9; idx++) {
            // 86400 * idx * 1000 is idx days in milliseconds. At idx 8 it is 691,200,000, which is
            // still within int range before it is added to the long.
            this.dayLabels.add(TimeFormatter.formatRelativeDay((86400 * idx * 1000) + today));
        }
    }

    @Override // com.symerex.client.connect.core.epg.ProgramListener
    public void setTime(long now) {
        // now is in seconds, and each cell spans 1800 seconds. With now 4,200 seconds past
        // startTime, startSlot is 2.
        int startSlot = (int) ((now - this.timelineSpec.startTime) / 1800);
        // This is the number of seconds into the half hour, taken from now itself. It is scaled by
        // secondsPerPixel and negated, so the row shifts left: 600 seconds at 0.5 gives -300
        // pixels.
        int offset = (int) (now % 1800);
        ((LinearLayoutManager) this.timelineView.getLayoutManager()).scrollToPositionWithOffset(startSlot, -((int) (offset * this.timelineSpec.secondsPerPixel)));
        refresh2();
        post(new TimelineScrollRunnable(this));
        // With showCurrentDate on, the label follows the time scrolled to; otherwise addProgram
        // sets it from program start times.
        if (this.timelineSpec.showCurrentDate) {
            setCurrentDateLabel(now);
        }
    }

    @Override // com.symerex.client.connect.core.epg.ProgramListener
    public void inflateViews(LayoutInflater inflater) {
        getContext();
        // Orientation 0 is horizontal and not reversed, so cells run left to right in time order.
        this.timelineView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        this.timelineView.setAdapter(new TimelineAdapter(getContext(), this.timelineSpec));
        // refresh2 reads timelineSpec, so bind must have been called before this.
        refresh2();
    }

    @Override // com.symerex.client.connect.core.epg.ProgramListener
    public void addProgram(ProgramEntry program) {
        if (!this.timelineSpec.showCurrentDate) {
            setCurrentDateLabel(program.program.startTime);
        }
    }

    public void setCurrentDateLabel(long now) {
        TextView dateView = this.currentDateView;
        // now arrives in seconds, but todayStartMillis is in milliseconds.
        long nowMillis = now * 1000;
        // This counts whole days past today's start, floored at 0 for past times. For example, 1.5
        // days ahead is 129,600,000 ms, which gives index 1.
        int idx = Math.max(((int) (nowMillis - this.todayStartMillis)) / 86400000, 0);
        String label;
        if (idx < this.dayLabels.size()) {
            label = (String) this.dayLabels.get(idx);
        } else {
            EventHub.getInstance().warn("EpgTimelineView", "Display time out of predefined scope, time: " + nowMillis);
            label = TimeFormatter.formatRelativeDay(nowMillis);
        }
        // Text is set only when it differs, so repeated calls with the same day change nothing.
        if (!dateView.getText().toString().equals(label)) {
            dateView.setText(label);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consuming every touch here keeps children from receiving any and stops the user from
        // dragging the row.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override // com.symerex.client.connect.core.epg.ProgramListener
    public void refresh() {
        // Rebinds every cell, which also moves the on-now text to the cell that currently holds
        // the present time.
        this.timelineView.getAdapter().notifyDataSetChanged();
    }

    @Override // com.symerex.client.connect.core.epg.ProgramListener
    public void refresh2() {
        long now = TimeUtils.currentTimeSeconds();
        // The marker shows only while now lies within slotSize seconds from focusTime, with both
        // ends inclusive.
        if (this.timelineSpec.focusTime <= now && now <= this.timelineSpec.slotSize + this.timelineSpec.focusTime) {
            // The offset is seconds past focusTime times secondsPerPixel, minus half the marker's
            // measured width to center it. For example, 600 seconds at 0.5 with a 20-pixel marker
            // gives leftMargin 290.
            int displayPosition = (int) ((now - this.timelineSpec.focusTime) * this.timelineSpec.secondsPerPixel);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) this.liveIndicatorView.getLayoutParams();
            marginParams.leftMargin = displayPosition - (this.liveIndicatorView.getMeasuredWidth() / 2);
            this.liveIndicatorView.setLayoutParams(marginParams);
            this.liveIndicatorView.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE keeps the marker's layout space.
        this.liveIndicatorView.setVisibility(View.INVISIBLE);
    }

    public final class TimelineViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeText;

        public TimelineViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.time_text);
            TextView preview = (TextView) itemView.findViewById(R.id.debug_date);
        }
    }

    public final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final SimpleDateFormat halfHourFormat;
        public final SimpleDateFormat hourFormat;
        public final LayoutInflater inflater;
        public final EpgGridConfig timeRange;

        public TimelineAdapter(Context context, EpgGridConfig timeline) {
            this.timeRange = timeline;
            // "h a" yields labels like 3 PM; onBindViewHolder switches to "h:m a" when the slot's
            // minute is nonzero, as in 3:30 PM.
            this.hourFormat = new SimpleDateFormat("h a");
            this.halfHourFormat = new SimpleDateFormat("h:m a");
            this.inflater = LayoutInflater.from(context);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            // One cell per half hour, rounded up using float division: a windowLength of 7,300
            // seconds gives ceil(4.06), which is 5 cells.
            return (int) Math.ceil(((float) this.timeRange.windowLength) / 1800L);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TimelineViewHolder viewHolder = (TimelineViewHolder) holder;
            // The cell's start in seconds, then in milliseconds for comparison with the wall
            // clock.
            long startTime = this.timeRange.startTime + (position * 1800L);
            long t2 = startTime * 1000;
            long now = TimeUtils.currentTimeMillis();
            boolean onNow = false;
            // The cell containing the current moment (start inclusive, end exclusive) shows the
            // on-now text instead of a time.
            if (t2 <= now && now < t2 + 1800000) {
                onNow = true;
            }
            if (onNow) {
                viewHolder.timeText.setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.on_now_text));
            } else {
                EpgTimelineView.this.calendar.setTimeInMillis(t2);
                // Field 12 is Calendar.MINUTE.
                SimpleDateFormat timeFormat = EpgTimelineView.this.calendar.get(12) > 0 ? this.halfHourFormat : this.hourFormat;
                Calendar calendar = EpgTimelineView.this.calendar;
                viewHolder.timeText.setText(timeFormat.format(calendar.getTime()));
                // On Fire TV with TalkBack on, each time cell is exposed to accessibility but not
                // focusable, with its own content description.
                if (AppManager.mainController.getVoiceOver().isTalkBackEnabled() && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                    viewHolder.timeText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    viewHolder.timeText.setFocusable(false);
                    viewHolder.timeText.setContentDescription(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.accessibility_on));
                }
            }
            View childView = viewHolder.itemView;
            ViewGroup.LayoutParams params = childView.getLayoutParams();
            // Width in pixels is 1800 seconds divided by pixelsPerSecondRatio; a ratio of 5 gives
            // 360 pixels, the same for every cell.
            params.width = (int) (1800L / this.timeRange.pixelsPerSecondRatio);
            childView.setLayoutParams(params);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // TimelineViewHolder is an inner class, so it is created through the enclosing view
            // instance.
            return EpgTimelineView.this.new TimelineViewHolder(this.inflater.inflate(R.layout.epg_time_item, parent, false));
        }
    }
}
