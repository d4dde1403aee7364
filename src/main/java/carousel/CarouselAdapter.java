package carousel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.layout.FilterStage;
import modules.ItemPresenter;

/**
 * Pages of a module carousel: each page is a view holder made and bound by the module's presenter.
 * The listener is handed to every page bound after it is set.
 */
public class CarouselAdapter<VH extends RecyclerView.ViewHolder> extends PagerAdapter {
    public final Activity activity;
    public final ItemPresenter presenter;
    public final List<?> items;
    public FilterStage listener;

    public CarouselAdapter(Activity activity, ItemPresenter presenter, List<?> items) {
        this.activity = activity;
        this.presenter = presenter;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The item shown on the page at the given position. */
    public Object itemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView.ViewHolder holder = presenter.createViewHolder(container);
        presenter.bindViewHolder(itemAt(position), holder, activity, listener);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
