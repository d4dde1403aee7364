/*
 * A focusable program tile view that inflates its content layout into itself and shows or hides a
 * selection arrow and border on request. Every constructor runs initViews, so the child view
 * fields are set however the view is created. Key events go to an optional KeyEventInterceptor
 * first and reach normal view dispatch only when it does not consume them. Focus changes are
 * passed on to the badge view after the view's own handling.
 */
package com.symerex.client.connect.tv.live.presenters;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.presenters.BadgeView;

import app.ui.rows.KeyEventInterceptor;
import cards.Recyclable;
import app.ui.rows.RemoteKeyView;

public class ProgramTileView extends LinearLayout implements Recyclable, RemoteKeyView {
   public BadgeView badgeView;
   /**
    * May be null, in which case every key event follows normal dispatch.
    */
   public KeyEventInterceptor keyEventInterceptor;
   public ImageView selectionArrow;
   public ImageView selectionBorder;

   public ProgramTileView(Context context) {
      super(context);
      this.initViews();
   }

   public ProgramTileView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initViews();
   }

   public ProgramTileView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initViews();
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      KeyEventInterceptor interceptor = this.keyEventInterceptor;
      boolean handled = false;
      if (interceptor != null) {
         if (interceptor.handleKeyEvent(event)) {
            handled = true;
         }
      }

      // A consumed event skips super.dispatchKeyEvent, so onKeyDown, onKeyUp and the children
      // never see it.
      return handled ? true : super.dispatchKeyEvent(event);
   }

   public BadgeView getBadgeView() {
      return this.badgeView;
   }

   @Override
   public final void hideSelection() {
      // GONE takes the arrow and border out of layout rather than only hiding them.
      this.selectionArrow.setVisibility(View.GONE);
      this.selectionBorder.setVisibility(View.GONE);
   }

   public final void initViews() {
      // -1 is View.NO_ID, so an id already given, for example from XML, is kept and only an
      // id-less tile gets the card id.
      if (this.getId() == -1) {
         this.setId(R.id.cardview);
      }

      // Inflating with this as the root attaches the layout's views directly to the tile; the
      // findViewById calls below depend on this running first.
      LayoutInflater.from(this.getContext()).inflate(R.layout.tv_catchup_program_tile, this);
      // Forced left-to-right so the arrow and border keep their positions under right-to-left
      // locales.
      this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
      this.setFocusable(true);
      this.selectionArrow = (ImageView)this.findViewById(R.id.selection_arrow);
      this.selectionBorder = (ImageView)this.findViewById(R.id.selection_border);
      this.badgeView = (BadgeView)this.findViewById(R.id.badge_drawee_layout);
   }

   @Override
   public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
      // badgeView comes from the inflated layout and must exist there, or this call throws.
      this.badgeView.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public KeyEventInterceptor getKeyEventInterceptor() {
      return this.keyEventInterceptor;
   }

   @Override
   public void setKeyEventInterceptor(KeyEventInterceptor interceptor) {
      this.keyEventInterceptor = interceptor;
   }

   @Override
   public final void showSelection() {
      this.selectionArrow.setVisibility(View.VISIBLE);
      this.selectionBorder.setVisibility(View.VISIBLE);
   }
}
