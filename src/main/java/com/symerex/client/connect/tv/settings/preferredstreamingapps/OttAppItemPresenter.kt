/*
 * Binds OttApp items to OttAppCardView cards. Each bind sets the image and name, then shows the
 * badge only when the app's id is in the provider's selectedAppIds. The provider is looked up once
 * for each presenter instance.
 */
package com.symerex.client.connect.tv.settings.preferredstreamingapps

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.OttApp

class OttAppItemPresenter : Presenter() {
    val provider = (AppManager.appDependencies as ConnectComponentImpl).getOttAppProvider()

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        // The non-null assertion throws if leanback passes a null parent.
        val context = parent!!.context
        val cardView = OttAppCardView(context)
        return AppCardViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Assumes the holder was created by this presenter; any other holder type throws
        // ClassCastException.
        val holder = viewHolder as AppCardViewHolder
        if (item is OttApp) {
            val ottApp = item
            val images = ottApp.images
            val cardView = holder.cardView
            // When images is null, setImage is skipped, so a recycled card keeps whatever image it
            // showed before.
            images?.let { cardView.setImage(it) }
            cardView.setAppName(ottApp.name)
            val id = ottApp.id
            // Reload the provider's apps when this one is not known yet
            if (provider.appsById[id] == null) {
                // refresh is requested during binding, and the badge below is computed right away
                // from the current selectedAppIds.
                provider.refresh()
            }
            val isChecked = provider.selectedAppIds.contains(id)
            cardView.setBadge(isChecked)
        }
    }

    /**
     * Nothing is released on unbind; the card keeps its views and image until it is bound again.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

    }

    class AppCardViewHolder(val cardView: OttAppCardView) : Presenter.ViewHolder(cardView)
}
