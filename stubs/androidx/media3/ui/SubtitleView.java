// Stand-in for androidx.media3 (not served): the view that shows subtitles over the video; the stand-in player renders none,
// so it stays an empty view the code can attach.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public final class SubtitleView extends FrameLayout {
    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
