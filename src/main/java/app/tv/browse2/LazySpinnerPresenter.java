/*
 * Presenter for the lazy-loading spinner cell. It inflates tv_lazy_spinner for each holder, and at
 * bind time it can resize the spinner for season items. Unbind does nothing, so nothing set at
 * bind time is undone when the view is recycled.
 */
package app.tv.browse2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.leanback.widget.Presenter;

import com.fortcollins.tv.platform.R;

import app.seasons.SeasonItem;

public class LazySpinnerPresenter extends Presenter {
    public final int spinnerHeight;

    public LazySpinnerPresenter(int spinnerHeight) {
        this.spinnerHeight = spinnerHeight;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_lazy_spinner, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewholder, Object item) {
        // Resizing happens only for a positive spinnerHeight and only when the item is a
        // SeasonItem; other items keep the height from the layout. The params are changed in
        // place, so a recycled view keeps whatever height it was given last. The cast requires the
        // spinner's parent to be a RelativeLayout.
        if (spinnerHeight > 0) {
            if (item instanceof SeasonItem) {
                View view = viewholder.view.findViewById(R.id.spinner_lazy);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.height = spinnerHeight;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.END_OF);
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
