/*
 * Finds a presenter by the item's exact runtime class, so subclasses don't match, and a missing
 * entry throws IllegalArgumentException.
 */
package modules

import app.badge.ui.BadgePresenterFactory

class PresenterLocator : BadgePresenterFactory {
    val presenters = HashMap<Class<out Any>, ItemPresenter<*, *>>()

    override fun createPresenter(item: Any): ItemPresenter<*, *> {
        val clazz = item.javaClass
        val presenter: ItemPresenter<*, *> = requireNotNull(presenters[clazz]) { "No presenter found for class: $clazz" }
        return presenter
    }
}
