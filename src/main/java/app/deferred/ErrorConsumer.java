/*
 * Routes a load failure from SeasonPresenter's Rx chains to one of two handlers picked by kind;
 * the Throwable arrives as a plain Object and is cast.
 */
package app.deferred;

import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    public final int kind;
    public final SeasonPresenter presenter;

    public ErrorConsumer(SeasonPresenter presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            // Kind 0, which loadContent uses: logs the failure and asks the view to show the
            // error.
            case 0: {
                Throwable th = (Throwable) obj;
                SeasonPresenter seasonPresenter = presenter;
                seasonPresenter.getClass();
                EventHub.getInstance().error("m", "Failed to Load Page with exception:" + th);
                seasonPresenter.view.showError(th);
                break;
            }
            // Any other kind cancels the presenter's current load first, then logs only the
            // message text.
            default: {
                Throwable th = (Throwable) obj;
                SeasonPresenter seasonPresenter = presenter;
                seasonPresenter.disposeLoad();
                EventHub.getInstance().error("m", "Failed to Load & show Episodes for Season. Error: {}", th.getLocalizedMessage());
                break;
            }
        }
    }
}
