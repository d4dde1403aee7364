/*
 * Binds a String heading into a text cell. The heading's text becomes the label. Its gravity is
 * forced to START through its LinearLayout params, and the accessibility heading string is
 * combined into its content description. It also gets a left padding from the details dimension.
 */
package app.ui.module;

import modules.BasePresenter;
import app.layout.FilterStage;
import app.connect.component.ConnectComponentImpl;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.util.StringUtils;

public final class NetworkSectionDelegate extends BasePresenter {
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_network_details_section_cell, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public final void bindViewHolder(Object object, RecyclerView.ViewHolder ViewHolder, Activity activity, FilterStage filterStage) {
        String item = (String) object;
        SectionHolder holder = (SectionHolder) ViewHolder;
        TextView label = holder.label;
        label.setText(item);
        ViewGroup.LayoutParams generateLayoutParams = label.getLayoutParams();
        // The cast requires the label's parent to be a LinearLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) generateLayoutParams;
        params.gravity = Gravity.START;
        // Reassigning the params makes the view apply the changed gravity and request a new
        // layout.
        label.setLayoutParams(params);
        // AppManager.appDependencies must already hold a ConnectComponentImpl when the first cell
        // binds, or the cast fails.
        ConnectComponentImpl appDependencies = (ConnectComponentImpl) AppManager.appDependencies;
        label.setContentDescription(StringUtils.combine(item, appDependencies.getNetworkConfig().getResolvedString(R.string.accessibility_heading)));
        Resources resources = activity.getResources();
        int measuredWidth = resources.getDimensionPixelSize(R.dimen.details_padding_left_right);
        // Only left padding is set; top, right and bottom are reset to 0 on each bind.
        label.setPadding(measuredWidth, 0, 0, 0);
    }

    public static final class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public SectionHolder(View view) {
            super(view);
            this.label = (TextView) view.findViewById(R.id.cell_txt_title);
        }
    }
}
