package app.search2

import android.content.Context
import alert.EasAlertService
import dagger.internal.Factory as ProviderSource
import app.network.NetworkClient
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import javax.inject.Provider

class PresenterFactory : ProviderSource<CursorLoader> {

    /**
     * Releasing and then nulling makes a second call a no-op. Only the disposable is released; the
     * other four fields are kept.
     */
    fun dispose() {
        (disposable as EasAlertService?)?.release()
        disposable = null
    }

    /**
     * Each call builds a new CursorLoader from fresh provider values. The casts throw
     * ClassCastException unless the fields hold Provider instances, as the first constructor
     * allows.
     */
    override fun get(): CursorLoader =
        CursorLoader(
            (dataProvider as Provider<NetworkClient>).get(),
            (configProvider as Provider<NetworkClient>).get(),
            (actionProvider as Provider<BrowseFragment>).get(),
            (stateProvider as Provider<MediaDataSource>).get(),
            disposable as Provider<in DialogManager>?
        )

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

    /**
     * Leaves disposable null, so dispose() does nothing for instances built this way.
     */
    constructor(context: Context, uiFragmentInterface: FragmentNavigator, uiActionHandler: PlaybackCallbacks, profileManager: ProfileManager) {
        this.dataProvider = context
        this.configProvider = uiFragmentInterface
        this.actionProvider = uiActionHandler
        this.stateProvider = profileManager
        this.disposable = null
    }

    val actionProvider : Any?

    val configProvider : Any?

    val dataProvider : Any?

    var disposable : Any?

    val stateProvider : Any?
}
