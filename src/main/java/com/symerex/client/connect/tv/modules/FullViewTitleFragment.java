/*
 * A browse-all fragment that swaps Leanback's title for a padded FullViewTitleView and keeps that
 * view's adapter for later title changes. On start it sets the vertical alignment of its rows from
 * the type of the first row. A full-bleed item gets 0, a filter button row gets the action button
 * offset, and anything else, including an empty adapter, gets the details content offset.
 */
package com.symerex.client.connect.tv.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ObjectAdapter;

import app.tv.details.BrowseAllFragment;
import app.tv.browse2.FilterButtonRow;
import app.tv.browse2.FullBleedRowPresenter;

import com.fortcollins.tv.platform.R;

public class FullViewTitleFragment extends BrowseAllFragment {
   /**
    * Set only when the title view is created; null before that.
    */
   public FullViewTitleView.FullViewTitleAdapter headerAdapter;

   /** Leanback asks for the title here; subclasses supply their own through createBrowseTitleView. */
   @Override
   public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return createBrowseTitleView(inflater, container, savedInstanceState);
   }

   public View createBrowseTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      FullViewTitleView titleView = new FullViewTitleView(this.getContext());
      int padding = this.getResources().getDimensionPixelSize(R.dimen.browse_grid_padding_left_right);
      int paddingLeft = this.getResources().getDimensionPixelSize(R.dimen.title_padding_left);
      // Only the left side uses the title padding; top, right and bottom use the grid padding.
      titleView.setPadding(paddingLeft, padding, padding, padding);
      this.headerAdapter = titleView.getViewAdapter();
      return titleView;
   }

   @Override
   public final void onStart() {
      super.onStart();
      RowsSupportFragment rowsSupport = this.getRowsSupportFragment();
      // With no rows fragment yet, the alignment is left unchanged.
      if (rowsSupport != null) {
         ObjectAdapter adapter = rowsSupport.getAdapter();
         // A null or empty adapter skips both type checks and falls through to the default details
         // offset.
         if (adapter != null && adapter.size() > 0) {
            if (adapter.get(0) instanceof FullBleedRowPresenter.FullBleedRowItem) {
               RowsSupportFragment current = this.getRowsSupportFragment();
               if (current != null) {
                  current.setAlignment(0);
               }

               return;
            }

            if (adapter.get(0) instanceof FilterButtonRow) {
               RowsSupportFragment current = this.getRowsSupportFragment();
               if (current != null) {
                  Context context = this.getContext();
                  int offsetRes = R.dimen.action_button_row_content_offset;
                  current.setAlignment(context.getResources().getDimensionPixelSize(offsetRes));
               }

               return;
            }
         }

         // Example: a first row that is a plain content row gets the tv_details_content_offset
         // alignment.
         rowsSupport.setAlignment(this.getContext().getResources().getDimensionPixelSize(R.dimen.tv_details_content_offset));
      }

   }
}
