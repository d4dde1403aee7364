/*
 * Copies up to four generated metadata lines into a holder's title, subtitle, description and
 * detail views, then tells the holder that binding finished. An empty line hides its view rather
 * than showing blank text.
 */
package app.tv.rows;

import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.util.StringUtils;

import java.util.List;

public final class MetadataBinder {
    public static void bindMetadata(ContentData content, MetadataHolder holder) {
        List<String> items = content.buildMetadataLines();
        // An empty list leaves all views untouched and skips onMetadataBound. A non-empty list
        // must hold at least four lines.
        if (items.isEmpty()) return;

        setTextIfPresent(holder.getTitleView(), items.get(0));
        setTextIfPresent(holder.getSubtitleView(), items.get(1));
        setTextIfPresent(holder.getDescriptionView(), items.get(2));
        setTextIfPresent(holder.getDetailView(), items.get(3));
        holder.onMetadataBound();

        String label = items.get(3);
    }

    /**
     * A null view is skipped. Empty text only hides the view and keeps its old text.
     */
    public static void setTextIfPresent(TextView v, String text) {
        if (v == null) return;
        if (StringUtils.isNotEmpty(text)) {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public interface MetadataHolder {
        TextView getTitleView();
        TextView getSubtitleView();
        TextView getDescriptionView();
        TextView getDetailView();
        void onMetadataBound();
    }
}
