/*
 * Resumes Fresco's global image pipeline when the grid goes idle and pauses it in any other scroll
 * state, dragging or settling; the pipeline is process-wide, so every image load is affected.
 */
package app.catchup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Pauses image loading while the grid scrolls. */
public final class ScrollPauseListener extends RecyclerView.OnScrollListener {

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
    if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
      Fresco.getImagePipeline().pause();
    } else {
      Fresco.getImagePipeline().resume();
    }
  }
}
