/*
 * Pairs a data object with a presenter. PresenterAdapter selects by the wrapper but binds only its
 * data.
 */
package modules;

import androidx.recyclerview.widget.RecyclerView;

public class PresenterItem<DATA,
        PRESENTER extends ItemPresenter<DATA, ? extends RecyclerView.ViewHolder>> {

    public final DATA data;
    public final PRESENTER presenter;

    public PresenterItem(DATA data, PRESENTER presenter) {
        this.data = data;
        this.presenter = presenter;
    }

}
