/*
 * RecyclerView adapter that hands each item's view creation and binding to a presenter from
 * presenterSelector. View types are indices into two parallel lists, filled the first time each
 * presenter class appears. When a presenter opts in, a row's view hierarchy state is saved by
 * position on recycle or detach and restored once on the next bind. Any data change notification
 * drops all saved states, since position keys no longer match. The activity is held weakly.
 */
package modules;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.badge.ui.BadgePresenterFactory;
import app.layout.FilterStage;
import tilelist.ContentAction;
import app.tv.browse.BadgeBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PresenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final boolean saveStates = true;

    /**
     * Parallel with presenters: index i here names the class of the presenter stored at index i
     * there, and that index is the view type.
     */
    public final ArrayList<Class<? extends ItemPresenter>> presenterClasses = new ArrayList<>();

    public final ArrayList<ItemPresenter> presenters = new ArrayList<>();

    /**
     * The caller's list, read live rather than copied.
     */
    public final List<? extends Object> items;

    /**
     * FilterStage passed to every bind. The owner may set it, or onBindViewHolder creates it once
     * from info.
     */
    public FilterStage ui;

    public ContentAction info;

    /**
     * Binding receives null if the activity has been collected.
     */
    public final WeakReference<Activity> activityRef;

    public BadgePresenterFactory presenterSelector;

    public final SavedStates stateCache = new SavedStates();

    public PresenterAdapter(Activity activity,
                            ItemPresenter presenter,
                            List<? extends Object> items) {
        this(items, activity, new SinglePresenterSelector(presenter));
    }

    public PresenterAdapter(List<? extends Object> items,
                            Activity activity,
                            BadgePresenterFactory presenterSelector) {

        this.items = items;
        this.activityRef = new WeakReference<>(activity);

        this.presenterSelector = presenterSelector;

        // Registered so that every notify call clears the saved states.
        registerAdapterDataObserver(stateCache.dataObserver);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index produced by getItemViewType, so the presenter list already holds
        // it.
        ItemPresenter presenter = presenters.get(viewType);
        return presenter.createViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder voidViewHolder, int i) {
        Object item = items.get(i);
        // The presenter is chosen from the wrapper, then a PresenterItem is unwrapped so its data
        // is what gets bound.
        ItemPresenter localPresenter = presenterSelector.createPresenter(item);
        if (item instanceof PresenterItem) {
            item = ((PresenterItem) item).data;
        }

        // a provider set by the owner has priority over the position default
        if (ui == null && info != null) {
            // set a default position provider
            ui = new BadgeBinder.ItemDataWrapper(info, i, null);
        }

        localPresenter.bindViewHolder(item, voidViewHolder, activityRef.get(), ui);

        if (saveStates && localPresenter.shouldSaveState()) {
            String id = Integer.toString(i);
            // Removing the entry means a saved state is restored at most once.
            SparseArray<Parcelable> states = stateCache.states.remove(id);
            if (null != states) {
                voidViewHolder.itemView.restoreHierarchyState(states);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {

        // Lookup is by class, so a second instance of an already-seen class maps to the first
        // instance's index. For example, classes A, B, A yield types 0, 1, 0, and views for type 0
        // are created by the first A instance.
        ItemPresenter presenter = presenterAt(position);
        Class<? extends ItemPresenter> presenterClass = presenter.getClass();
        int index = presenterClasses.indexOf(presenterClass);
        if (index < 0) {
            presenterClasses.add(presenterClass);
            presenters.add(presenter);
            index = presenterClasses.indexOf(presenterClass);
        }

        return index;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The bounds check also skips NO_POSITION, which is -1.
        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && position < getItemCount()) {
            presenterAt(position).onViewAttached(holder);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && position < getItemCount()) {
            presenterAt(position).onViewDetached(holder);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        saveViewState(holder.getBindingAdapterPosition(), holder);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Off-screen positions have no holder, so null is passed and saveViewState ignores it.
        for (int i = 0; i < getItemCount(); i++) {
            saveViewState(i, recyclerView.findViewHolderForAdapterPosition(i));
        }
    }

    public final ItemPresenter presenterAt(int position) {
        Object item = items.get(position);
        // The selector is asked again on every call, so the result depends on it being stable per
        // item.
        return presenterSelector.createPresenter(item);
    }

    public final void saveViewState(int position, RecyclerView.ViewHolder holder) {
        if (saveStates && null != holder) {
            // Positions outside the list, including -1 from a holder with no binding position, are
            // not saved.
            if (position >= 0 && position < getItemCount()) {
                if (presenterAt(position).shouldSaveState()) {
                    SparseArray<Parcelable> states = new SparseArray<>();
                    holder.itemView.saveHierarchyState(states);

                    String mapKeyId = Integer.toString(position);
                    stateCache.states.put(mapKeyId, states);
                }
            }
        }
    }

    public final class SavedStates {

        public final HashMap<String, SparseArray<Parcelable>> states = new HashMap<>();

        public final DataObserver dataObserver = new DataObserver();

        public final void clearSavedStates() {
            states.clear();
        }

        /**
         * Every kind of change clears all states rather than shifting keys.
         */
        private final class DataObserver extends RecyclerView.AdapterDataObserver {
            @Override
            public final void onChanged() {
                clearSavedStates();
            }

            @Override
            public final void onItemRangeChanged(int positionStart, int itemCount) {
                clearSavedStates();
            }

            @Override
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                clearSavedStates();
            }

            @Override
            public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                clearSavedStates();
            }

            @Override
            public final void onItemRangeRemoved(int positionStart, int itemCount) {
                clearSavedStates();
            }

            @Override
            public final void onItemRangeChanged(int positionStart, int itemCount, Object p) {
                clearSavedStates();
            }
        }
    }

    /**
     * May only be called once.  Recreate the ModuleAdapter to change the presenter selector.
     */
    public final void setPresenterSelector(BadgePresenterFactory presenterSelector) {
        // Set-once rule: a selector given through the constructor cannot be replaced.
        if (null != this.presenterSelector) {
            throw new IllegalStateException("PresenterSelector has already been set. Changing is unsupported.");
        }
        this.presenterSelector = presenterSelector;

    }

}
