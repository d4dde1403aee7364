// Stand-in for androidx.media3 (not served): gives an ads loader the view group over the video where ads are shown.
package androidx.media3.common;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

public interface AdViewProvider {
    @Nullable
    ViewGroup getAdViewGroup();
}
