/*
 * Routes one click to one of several screen-specific handlers, chosen by the integer kind passed
 * to the constructor. The two stored objects are cast to whatever types that branch expects.
 * Because kind, first and second are fixed at construction, each instance always runs the same
 * branch. If a kind is paired with arguments of the wrong types, the click fails with a
 * ClassCastException. ContentRowPresenter.bindPlayButtons creates kind 5 with its PlaybackSource
 * model and itself as the presenter.
 */
package actions

import android.view.View
import android.widget.Button
import android.widget.Switch
import androidx.leanback.widget.Action
import androidx.media3.exoplayer.m0_2
import app.callback.PlaybackSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.connect.mobile.menu.MobileMenuItem
import com.symerex.client.connect.mobile.menu.MenuItemAdapter
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment
import com.symerex.client.connect.mobile.settings.AgreementFragment
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import tilelist.ContentItem
import app.parental2.TogglePinDialog
import app.seasons.ContentRowPresenter
import app.seasons.SeasonHeaderPresenter
import tv.details.series.SeriesEpisodeDetailsFragment
import app.player.DispatchTask

/**
 * Click listener shared by several screens; [kind] selects what a click does with [first] and [second].
 */
class ActionClickListener(
    val kind: Int,
    val first: Any,
    val second: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Kind 0 passes the stored content to the presenter's host with update code 4.
            0 -> {
                (first as ui.actions.MovieInfoPresenter).host.onItemUpdated(4, second as ContentData)
            }
            1 -> {
                // Kind 1 hands the clicked view to LoginView's static help handler.
                LoginView.needHelpClick(first as LoginView, second as LoginActions, view)
            }
            2 -> {
                val adapter = first as MenuItemAdapter
                val menuItem = second as MobileMenuItem
                val listener = adapter.listener
                // If the adapter has no listener, the click is ignored. Otherwise the listener
                // must be an m0_2 whose target is a MenuLayout, or the casts throw.
                if (listener != null) {
                    MenuLayout.handleMenuItemClick((listener as m0_2).target as MenuLayout, menuItem)
                }
            }
            3 -> {
                val fragment = first as ParentalControlOptionFragment
                val toggle = second as Switch
                // Kind 3 leaves the switch unchanged here and opens a PIN dialog instead. The
                // fragment and switch reach the dialog through a DispatchTask of kind 4.
                ContentInfoOverlay.INSTANCE.showDialog(TogglePinDialog(fragment.requireActivity(), DispatchTask(4, fragment, toggle)))
            }
            4 -> {
                val fragment = first as AgreementFragment
                val declineButton = second as Button
                // Kind 4 notifies the listener only when one is set, then stops the button
                // handling further clicks. Finishing is skipped when the fragment has no activity.
                fragment.agreementViewModel.listener?.onAccepted()
                declineButton.isClickable = false
                fragment.activity?.finish()
            }
            // With no current content the click does nothing; the row listener gets action Action(1L)
            // together with the live flag.
            5 -> {
                val model = first as PlaybackSource
                val presenter = second as ContentRowPresenter<*, *>
                val data = model.getCurrent()
                if (data != null) {
                    presenter.rowItemListener.onItemAction(Action(1L), data, model.isLive())
                }
            }
            else -> {
                // Any kind other than 0 to 5 lands here, so an unknown kind is treated as a season
                // header click.
                val header = first as SeasonHeaderPresenter
                val item = second as ContentItem
                val listener = header.sectionListener
                if (listener != null) {
                    val seasonId = item.name
                    val fragment = listener as SeriesEpisodeDetailsFragment
                    // Any earlier load is disposed first, so only the season named by the clicked
                    // item is loaded.
                    fragment.detailsPresenter.disposeLoad()
                    fragment.detailsPresenter.loadSeason(seasonId)
                }
            }
        }
    }
}
