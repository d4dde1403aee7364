/*
 * Default ItemPresenter base that never saves view state, reports no span resource, and ignores
 * attach and detach. Subclasses supply view holder creation and binding. They may override the
 * span and attach hooks, while state saving and detach are final.
 */
package modules;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BasePresenter<M, VH extends RecyclerView.ViewHolder> implements ItemPresenter<M, VH> {

    @Override
    public final boolean shouldSaveState() {
        return false;
    }

    @Override
    public int getSpanResId() {
        return -1;
    }

    @Override
    public final void onViewDetached(VH viewHolder) {
        // nothing to do here
    }

    @Override
    public void onViewAttached(VH viewHolder) { }

}
