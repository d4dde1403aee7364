/*
 * A Leanback title view that inflates its own layout and acts as its own TitleViewAdapter
 * provider. The one-argument constructor shows only the primary title. The two-argument
 * constructor also reveals the subtitle and pads the primary title on the left. Titles set through
 * the adapter go to the primary text, and null or empty ones are ignored.
 */
package com.symerex.client.connect.tv.modules;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.fortcollins.tv.platform.R;
import com.symerex.client.util.StringUtils;

public class FilterAppScreenTitleView extends FrameLayout implements TitleViewAdapter.Provider {
   public final TextView primaryTitle;
   public final FilterAppScreenTitleView.FilterTitleViewAdapter titleViewAdapter = new FilterAppScreenTitleView.FilterTitleViewAdapter();
   /**
    * Stays null unless the two-argument constructor ran, so setSubtitle is only usable on views
    * built that way.
    */
   public TextView subtitleView;

   public FilterAppScreenTitleView(Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.filter_app_screen_title_view, this, true);
      // Takes the browse title group id that Leanback browse fragments use to find their title
      // view.
      this.setId(R.id.browse_title_group);
      this.primaryTitle = (TextView)this.findViewById(R.id.primary_page_title_text);
   }

   public FilterAppScreenTitleView(Context context, int mode) {
      this(context);
      this.subtitleView = (TextView)this.findViewById(R.id.primary_page_title_text_description);
      this.subtitleView.setVisibility(View.VISIBLE);
      TextView title = this.primaryTitle;
      Resources resources = this.getResources();
      int paddingLeftRes = R.dimen.title_padding_left;
      title.setPadding(resources.getDimensionPixelSize(paddingLeftRes), 0, 0, 0);
   }

   @Override
   public TitleViewAdapter getTitleViewAdapter() {
      return this.getViewAdapter();
   }

   public FilterAppScreenTitleView.FilterTitleViewAdapter getViewAdapter() {
      return this.titleViewAdapter;
   }

   public void setSubtitle(String subtitle) {
      TextView subtitleView = this.subtitleView;
      subtitleView.setText(subtitle);
      // The subtitle gets the same left padding that the two-argument constructor gives the
      // primary title.
      subtitleView.setPadding(this.getResources().getDimensionPixelSize(R.dimen.title_padding_left), 0, 0, 0);
   }

   public void setTitle(String title) {
      this.primaryTitle.setText(title);
   }

   public final class FilterTitleViewAdapter extends TitleViewAdapter {
      @Override
      public final View getSearchAffordanceView() {
         // Null means the title shows no search affordance.
         return null;
      }

      @Override
      public final void setTitle(CharSequence title) {
         // A null or empty title leaves the current text unchanged.
         if (StringUtils.isNotEmpty(title)) {
            FilterAppScreenTitleView.this.setTitle(title.toString());
         }

      }
   }
}
