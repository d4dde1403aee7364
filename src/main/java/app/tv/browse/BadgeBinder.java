/*
 * Base presenter for module rows. bindViewHolder casts the adapter's item and holder to the row's
 * types and hands them to onBind, together with an ItemDataWrapper that carries the item, its
 * adapter position and the parent FilterStage. bindHeader fills the shared title and see-all views
 * for subclasses. ItemDataWrapper later copies the item's fields into a LayoutItem.
 */
package app.tv.browse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import app.layout.FilterStage;
import app.layout.LayoutItem;
import app.localization.LocalizedStrings;
import modules.ItemPresenter;
import tilelist.ContentAction;

public abstract class BadgeBinder<M extends ContentAction, T extends BadgeCallbacks> implements ItemPresenter {

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity context, FilterStage intent) {
        // These casts are unchecked, so a wrong item or holder type surfaces as ClassCastException
        // where the values are first used.
        M data = (M) item;
        T viewHolder = (T) holder;
        // getBindingAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder is not
        // bound to an adapter.
        onBind(data, viewHolder, context, new ItemDataWrapper(data, viewHolder.getBindingAdapterPosition(), intent));
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder item) {
        // Bridges the untyped callback to the typed hook that subclasses override.
        onViewAttached((T) item);
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder item) {
        onViewDetached((T) item);
    }

    @Override
    public boolean shouldSaveState() {
        return false;
    }

    /**
     * Module rows span the whole list, so there is no span resource.
     */
    @Override
    public int getSpanResId() {
        return -1;
    }

    /**
     * Rows that scroll their items sideways say so; the default row does not.
     */
    public boolean isHorizontal() {
        return false;
    }

    public final void bindHeader(M item, T holder, Activity context) {
        TextView titleView = holder.getTitleView();
        LocalizedStrings strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
        if (titleView != null) {
            // With a title, visibility follows showHeader and the spoken description appends the
            // localized heading word. Without one, the view is made INVISIBLE, which keeps its
            // layout space, unlike GONE.
            if (StringUtils.hasText(item.getTitle())) {
                titleView.setText(item.getTitle());
                titleView.setVisibility(item.showHeader ? View.VISIBLE : View.GONE);
                titleView.setContentDescription(item.getTitle() + " " + strings.getResolvedString(R.string.accessibility_heading));
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
        View seeAllView = holder.getSeeAllView();
        if (seeAllView != null) {
            // See-all appears only when a subclass overrides shouldShowSeeMore to return true, and
            // then only if showFooter is set.
            if (shouldShowSeeMore(context.getApplicationContext(), item)) {
                seeAllView.setVisibility(item.showFooter ? View.VISIBLE : View.GONE);
                seeAllView.setContentDescription(strings.getResolvedString(R.string.see_more_title) + " " + item.getTitle());
                seeAllView.setOnClickListener(new ItemClickListener(this, item, holder, context, 0));
            } else {
                seeAllView.setVisibility(View.GONE);
            }
        }
    }

    public boolean shouldShowSeeMore(Context context, M item) {
        return false;
    }

    public void onViewDetached(T item) {
    }

    public void onViewAttached(T item) {
    }

    public abstract void onBind(M item, T holder, Activity context, ItemDataWrapper dataWrapper);

    /**
     * Wraps one bound item and its adapter position as a FilterStage whose resolve returns the
     * item.
     */
    public static final class ItemDataWrapper extends FilterStage {
        public final ContentAction item;
        public final int position;

        public ItemDataWrapper(ContentAction item, int position, FilterStage parent) {
            super(parent);
            this.item = item;
            this.position = position;
        }

        @Override
        public final ContentAction resolve() {
            return item;
        }

        @Override
        public final LayoutItem apply(LayoutItem dataSetItem) {
            ContentAction contentAction = item;
            // The subtitle falls back to displayId when the title is blank, so an untitled item
            // gets displayId as both title and subtitle.
            dataSetItem.subtitle = StringUtils.hasText(contentAction.getTitle()) ? contentAction.getTitle() : contentAction.displayId;
            dataSetItem.title = contentAction.displayId;
            dataSetItem.link = contentAction.getId();
            // The adapter position is written into the width field.
            dataSetItem.width = position;
            dataSetItem.imageUrl = contentAction.getTemplateId();
            return dataSetItem;
        }
    }
}
