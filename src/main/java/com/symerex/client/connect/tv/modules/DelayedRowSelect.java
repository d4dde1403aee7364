package com.symerex.client.connect.tv.modules;

/**
 * Posted runnable that reselects a row after the section list changes. If the selected row object
 * changed, it also reloads the inline module.
 */
public final class DelayedRowSelect implements Runnable {
   public final BrowseFragment owner;
   public final int rowIndex;
   public final androidx.leanback.widget.ArrayObjectAdapter row;

   public DelayedRowSelect(BrowseFragment owner, int rowIndex, androidx.leanback.widget.ArrayObjectAdapter row) {
      this.owner = owner;
      this.rowIndex = rowIndex;
      this.row = row;
   }

   @Override
   public final void run() {
      BrowseFragment fragment = this.owner;
      // false selects without smooth scrolling.
      fragment.modulesFragment.rowsFragment.setSelectedPosition(this.rowIndex, false);
      if (fragment.isSelectionChanged(this.row)) {
         fragment.resetModuleController();
         fragment.moduleController.scheduleInject();
      }

   }
}
