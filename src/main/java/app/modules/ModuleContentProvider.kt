package app.modules

import rx.Observable
import tilelist.ModuleSection

/**
 * Source of the rows of a module screen (ModuleBaseFragment): its title, the name reported for
 * the screen, and the stream of its sections.
 */
interface ModuleContentProvider {
    fun getTitle(): String

    fun getScreenName(): String?

    fun getSections(): Observable<ModuleSection>
}
