/*
 * Seek bar overlay that looks up its views in the hosting activity, using resource ids from a map
 * keyed by BUBBLE_RESID_KEYWORD. The constructor wires up the seek bar, cell root, fade-in image
 * and time text, copies itemsPerPage into seekWidth, and hides the image when showImage is false.
 * Only when images are shown does it set an ActionDispatcher as the seek's callback.
 * ScheduledLoader.onLoaded later casts that callback back to this overlay. refreshCell posts a
 * view task for the cell root through the overlay's handler.
 */
package com.symerex.talsara;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import app.dispatch.ActionDispatcher;
import seekcore.SeekOverlay;
import ui.ViewTask;

public final class SeekBubble extends SeekOverlay {
   public static final int INITIAL_INDEX = 0;
   public int position = INITIAL_INDEX;
   public int lastPosition;
   public int lastSeekIndex = -1;
   public int bubbleWidth;
   public int pendingIndex = -1;
   public LinearLayout.LayoutParams layoutParams;
   public SeekBar seekBar;
   public LinearLayout cellRoot;
   public SimpleDraweeView fadeInImage;
   public TextView timeText;
   public Rect bounds;
   public int seekWidth;
   public final Map<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> resIds;
   public final boolean showImage;

   public SeekBubble(FragmentActivity fragment, MobiTalsaRa seek, HashMap resIds, boolean showImage) {
      super(fragment, seek);
      this.resIds = resIds;
      this.showImage = showImage;
      // A missing key leaves a view null. fadeInImage is used without a check two lines below, so
      // the bubble_fade_in_img key must be present.
      this.seekBar = (SeekBar)this.findBubbleView(resIds, BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar);
      this.cellRoot = (LinearLayout)this.findBubbleView(resIds, BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root);
      this.fadeInImage = (SimpleDraweeView)this.findBubbleView(resIds, BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img);
      this.timeText = (TextView)this.findBubbleView(resIds, BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text);
      // seekWidth is copied once here, so later changes to itemsPerPage are not reflected.
      this.seekWidth = this.seek.itemsPerPage;
      this.fadeInImage.setVisibility(showImage ? View.VISIBLE : View.GONE);
      if (showImage) {
         this.seek.callback = new ActionDispatcher(this, 22);
      }

   }

   public final View findBubbleView(Map<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> resIds, BubbleOverlay.BUBBLE_RESID_KEYWORD res) {
      if (resIds.get(res) != null) {
         // The context must be an Activity or the cast throws. findViewById returns null for an id
         // that is not in the current layout.
         return ((Activity)this.context).findViewById(((Integer)resIds.get(res)).intValue());
      } else {
         return null;
      }
   }

   public final void refreshCell() {
      LinearLayout root;
      if ((root = this.cellRoot) != null) {
         // The task is posted only when the cell root was found. It runs on the handler's thread,
         // not on the caller's.
         this.handler.post(new ViewTask(root, 2));
      }

   }
}
