/*
 * Posted runnable that moves the rows fragment to a saved row index without animation. If the
 * saved nested row adapter no longer holds the focused item, it resets the module controller and
 * schedules a new inject.
 */
package com.symerex.client.connect.tv.modules;

public final class DelayedRowSelect implements Runnable {
   public final ModuleBaseFragment owner;
   public final int rowIndex;
   public final androidx.leanback.widget.ArrayObjectAdapter row;

   public DelayedRowSelect(ModuleBaseFragment owner, int rowIndex, androidx.leanback.widget.ArrayObjectAdapter row) {
      this.owner = owner;
      this.rowIndex = rowIndex;
      this.row = row;
   }

   @Override
   public final void run() {
      ModuleBaseFragment fragment = this.owner;
      fragment.getItemsRowPresenter().getRowsSupportFragment().setSelectedPosition(this.rowIndex, false);
      if (!fragment.isFocusedItemValid(this.row)) {
         fragment.resetModuleController();
         fragment.getModuleController().scheduleInject();
      }

   }
}
