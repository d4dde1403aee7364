/*
 * Supplies SQLiteEventStore instances as a Dagger Factory, built from four providers and an
 * optional fifth value. All five fields are untyped and are cast only when used, so a wrong type
 * fails with ClassCastException at get() or dispose(), not at construction. The second constructor
 * stores a Context and UI collaborators in the same fields and leaves disposable null. dispose()
 * reuses the disposable field as an EasAlertService.
 */
package app.search2

import android.content.Context
import alert.EasAlertService
import dagger.internal.Factory
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import javax.inject.Provider

class PresenterFactory : Factory<SQLiteEventStore> {

    /**
     * Releases the disposable only if it is non-null, then clears it, so a second call does
     * nothing.
     */
    fun dispose() {
        (disposable as EasAlertService?)?.release()
        disposable = null
    }

    /**
     * Resolves the four providers on every call and passes disposable through as a nullable
     * Provider<String>.
     */
    override fun get(): SQLiteEventStore =
        SQLiteEventStore_Factory.newInstance(
            (dataProvider as Provider<Clock>).get(),
            (configProvider as Provider<Clock>).get(),
            (actionProvider as Provider<*>).get(),
            (stateProvider as Provider<*>).get(),
            disposable as Provider<String>?
        )

    /**
     * Arguments are stored as given, in the same order as the fields they fill.
     */
    constructor(
        dataProvider: Any?,
        configProvider: Any?,
        actionProvider: Any?,
        stateProvider: Any?,
        disposable: Any?
    ) {
        this.dataProvider = dataProvider
        this.configProvider = configProvider
        this.actionProvider = actionProvider
        this.stateProvider = stateProvider
        this.disposable = disposable
    }

    constructor(context: Context, uiFragmentInterface: FragmentNavigator, uiActionHandler: PlaybackCallbacks, profileManager: ProfileManager) {
        this.dataProvider = context
        this.configProvider = uiFragmentInterface
        this.actionProvider = uiActionHandler
        this.stateProvider = profileManager
        // With disposable null, dispose() is a no-op until the field is assigned.
        this.disposable = null
    }

    val actionProvider : Any?

    val configProvider : Any?

    val dataProvider : Any?

    var disposable : Any?

    val stateProvider : Any?
}
