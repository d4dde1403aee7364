/*
 * Mirrors carousel expansion onto the logo and menu: expand passes true, and collapse passes
 * false, both to the logo fader and to the owner's branding update.
 */
package com.symerex.client.connect.tv.hpt.ui

import app.mainmenu.AdCarouselListener

class ExpansionListener(
    val holder: AdCarouselRowPresenter.AdCarouselViewHolder,
    val presenter: AdCarouselRowPresenter
) : AdCarouselTransitionManager.CollapseListener {
    override fun onExpand() {
        holder.logoFader.animateTo(null, true)
        presenter.listener?.run {
            (this as AdCarouselListener).owner.updateTivoBranding(true)
        }
    }

    override fun onCollapse() {
        holder.logoFader.animateTo(null, false)
        presenter.listener?.run {
            (this as AdCarouselListener).owner.updateTivoBranding(false)
        }
    }
}
