/*
 * A ListLoader listener that keeps the MobiTalsaRa seek model it serves.
 */
package com.symerex.talsara;

public final class ListLoaderCallback implements ListLoader.ListLoaderListener {
   public final MobiTalsaRa seek;

   public ListLoaderCallback(MobiTalsaRa seek) {
      this.seek = seek;
   }
}
