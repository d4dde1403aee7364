/*
 * A Leanback title view that shows the page title either as text or as an icon loaded with Fresco.
 * showIcon hides the text and loads the icon from a URL with a fallback URL. If loading fails,
 * IconLoadListener switches back to text through showTextTitle, but only when a non-empty fallback
 * title was given. showTextTitle sets and shows the text and hides the icon if it was looked up.
 * The one-argument constructor shows text only. The two-argument constructor looks up the icon,
 * can make it visible, and indents the text.
 */
package com.symerex.client.connect.tv.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.util.StringUtils;

public class FullViewTitleView extends FrameLayout implements TitleViewAdapter.Provider {
   /**
    * Null after the one-argument constructor until showIcon looks it up.
    */
   public SimpleDraweeView iconView;
   public final FullViewTitleView.FullViewTitleAdapter titleViewAdapter = new FullViewTitleView.FullViewTitleAdapter();
   public final TextView titleText;

   public FullViewTitleView(Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.full_view_title, this, true);
      this.setId(R.id.browse_title_group);
      this.titleText = (TextView)this.findViewById(R.id.primary_page_title);
   }

   public FullViewTitleView(Context context, boolean showIcon) {
      this(context);
      this.iconView = (SimpleDraweeView)this.findViewById(R.id.title_view_icon);
      if (showIcon) {
         this.iconView.setVisibility(View.VISIBLE);
      }

      // setPadding takes raw pixels, so this 35 is not scaled by screen density.
      this.titleText.setPadding(35, 0, 0, 0);
   }

   @Override
   public TitleViewAdapter getTitleViewAdapter() {
      return this.getViewAdapter();
   }

   public FullViewTitleView.FullViewTitleAdapter getViewAdapter() {
      return this.titleViewAdapter;
   }

   public void setTitle(String title) {
      this.titleText.setText(title);
   }

   public final class FullViewTitleAdapter extends TitleViewAdapter {
      @Override
      public final View getSearchAffordanceView() {
         return null;
      }

      @Override
      public final void setTitle(CharSequence title) {
         // Only null is skipped here; an empty string clears the text.
         if (title != null) {
            FullViewTitleView.this.setTitle(title.toString());
         }

      }

      public final void showIcon(String iconUrl, String fallbackIconUrl, String fallbackTitle) {
         FullViewTitleView view = FullViewTitleView.this;
         view.titleText.setVisibility(View.GONE);
         // Looked up again so the icon is set even when the one-argument constructor was used.
         view.iconView = (SimpleDraweeView)view.findViewById(R.id.title_view_icon);
         FullViewTitleView.IconLoadListener listener = view.new IconLoadListener(fallbackTitle);
         FrescoImage.Builder builder = new FrescoImage.Builder(view.iconView);
         builder.url = iconUrl;
         builder.fallbackUrl = fallbackIconUrl;
         // Sizes come from the icon width and height dimension resources.
         builder.setPixelDimensions(R.dimen.title_view_icon_width, R.dimen.title_view_icon_height);
         builder.listener = listener;
         builder.apply();
         // The icon is made visible at once, before loading finishes.
         view.iconView.setVisibility(View.VISIBLE);
      }

      public final void showTextTitle(String title) {
         this.setTitle(title);
         FullViewTitleView view = FullViewTitleView.this;
         view.titleText.setVisibility(View.VISIBLE);
         SimpleDraweeView icon = view.iconView;
         // The icon can still be null when showIcon was never called on a one-argument view.
         if (icon != null) {
            icon.setVisibility(View.GONE);
         }

      }
   }

   public final class IconLoadListener extends BaseControllerListener {
      public final String fallbackTitle;

      public IconLoadListener(String fallbackTitle) {
         this.fallbackTitle = fallbackTitle;
      }

      @Override
      public final void onFailure(String id, Throwable throwable) {
         // Base behavior runs first, then the fallback title is applied.
         super.onFailure(id, throwable);
         String title = this.fallbackTitle;
         // With a null or empty fallback title, the text stays hidden after a failed load.
         if (StringUtils.isNotEmpty(title)) {
            FullViewTitleView.this.titleViewAdapter.showTextTitle(title);
         }

      }
   }
}
