package com.symerex.client.connect.core.location

import android.content.DialogInterface
import app.dialog.BaseAlertDialog
import com.symerex.client.connect.tv.settings.LogoutEmitterAction
import com.symerex.client.connect.tv.settings.LogoutObserver
import com.symerex.client.connect.tv.settings.SettingsMenuFragment
import io.reactivex.rxjava3.core.Completable

/** Dialog button callback; kind picks the dialog it answers for. */
class ResultHandler(val target: Any, val kind: Int) : BaseAlertDialog.ButtonClickListener {
    override fun onButtonClick(buttonIndex: Int) {
        when (kind) {
            2 -> {
                // Sign-out confirmation: "yes" logs the user out; input is blocked until it ends.
                if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
                    val fragment = target as SettingsMenuFragment
                    Completable.create { emitter -> fragment.loginController.interactiveLogOut(LogoutEmitterAction(emitter)) }
                        .subscribe(LogoutObserver(fragment))
                }
            }
            else -> throw IllegalStateException("ResultHandler $kind")
        }
    }
}
