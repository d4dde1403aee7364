/*
 * Maps a boolean flag and a program's catch-up, start-over and timeshift settings to a
 * ResumableContent that says how playback may resume. Blackout is checked first, then catch-up,
 * then start-over, then timeshift, and anything else becomes a non-resumable live state. For
 * timeshift, the requested offset from the program start is clamped to the live point and then
 * compared with the window end.
 */
package app.captions;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.data.ResumableContent;

@SuppressWarnings("all")
public final class ResumeContentMapper implements rx.functions.Func1 {
    public final ContentData content;
    public final int seekOffset;
    public final long windowEnd;
    public final long livePoint;

    public ResumeContentMapper(final ContentData content,
                               final int seekOffset,
                               final long windowEnd,
                               final long livePoint) {
        this.content = content;
        this.seekOffset = seekOffset;
        this.windowEnd = windowEnd;
        this.livePoint = livePoint;
    }

    @Override
    public Object call(final Object arg) {
        final ResumableContent contentState;
        final ContentData content = this.content;

        // The argument is unboxed as a Boolean, so it must be non-null; true means blackout and
        // skips every program check.
        if ((Boolean) arg) {
            contentState = new ResumableContent(ResumableContent.Type.BLACKOUT, false);
        } else {
            if (content.programData.is_catchup_enabled) {
                contentState = new ResumableContent(ResumableContent.Type.CATCHUP, true);
            } else if (!content.isCatchupWindowOnly() && content.programData.is_startover_enabled) {
                contentState = new ResumableContent(ResumableContent.Type.STARTOVER,
                    MediaAlertHelper.isStartoverAvailable(
                        content.programData,
                        MediaSessionHolder.getInstance().getSession()));
            } else if (content.programData != null
                && content.programData.is_timeshift_enabled
                && !content.programData.is_catchup_enabled
                && !content.programData.is_startover_enabled
                && content.programData.timeshift_duration > 0L
                && MediaAlertHelper.isTimeshiftAvailable()) {
                // A value of -1 in either field means it is unknown, so plain live playback
                // without resume is chosen.
                if (seekOffset == -1 || windowEnd == -1L) {
                    contentState = new ResumableContent(ResumableContent.Type.LIVE, false);
                } else {
                    long newSeekTime = content.getStartTime() + seekOffset;
                    // Example: start 1000 and offset 500 give 1500; a live point of 1400 clamps it
                    // to 1400, and a window end of 1300 then yields LIVE with resume true, while a
                    // window end of 1500 yields false.
                    if (newSeekTime >= livePoint) {
                        EventHub.getInstance().debug("a", "tried to seek past the live point, jumping to live");
                        newSeekTime = livePoint;
                    }
                    if (newSeekTime >= windowEnd) {
                        contentState = new ResumableContent(ResumableContent.Type.LIVE, true);
                    } else {
                        contentState = new ResumableContent(ResumableContent.Type.LIVE, false);
                    }
                }
            } else {
                contentState = new ResumableContent(ResumableContent.Type.LIVE, false);
            }
        }
        return contentState;
    }
}
