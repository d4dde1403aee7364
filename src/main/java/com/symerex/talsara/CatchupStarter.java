/*
 * Action0 that starts a fresh thumbnail fetch on its CatchupSeek each time it is called.
 */
package com.symerex.talsara;

import rx.functions.Action0;

public final class CatchupStarter implements Action0 {
   public final CatchupSeek seek;

   public CatchupStarter(CatchupSeek seek) {
      this.seek = seek;
   }

   @Override
   public final void call() {
      this.seek.loadThumbnails();
   }
}
