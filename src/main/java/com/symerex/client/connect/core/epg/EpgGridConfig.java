package com.symerex.client.connect.core.epg;

import android.content.res.Resources;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.TimeUtils;

import app.connect.component.ConnectComponentImpl;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class EpgGridConfig {

    public final boolean snapScrollingEnabled;
    public final boolean autoAdjustProgramTitle;
    public final boolean autoAdjustTimelineTitle;
    public final boolean adjustTitleOnIdle;
    public final boolean adjustTitleOnFocus;
    public final int snapScrollDelayMs;
    public final int snapScrollDurationMs;

    /**
     * Indicates whether haptic feedback should be provided when the EPG grid
     * element gains focus.
     */
    public final boolean hapticFeedback;

    public final boolean circularVerticalScrolling;

    /**
     * Start time of this EPG
     */
    public long startTime;

    /**
     * Time in focus by EPG
     */
    public long focusTime;

    /**
     * Width of slot in seconds.
     */
    public final long slotSize;

    /**
     * Viewport size. Basically width of the area in the screen used to display
     * the program grid and time area.
     */
    public int viewportWidth;

    /**
     * Width in pixels of a half hour timeline item, the unit the program rows prefetch by.
     */
    public int itemWidth;

    /**
     * Constant used to quickly convert seconds to pixels.
     */
    public float secondsPerPixel;

    /**
     * Constant used to quickly convert pixels to seconds.
     */
    public float pixelsPerSecondRatio;

    /**
     * Duration of "To Be Announced" programs
     */
    public long tbaDurationSeconds = TimeUnit.MINUTES.toSeconds(30);

    /**
     * Total time window within which to load data
     */
    public long windowLength = TimeUnit.DAYS.toSeconds(7);

    /**
     * Indicates whether the device is a non-TV device.
     */
    public final boolean notTv;

    /**
     * Whether the timeline's date label follows the current time rather than the programs added
     * ("show_current_date" in "epg_config").
     */
    public boolean showCurrentDate;

    public EpgGridConfig(Resources resources, int timeslotMinutes) {
        notTv = !AppManager.isTv();
        // Minutes to seconds, e.g. 105 becomes 6300.
        slotSize = timeslotMinutes * 60;
        snapScrollingEnabled = resources.getBoolean(R.bool.epg_enable_snap_scrolling);
        autoAdjustProgramTitle = resources.getBoolean(R.bool.epg_enable_auto_adjust_program_title);
        adjustTitleOnIdle = resources.getBoolean(R.bool.epg_enable_adjust_program_title_on_idle);
        adjustTitleOnFocus = resources.getBoolean(R.bool.epg_enable_adjust_program_title_on_focus);
        autoAdjustTimelineTitle = resources.getBoolean(R.bool.epg_enable_auto_adjust_timeline_title);
        snapScrollDelayMs = resources.getInteger(R.integer.epg_snap_scroll_animation_delay_ms);
        snapScrollDurationMs = resources.getInteger(R.integer.epg_snap_scroll_animation_duration_ms);

        hapticFeedback = resources.getBoolean(R.bool.epg_enable_haptic_feedback);
        circularVerticalScrolling = resources.getBoolean(R.bool.epg_enable_circular_vertical_scrolling);

        // Load tba duration minute into seconds (default is 30 minutes)
        try {
            // Any missing key or value of the wrong type below aborts the rest and keeps the 30
            // minute TBA default.
            JSONObject epgConfig = ServiceAccessor.getClientConfig().getJsonObject("epg_config");
            tbaDurationSeconds = epgConfig.getInt("tba_duration_minutes") * 60;
            showCurrentDate = epgConfig.optBoolean("show_current_date", false);

            // Values are only read; a missing key still throws and is logged.
            epgConfig.getInt("epg_idle_time_minutes");
            epgConfig.optBoolean("enable_category_filter", false);
            epgConfig.getBoolean("enable_subscriptions_filter");
        } catch (JSONException e) {
            EventHub.getInstance().warn("EpgConfig", "Exception while loading EpgConfig from Client Config: {}", e);
        }
        viewportWidth = 0;
        pixelsPerSecondRatio = 0;
        resetWindow();
    }

    public int secondsToPixels(long seconds) {
        // Seconds scale by viewport width per slot, e.g. 1800 s at 1460 px per 6300 s is about 417
        // px; returns 0 until viewportWidth is set.
        return Math.round((float) (seconds * viewportWidth) / slotSize);
    }

    public static int maxDaysFromConfig() {
        final JSONObject epgConfig = ServiceAccessor.getClientConfig().getJsonObject("epg_config");
        if (AppManager.isTv()) {
            return ((ConnectComponentImpl) AppManager.component).getProfileManager().isLiteUXMode() ? readIntConfig("epg_max_days_lite", epgConfig) : readIntConfig("epg_max_days", epgConfig);
        } else {
            return readIntConfig("epg_max_days_mobile", epgConfig);
        }
    }

    public static int readIntConfig(final String key, final JSONObject epgConfig) {
        try {
            return epgConfig.getInt(key);
        } catch (JSONException e) {
            EventHub.getInstance().warn("EPGConfig", "Exception while loading EpgConfig from Client Config: {}", e);
            // Fallback when the key is missing: 7 days on full TV, 2 days otherwise.
            return AppManager.isTv() && !((ConnectComponentImpl) AppManager.component).getProfileManager().isLiteUXMode() ? 7 : 2;
        }
    }

    public void resetWindow() {
        // Whole days in seconds, e.g. 7 days is 604800.
        int maxSeconds = maxDaysFromConfig() * 86400;
        Calendar now = Calendar.getInstance();
        int elapsedHours = now.get(Calendar.HOUR_OF_DAY) * 3600;
        // shorten the window by the part of today already past, in half hours
        windowLength = maxSeconds - (now.get(Calendar.MINUTE) > 30 ? elapsedHours + 1800 : elapsedHours);
        // Start and focus both snap to the current slot.
        startTime = focusTime = TimeUtils.alignToSlot(TimeUtils.nowSeconds());
    }
}
