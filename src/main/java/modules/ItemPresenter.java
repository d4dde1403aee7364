/*
 * Contract through which PresenterAdapter creates, binds and tracks rows. Each presenter supplies
 * a span resource, view holder creation, binding with an activity and a FilterStage, attach and
 * detach hooks, and whether row view state is saved across recycling.
 */
package modules;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;

public interface ItemPresenter<M, VH extends RecyclerView.ViewHolder> {

    int getSpanResId();

    VH createViewHolder(ViewGroup parent);

    void bindViewHolder(M item, VH viewHolder, Activity activity, FilterStage infoProvider);

    void onViewAttached(VH viewHolder);

    void onViewDetached(VH viewHolder);

    boolean shouldSaveState();
}
