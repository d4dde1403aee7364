/*
 * Shows each entry of a season list as one text cell. A named item reads as the localized season
 * word followed by its name; an unnamed item reads as the localized all-episodes title. The cell
 * at selectedIndex gets a bold typeface and underline, the rest a normal typeface without
 * underline, and the text colour is then set by whether the season has playable episodes. Unnamed
 * cells wrap their text, while named cells get back the width their holder recorded when inflated.
 */
package app.series.info;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

import java.util.List;

import app.connect.component.ConnectComponentImpl;
import tilelist.ContentItem;
import app.localization.LocalizedStrings;

/**
 * Adapter to handle the population of the text fields in the season selector control
 */
public final class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {
    public final List<ContentItem> seasons;
    public final Context context;
    /**
     * Starts at 0, so the first entry is styled as selected. It is read only in onBindViewHolder,
     * so a change shows only on cells bound again afterwards.
     */
    public int selectedIndex = 0;
    public final Typeface selectedTypeface;
    public final Typeface normalTypeface;
    /**
     * Resolved once per adapter from the app's dependency graph and used for both label strings.
     */
    public final LocalizedStrings localizer  = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();

    public SeasonAdapter(List<ContentItem> seasons, Context context) {
        this.seasons = seasons;
        this.context = context;
        // Both typefaces are built once here and shared by every bind, instead of being created
        // per cell.
        this.selectedTypeface = Typeface.create("sans-serif-light", Typeface.BOLD);
        this.normalTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    @Override
    public final int getItemCount() {
        return seasons.size();
    }

    // Binds the season at the given position to the view holder
    @Override
    public final void onBindViewHolder(SeasonViewHolder holder, int position) {
        SeasonViewHolder vholder = (SeasonViewHolder) holder;
        ContentItem seasonItem = (position < seasons.size()) ? seasons.get(position) : null;

        // Example: a named item whose name is "3" shows the season_full_text string, a space, then
        // "3".
        String seasonText = seasonItem.getHasName() ? localizer.getResolvedString(R.string.season_full_text) + " " + seasonItem.getName() :
                localizer.getResolvedString(R.string.all_episodes_title);
        vholder.titleView.setText(seasonText);

        // Both branches set typeface, colour and underline, so a recycled holder never keeps the
        // previous cell's styling.
        if (position == selectedIndex) {
            vholder.titleView.setTypeface(selectedTypeface);
            vholder.titleView.setTextColor(context.getResources().getColor(R.color.selected_text_color_normal_state));
            vholder.titleView.setPaintFlags(vholder.titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            vholder.titleView.setTypeface(normalTypeface);
            vholder.titleView.setTextColor(context.getResources().getColor(R.color.non_selected_text_color_normal_state));
            // ANDing with the complement clears only the underline bit and leaves the view's other
            // paint flags as they were.
            vholder.titleView.setPaintFlags(vholder.titleView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }

        // This colour replaces the one set just above, so the final colour depends only on
        // playability; selection still shows through typeface and underline.
        boolean isEnabled = seasons.get(position).getHasPlayableEpisodes();
        if (isEnabled) {
            vholder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            vholder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // Unnumbered items are shrunk to wrap their text; numbered items get back the width
        // inflated from the layout.
        if (!seasonItem.getHasName()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vholder.titleView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vholder.titleView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vholder.titleView.getLayoutParams();
            params.width = vholder.defaultTitleWidth;
            vholder.titleView.setLayoutParams(params);
        }
    }

    // Creates the view holder for a season item
    @Override
    public final SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View seasonItemView = inflater.inflate(R.layout.season_selector_item, parent, false);
        return new SeasonViewHolder(seasonItemView);
    }

    public final class SeasonViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        /**
         * Captured from the inflated layout before any bind changes it, so named cells can be
         * restored after a wrap-content bind.
         */
        private final int defaultTitleWidth;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.season_item_title);
            this.defaultTitleWidth = this.titleView.getLayoutParams().width;
        }
    }
}
