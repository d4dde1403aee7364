package com.symerex.talsara;

/**
 * Keys of the view ids a seek bubble looks up in its host layout.
 */
public final class BubbleOverlay {
   public static enum BUBBLE_RESID_KEYWORD {
      seekbar,
      bubble_cell_root,
      bubble_fade_in_img,
      bubble_fade_out_img,
      bubble_time_text;
   }
}
