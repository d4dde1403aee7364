/*
 * Extends the shared binding for landscape grid holders by showing the overlay gradient only when
 * at least one of the first two metadata lines has text.
 */
package app.tv.rows;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import privifen.LandscapeGridModule;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.util.StringUtils;

import java.util.List;

public final class BadgeRowBinder extends ContentBinder {
    @Override
    public final void bindViews(ContentData content, RecyclerView.ViewHolder _h, Activity act, FilterStage filter) {
        LandscapeGridModule.LandscapeGridViewHolder holder = (LandscapeGridModule.LandscapeGridViewHolder) _h;
        super.bindViews(content, holder, act, filter);

        List<String> texts = content.buildMetadataLines();
        // The metadata list must hold at least two lines here. The gradient is hidden only when
        // both lines are empty; one non-empty line is enough to keep it visible.
        boolean empty = StringUtils.isEmpty(texts.get(0)) && StringUtils.isEmpty(texts.get(1));
        holder.overlayGradient.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
