/*
 * Binds season header tiles for a Leanback row: each tile shows the season name, with a localized
 * season prefix added when the name is all digits. Selection and the season count come from the
 * fragment field, which must be a SeriesEpisodeDetailsFragment. When there is more than one
 * season, each tile gets click and focus listeners. Colors and an underline show whether the
 * season is selected, playable, or neither.
 */
package app.seasons;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import actions.ActionClickListener;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import tilelist.ContentItem;
import seasons.ContentHost;
import seasons.RetryLoader;
import tv.details.series.SeriesEpisodeDetailsFragment;
import app.localization.LocalizedStrings;

public final class SeasonHeaderPresenter extends Presenter {
    /**
     * Must be a SeriesEpisodeDetailsFragment before any header receives focus, because
     * SeasonFocusListener casts it.
     */
    public ContentHost focusHost;
    /**
     * Must be set to a SeriesEpisodeDetailsFragment before binding; onBindViewHolder casts it to
     * read the selection and the episodes row.
     */
    public SeasonHeaderListener fragment;
    public RetryLoader sectionListener;
    public final LocalizedStrings strings;

    public interface SeasonHeaderListener {
    }

    public static final class HeaderViewHolder extends Presenter.ViewHolder {
        public final AnimatedTextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            this.titleView = (AnimatedTextView) view.findViewById(R.id.txt_header_title);
        }
    }

    public SeasonHeaderPresenter(LocalizedStrings strings) {
        this.strings = strings;
    }

    @Override // androidx.leanback.widget.Presenter
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates without attaching; the row adds the view itself.
        return new HeaderViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_text_headers_list_row_layout, parent, false));
    }

    @Override // androidx.leanback.widget.Presenter
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override // androidx.leanback.widget.Presenter
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Resources resources = viewHolder.view.getResources();
        ContentItem season = (ContentItem) item;
        // For example, "2" becomes the localized season text followed by " 2", while "Specials" is
        // shown unchanged.
        boolean digitsOnly = TextUtils.isDigitsOnly(season.getName());
        String titleText = season.getName();
        if (digitsOnly) {
            titleText = this.strings.getResolvedString(R.string.season_full_text) + " " + titleText;
        }
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        holder.titleView.setText(titleText);
        String selectedEpisodeId = ((SeriesEpisodeDetailsFragment) this.fragment).selectedEpisodeId;
        // A season counts as selected when its name matches the fragment's selectedEpisodeId,
        // ignoring case.
        boolean selected = selectedEpisodeId != null && selectedEpisodeId.equalsIgnoreCase(season.getName());
        ListRow episodesRow = ((SeriesEpisodeDetailsFragment) this.fragment).episodesRow;
        // With a single season the header is shown but not interactive.
        boolean singleSeason = episodesRow != null && episodesRow.getAdapter().size() == 1;
        int colorRes = R.color.non_selected_text_color_normal_state;
        // Seasons without playable episodes keep the dimmer color in the branches below.
        boolean enabled = season.getHasPlayableEpisodes();
        if (singleSeason) {
            // No listeners are attached in this branch, so a lone season header never reacts to
            // clicks or focus.
            holder.titleView.setFocusable(false);
            holder.titleView.setTextColor(resources.getColor(R.color.non_selected_text_color_normal_state));
        } else {
            if (enabled) {
                colorRes = R.color.tv_white;
            }
            AnimatedTextView animatedTextView = holder.titleView;
            // The focused color stays the same, while the other two states use white for playable
            // seasons and the dim color otherwise.
            animatedTextView.setCustomColors(R.color.non_selected_text_color_focused_state, colorRes, colorRes);
            holder.titleView.setSelected(selected);
            holder.titleView.setOnClickListener(new ActionClickListener(6, this, season));
            // The selection state captured here decides whether focusing the header triggers
            // auto-select.
            holder.titleView.setOnFocusChangeListener(new SeasonFocusListener(this, selected, season));
            holder.titleView.setTextAppearance(holder.view.getContext(), R.style.TextHeaderTitleStyle);
        }
        // This runs after both branches and overrides their text color, and selection takes
        // precedence over playability.
        if (selected) {
            holder.titleView.setTextColor(resources.getColor(R.color.selected_text_color_pressed_state));
        } else if (enabled) {
            holder.titleView.setTextColor(resources.getColor(R.color.tv_white));
            holder.titleView.setUnFocusedTextColor(resources.getColor(R.color.tv_white));
        } else {
            holder.titleView.setTextColor(resources.getColor(R.color.non_selected_text_color_normal_state_seasons));
            holder.titleView.setUnFocusedTextColor(resources.getColor(R.color.non_selected_text_color_normal_state_seasons));
        }
        // Underline the selected season.
        if (selected) {
            // Bit 8 is the paint underline flag.
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | 8);
        } else {
            // Clearing the bit is needed because view holders are reused, and a holder that once
            // showed the selected season would otherwise stay underlined.
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (-9));
        }
    }
}
