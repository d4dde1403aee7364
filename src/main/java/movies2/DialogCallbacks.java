/*
 * Handles the error alert's buttons for a MovieDetailsFragment: cancel pops the page, and retry
 * asks the fragment's view model to load the details again from the fragment's arguments.
 */
package movies2;

import com.symerex.client.connect.tv.FragmentNavigator;

import ui.alert.ErrorAlert;

public final class DialogCallbacks implements ErrorAlert.RetryListener {
    public final MovieDetailsFragment owner;

    public DialogCallbacks(MovieDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        ((FragmentNavigator) owner.uiFragmentInterface).doPop(true);
    }

    @Override
    public final void onRetry() {
        MovieDetailsFragment thiz = owner;
        thiz.viewModel.loadMovieDetails(thiz.getArguments());
    }
}
