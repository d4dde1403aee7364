/*
 * Measures frame rate from Choreographer timestamps. Each frame time is collected until more than
 * 736 ms have passed since the window began. The gaps are then turned into dropped-frame counts,
 * an fps figure and a GOOD, MEDIUM or BAD rating, which are written to the meter view's text and
 * background. The callback re-posts itself every frame, so one post from FpsMeter.install keeps it
 * running, and it reads the refresh values FpsMeter stored in the shared config.
 */
package com.symerex.client.connect.core.util.tinydancer;

import android.view.Choreographer;
import android.view.View;
import android.widget.TextView;

import com.fortcollins.tv.platform.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class FpsFrameCallback implements Choreographer.FrameCallback{

    /**
     * Timestamp that opens the current window; 0 means no window yet, so the first frame both
     * opens it and measures a duration of 0.
     */
    public long lastFrameNanos = 0;

    public FPSConfig config;

    public FpsMeterView meter;

    public final ArrayList<Long> frameTimes;

    public FpsFrameCallback(final FPSConfig config, final FpsMeterView meter) {
        this.config = config;
        this.meter = meter;
        this.frameTimes = new ArrayList<>();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameNanos == 0) {
            lastFrameNanos = frameTimeNanos;
        }

        final long durationNanos = frameTimeNanos - lastFrameNanos;

        // The window length, 736 ms, is 736,000,000 ns.
        long threshold = TimeUnit.NANOSECONDS.convert(
                736L, TimeUnit.MILLISECONDS);

        if (durationNanos > threshold) {
            final ArrayList<Long> frameTimesCopy = new ArrayList<>();
            frameTimesCopy.addAll(frameTimes);

            // frames dropped between each pair of consecutive frame times
            ArrayList<Integer> droppedFrames = new ArrayList<>();
            long previousFrameNanos = -1;
            for (Long frameNanos : frameTimesCopy) {
                if (previousFrameNanos == -1) {
                    previousFrameNanos = frameNanos;
                    continue;
                }
                // With a 16.67 ms refresh, refreshMs rounds to 17: a 50 ms gap counts 50/17 = 2
                // dropped frames, and a 17 ms gap counts none.
                long diffMs = TimeUnit.MILLISECONDS.convert(frameNanos - previousFrameNanos, TimeUnit.NANOSECONDS);
                long refreshMs = Math.round(config.deviceRefreshRateInMs);
                int dropped;
                if (diffMs > refreshMs) {
                    dropped = (int) (diffMs / refreshMs);
                } else {
                    dropped = 0;
                }
                if (dropped > 0) {
                    droppedFrames.add(dropped);
                }
                previousFrameNanos = frameNanos;
            }

            // frameTimes is never empty here, because every call adds its own timestamp after any
            // reset.
            long totalNanos = frameTimesCopy.get(frameTimesCopy.size() - 1) - frameTimesCopy.get(0);
            // Frames the window should have held: 720 ms at 16.67 ms per frame gives 43.
            long expectedFrames = Math.round(
                    TimeUnit.MILLISECONDS.convert(totalNanos, TimeUnit.NANOSECONDS) / config.deviceRefreshRateInMs);
            int droppedCount = 0;
            int multiDroppedCount = 0;
            for (Integer dropped : droppedFrames) {
                droppedCount += dropped;
                if (dropped >= 2) {
                    multiDroppedCount += dropped;
                }
            }
            float expected = expectedFrames;
            // Scales the refresh rate by the share of frames not dropped: 60 / 43 * (43 - 5) =
            // 53.02, shown as 53.
            long fps = Math.round(config.refreshRate / expected * (expectedFrames - droppedCount));
            // Only gaps that drop two or more frames count toward the rating, and the red
            // threshold is tested before the yellow one.
            float multiDroppedRatio = multiDroppedCount / expected;

            Calculation.Metric metric = Calculation.Metric.GOOD;
            if (multiDroppedRatio >= config.redFlagPercentage) {
                metric = Calculation.Metric.BAD;
            } else if (multiDroppedRatio >= config.yellowFlagPercentage) {
                metric = Calculation.Metric.MEDIUM;
            }
            AbstractMap.SimpleEntry<Calculation.Metric, Long> result = new AbstractMap.SimpleEntry<>(metric, fps);

            View view = meter.view;
            if (result.getKey() == Calculation.Metric.BAD) {
                view.setBackgroundResource(R.drawable.fpsmeterring_bad);
            } else if (result.getKey() == Calculation.Metric.MEDIUM) {
                view.setBackgroundResource(R.drawable.fpsmeterring_medium);
            } else {
                view.setBackgroundResource(R.drawable.fpsmeterring_good);
            }
            ((TextView) view).setText("" + result.getValue());

            frameTimes.clear();
            lastFrameNanos = frameTimeNanos;
        }
        frameTimes.add(frameTimeNanos);
        // Choreographer callbacks fire once, so re-posting is what keeps the measurement going.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
