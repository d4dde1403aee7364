/*
 * Timer task that, each time the Timer fires it on the Timer's background thread, posts a
 * DeferredRowTask carrying itself and its message code to the main looper. The row work therefore
 * runs on the UI thread, with the ScheduledLoader reachable through the loader field.
 */
package com.symerex.talsara;

import android.os.Handler;
import android.os.Looper;

import app.catchup.DeferredRowTask;

import java.util.TimerTask;

public final class MainThreadTimerTask extends TimerTask {
   public final int messageCode;
   public final ScheduledLoader loader;

   public MainThreadTimerTask(ScheduledLoader loader, int messageCode) {
      this.loader = loader;
      this.messageCode = messageCode;
   }

   @Override
   public final void run() {
      (new Handler(Looper.getMainLooper())).post(new DeferredRowTask(this, this.messageCode, 1));
   }
}
