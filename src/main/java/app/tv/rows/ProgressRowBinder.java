/*
 * Adds a resume-progress bar to the shared binding for landscape brief holders. The bar is shown
 * only for unexpired recently-watched content with a positive sortOrder, which serves as the total
 * length. The stored resume position is converted into a percentage of that total.
 */
package app.tv.rows;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import privifen.LandscapeBriefModule;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.util.ClientUtils;

public final class ProgressRowBinder extends ContentBinder {
    @Override
    public final void bindViews(ContentData content, RecyclerView.ViewHolder _h, Activity act, FilterStage filter) {
        LandscapeBriefModule.LandscapeBriefViewHolder holder = (LandscapeBriefModule.LandscapeBriefViewHolder) _h;
        super.bindViews(content, holder, act, filter);

        // Show the resume progress for recently watched content.
        ProgressBar resumeProgress = holder.progressBar;
        if (resumeProgress != null) {
            // Defaulting to GONE hides progress left over from a recycled holder whenever the
            // conditions below fail.
            int visibility = View.GONE;

            if (ContentDataUtils.isNotExpired(content)
                    && content.sourceType == ContentDataSource.Type.RECENTLY_WATCHED) {
                // A positive sortOrder is required because it is the divisor below.
                if (content.sortOrder > 0) {
                    String contentId = content.contentId;
                    long position = ClientUtils.getResumePosition(contentId);
                    long max = content.sortOrder.longValue();
                    // The position is scaled to a 0–100 percentage. For example, position 1800
                    // with max 3600 gives 1800*100/3600 = 50.
                    int progress = (int) (position * 100 / max);
                    resumeProgress.setProgress(progress);
                    visibility = View.VISIBLE;
                }
            }

            resumeProgress.setVisibility(visibility);
        }
    }
}
