/*
 * Toggles input blocking on the fragment's controller around a logout Completable. Input is
 * blocked on subscribe and unblocked on either completion or error, and errors are also logged.
 * The controller is cast to TvControllerFragment on every call, so each callback throws if it is
 * another type.
 */
package com.symerex.client.connect.tv.settings

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.TvControllerFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Observer for the logout request; updates the controller when it starts and when it ends.
 */
class LogoutObserver(val fragment: SettingsMenuFragment) : CompletableObserver {
    override fun onSubscribe(d: Disposable) {
        (fragment.tvController as TvControllerFragment).blockInputWhileLoading()
    }

    override fun onComplete() {
        (fragment.tvController as TvControllerFragment).unblockInput()
    }

    override fun onError(e: Throwable) {
        (fragment.tvController as TvControllerFragment).unblockInput()
        EventHub.getInstance().error("ProfileMenuFragment", "Failed to logout with error$e")
    }
}
