/*
 * Handles a dialog's dismissal in one of three ways picked by swit.
 */
package com.symerex.client.connect.core.device

import android.content.DialogInterface
import com.symerex.client.connect.core.datasources.ActionHandler
import com.symerex.client.connect.core.login.RefreshTask
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.vending.VendingManager

/**
 * toX must match swit: a DeviceManagerHelper for 0, a Runnable or null for 1, else
 * MediaSessionCallbacks; a mismatch fails the cast.
 */
class DialogDismissListener( private val toX:Any?,private val swit:Int)
  :DialogInterface.OnDismissListener{
  override fun onDismiss(dialog: DialogInterface?) {
    when(this.swit){
      0->{
                  val helper = toX as DeviceManagerHelper
                  // Clears the pending dialog, then logs out; the logout callback reports device
                  // check success.
                  helper.pendingDialog = null
                  helper.loginController.logUserOut(DeviceManagerHelperLogoutCallback(helper))
      }
       1->{
         (toX as Runnable?)?.run()
         VendingManager.getInstance().purchases.refresh().subscribe(
             RefreshTask(1),
             ActionHandler(6))}
        else ->
         (toX as BackgroundPlaybackFragment.MediaSessionCallbacks).outer.mDialog = null
    }
  }
}
