/*
 * Row header presenter that inflates the options header layout. When the app's UI settings enable
 * header focus, it makes each bound header view focusable so focus can move onto it.
 */
package app.tvdetails;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

public final class OptionsHeaderPresenter extends RowHeaderPresenter {

    public OptionsHeaderPresenter() {
        super(R.layout.tv_assets_options_header_layout, false);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);

        if (AppManager.mainController.getUiSettings().isHeaderFocusEnabled()) {
            viewHolder.view.setFocusable(true);
        }
    }
}
