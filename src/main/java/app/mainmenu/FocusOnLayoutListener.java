package app.mainmenu;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.leanback.widget.VerticalGridView;

/**
 * {@link ViewTreeObserver.OnGlobalLayoutListener} that moves focus to the grid
 * child at a position once layout is done, then unregisters the owner's listener.
 */
public final class FocusOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	public final MainMenuFragment owner;
	public final VerticalGridView gridView;
	public final int position;
	public final ViewTreeObserver observer;

	public FocusOnLayoutListener(MainMenuFragment owner, VerticalGridView gridView, int position, ViewTreeObserver observer)
	{
		this.owner = owner;
		this.gridView = gridView;
		this.position = position;
		this.observer = observer;
	}

	@Override
	public void onGlobalLayout()
	{
		owner.updateTivoBranding(true);

		// findViewByPosition takes an adapter position, so a position not currently laid out gives null and the
		// listener stays registered to retry on the next layout.
		View viewAtPosition = gridView.getLayoutManager().findViewByPosition(position);

		if (viewAtPosition == null)
			return;

		viewAtPosition.requestFocus();

		// Any pending preview is cleared once focus lands on the target view.
		owner.menuController.clearPendingFocus();

		// A dead observer cannot unregister listeners, so the owner's reference is then left
		// unchanged.
		if (!observer.isAlive())
			return;

		observer.removeOnGlobalLayoutListener(owner.globalLayoutListener);
		owner.globalLayoutListener = null;
	}
}
