/*
 * Copies each animated carousel color onto the owning menu's background field and its parent view;
 * nothing happens while the presenter's listener is null.
 */
package com.symerex.client.connect.tv.hpt.ui

import app.mainmenu.AdCarouselListener

class BackgroundColorListener(
    val presenter: AdCarouselRowPresenter
) : ColorFader.ColorListener {
    override fun onColorChanged(color: Int) {
        presenter.listener?.run {
            (this as AdCarouselListener).owner.run {
                menuBackgroundColor = color
                menuParentView?.setBackgroundColor(color)
            }
        }
    }

}
