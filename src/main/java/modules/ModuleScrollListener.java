/*
 * Requests the next page from the host activity once the last row becomes visible.
 */
package modules;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.util.StringUtils;

public final class ModuleScrollListener extends RecyclerView.OnScrollListener {

    public final BaseModuleChildActivity host;

    public ModuleScrollListener(BaseModuleChildActivity activity) {
        super();
        this.host = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        BaseModuleChildActivity activity = this.host;
        int totalItemCount = activity.recyclerView.getLayoutManager().getItemCount();

        // Skipped while no items are loaded, so an empty screen does not fetch from scrolling.
        if (StringUtils.isNotEmpty(activity.items)) {
            // check if low on data and compute the last position
            int lastVisible = ((LinearLayoutManager) activity.recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1;
            if (lastVisible == totalItemCount) {
                activity.loadData();
            }
        }
    }
}
