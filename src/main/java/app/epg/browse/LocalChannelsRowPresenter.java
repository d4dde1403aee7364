/*
 * Presents a single row holding a local-channels button in a RecyclerView list: createViewHolder
 * inflates the row layout and wraps it in LocalChannelsViewHolder, then bindViewHolder shows or
 * hides the button from the client configuration and attaches its click listener. The presenter
 * keeps no per-view state, so the attach and detach hooks do nothing and shouldSaveState reports
 * false.
 */
package app.epg.browse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.util.ClientUtils;

import app.layout.FilterStage;
import modules.ItemPresenter;

public final class LocalChannelsRowPresenter implements ItemPresenter {

    public final Activity activity;

    public LocalChannelsRowPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanResId() {
        throw null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.external_local_channels_button_row, parent, false);
        return new LocalChannelsViewHolder(v);
    }

    @Override
    public void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity, FilterStage nav) {
        LocalChannelsViewHolder lch = (LocalChannelsViewHolder) holder;
        // When the configuration reports no external local channels, the button is set to GONE
        // rather than invisible, so the row takes no space; each bind checks the configuration
        // again.
        lch.button.setVisibility(ClientUtils.hasExternalLocalChannels(ServiceAccessor.getClientConfig()) ? View.VISIBLE : View.GONE);
        lch.button.setOnClickListener(new androidx.media3.ui.g_2(this, 5));
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean shouldSaveState() {
        return false;
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Looks up the button once per view, so binding does not search the view tree again.
     */
    public static final class LocalChannelsViewHolder extends RecyclerView.ViewHolder {

        public final Button button;

        public LocalChannelsViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.local_channels_btn);
        }
    }

}
