/*
 * Static helpers for leanback content rows. getRowType maps a layout type string to an integer row
 * type, and findPosition looks up an item in a row's adapter. The disable methods turn off
 * presenter shadows, and startPolling runs a repeating ten-second timer on the Android main thread
 * for a clock TextView. The helpers keep no state, and the only call between them is
 * disableAnimations calling disableAnimation for each presenter.
 */
package app.ui.rows;

import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.media3.exoplayer.c0_2;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.AlertUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;

import rx.Subscription;

/**
 * Converts content type ids to adapter row types and helps with row adapters.
 */
public final class ContentTypeMapper extends AlertUtils {

    public static final int ROW_TYPE_DEFAULT = 0;
    private static final int ROW_TYPE_LANDSCAPE = 1;
    private static final int ROW_TYPE_PORTRAIT = 2;
    private static final int ROW_TYPE_SMALL_LANDSCAPE_LIST = 3;
    private static final int ROW_TYPE_LOGO = 5;
    private static final int ROW_TYPE_CARD = 7;
    private static final int ROW_TYPE_FULL_BLEED = 8;
    private static final int ROW_TYPE_PIP = 9;

    /**
     * Strings are matched exactly, so "Logo_grid" falls through to 0 while "logo_grid" gives 5. A
     * null typeId throws NullPointerException from the switch.
     */
    public static int getRowType(String typeId) {
        switch (typeId) {
            case "card_horizontal":
                return ROW_TYPE_CARD;
            case "full_bleed":
                return ROW_TYPE_FULL_BLEED;
            case "landscape_grid":
            case "landscape_horizontal":
            case "landscape_horizontal_snap":
            case "landscape_brief":
                return ROW_TYPE_LANDSCAPE;
            case "poster_brief":
            case "poster_grid":
            case "poster_horizontal":
                return ROW_TYPE_PORTRAIT;
            case "small_landscape_list":
                return ROW_TYPE_SMALL_LANDSCAPE_LIST;
            case "logo_brief":
            case "logo_grid":
            case "logo_horizontal":
                return ROW_TYPE_LOGO;

            case "pip_landscape_horizontal":
                return ROW_TYPE_PIP;

            default:
                return ROW_TYPE_DEFAULT;
        }
    }

    /**
     * Returns -1 for a null row or for an item that is not in the row. The row's adapter must be
     * an ArrayObjectAdapter, or the cast throws.
     */
    public static int findPosition(ContentData content, ListRow adapter) {
        return adapter != null ?
                ((androidx.leanback.widget.ArrayObjectAdapter) adapter.getAdapter()).indexOf(content)
                : -1;
    }

    public static void disableAnimations(PresenterSelector rowsAdapter) {
        if (rowsAdapter != null) {
            final Presenter[] rows = rowsAdapter.getPresenters();
            for (Presenter row : rows) {
                disableAnimation(row);
            }
        }
    }

    public static void disableAnimation(Presenter row) {
        // Only the shadow is switched off, and only for these two presenter types; any other
        // presenter is left unchanged.
        if (row instanceof ListRowPresenter) {
            ((ListRowPresenter) row).setShadowEnabled(false);
        } else if (row instanceof VerticalGridPresenter) {
            ((VerticalGridPresenter) row).setShadowEnabled(false);
        }
    }

    /**
     * The interval never completes, so ticks continue until the caller unsubscribes the returned
     * Subscription. observeOn moves each tick onto the main thread, where the view can be touched.
     */
    public static Subscription startPolling(TextView clockView) {
        // Ticks every 10 seconds, starting immediately.
        return Observable.interval(0L, 10L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new androidx.media3.exoplayer.b0_2(clockView, 7), (rx.functions.Action1) new c0_2(1));
    }
}
