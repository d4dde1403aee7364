package carousel;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import modules.ItemPresenter;

/**
 * Endless carousel: the items repeat over a virtual range of 10000 rounds, so the pager can start
 * in the middle (AutoRotateViewPager offsets by 5000 rounds) and scroll either way.
 */
public class LoopingCarouselAdapter<VH extends RecyclerView.ViewHolder> extends CarouselAdapter<VH> {

    public LoopingCarouselAdapter(Activity activity, ItemPresenter presenter, List<?> items) {
        super(activity, presenter, items);
    }

    @Override
    public int getCount() {
        return items.size() * 10000;
    }

    @Override
    public Object itemAt(int position) {
        return items.get(position % items.size());
    }
}
