/*
 * Hosts a video surface with a subtitle overlay, sizes itself to the video's aspect ratio
 * according to a view mode, and tracks the surface's lifecycle for player threads. Surface
 * callbacks update surfaceState under surfaceLock and wake threads parked in waitForSurface2. A
 * single registered DwellListener receives text events when the surface is created or destroyed
 * and on size changes. The one-permit semaphore makes registration exclusive: addObserver2 blocks
 * until the previous observer is passed to removeObserver2.
 */
package com.symerex.client.mediaengine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.ui.SubtitleView;

import com.fortcollins.tv.platform.R;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;


import listeners.DwellListener;

public class VideoView extends RelativeLayout implements SurfaceHolder.Callback {
  private static final String logID = "com.symerex.client.mediaengine.VideoView";

  public SurfaceView surfaceView = null;
  public SubtitleView subtitleView = null;
  /**
   * One permit, so at most one observer is registered between an addObserver2 and its matching
   * removeObserver2.
   */
  public Semaphore observerSemaphore = null;

  public ReentrantLock surfaceLock = null;
  /**
   * Waiters in waitForSurface2 park on this condition. The code that changes surfaceState signals
   * it while holding surfaceLock.
   */
  public Condition surfaceCondition = null;

  public DwellListener observer = null;

  public enum SurfaceState {
    Dead,
    Created,
    Detached
  }

  /**
   * Only Dead keeps waitForSurface2 waiting. Both Created and Detached release it.
   */
  public SurfaceState surfaceState = SurfaceState.Dead;

  public static void log(String msg) {
    // Debug output appears only when the shared level is 1 or lower.
    if (androidx.appcompat.widget.j_2.mediaEngineLogLevel <= 1) {
      Log.d(logID, logID + msg);
    }
  }

  public final void addVideoView(Context context) {
    log("_addVideoView(...)");

    surfaceView = new SurfaceView(context);
    // Registering this view as the holder callback routes surfaceCreated and surfaceDestroyed
    // here.
    surfaceView.getHolder().addCallback(this);
    surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
    this.addView(surfaceView);

    subtitleView = new SubtitleView(context);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    subtitleView.setLayoutParams(layoutParams);
    // The subtitle layer sits above the surface in child order but starts hidden.
    subtitleView.setVisibility(View.INVISIBLE);
    subtitleView.setId(R.id.media_subtitle_view);
    this.addView(subtitleView);
  }

  public int videoWidth = 0;
  public int videoHeight = 0;
  /**
   * A ratio of 0 means the video size is unknown, and onMeasure then keeps the parent-given size.
   */
  public float videoAspectRatio = 0f;

  public ViewMode viewMode = ViewMode.ASPECT_FIT;

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    log("onMeasure(" + widthMeasureSpec + "," + heightMeasureSpec + "): ");

    if (View.GONE != getVisibility()) {
      measureChildren(widthMeasureSpec, heightMeasureSpec);

      int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
      int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

      // With a 1920x1080 area (ratio 1.778), ASPECT_FIT and a 4:3 video give 1.333/1.778 - 1 < 0,
      // so width becomes 1080*1.333 = 1440. ASPECT_FILL gives 1.778/1.333 - 1 > 0, so height
      // becomes 1920/1.333 = 1440, which is larger than the area. Ratios within 1% keep the area
      // unchanged. NORMAL uses the video's pixel size, and FILL keeps the area.
      if (0 != videoAspectRatio) {
        if (viewMode == ViewMode.NORMAL) {
          width = this.videoWidth;
          height = this.videoHeight;
        } else if (viewMode == ViewMode.ASPECT_FIT) {
          boolean adaptH = (videoAspectRatio / ((float) width / (float) height) - 1.0F) > 0;
          if (Math.abs(videoAspectRatio / ((float) width / (float) height) - 1.0f) <= 0.01f) {
          } else if (adaptH) {
            height = (int) (width / videoAspectRatio);
          } else {
            width = (int) (height * videoAspectRatio);
          }
        } else if (viewMode == ViewMode.FILL) {

        } else if (viewMode == ViewMode.ASPECT_FILL) {
          boolean adaptH = ((float) width / (float) height / videoAspectRatio - 1.0F) > 0;
          if (Math.abs((float) width / (float) height / videoAspectRatio - 1.0f) <= 0.01f) {
          } else if (adaptH) {
            height = (int) (width / videoAspectRatio);
          } else {
            width = (int) (height * videoAspectRatio);
          }
        }

        // The children are re-measured with exact specs so they take the adjusted size rather than
        // the first measureChildren result.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      }
      setMeasuredDimension(width, height);
      // The observer hears about the size on every measure pass while visible, not only when the
      // size changes.
      notifySurfaceChanged(width, height);
    } else {
      measureChildren(0, 0);
      setMeasuredDimension(0, 0);
      notifySurfaceChanged(0, 0);
    }
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    log("onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + "): ");

    int w = r - l;
    int h = b - t;

    if (View.GONE != getVisibility()) {
      for (int i = 0; i < getChildCount(); ++i) {
        View child = getChildAt(i);

        final int chw = child.getMeasuredWidth();
        final int chh = child.getMeasuredHeight();

        // Centering uses the child's measured size. A child larger than the view, as under
        // ASPECT_FILL, gets negative offsets and is cropped equally on both sides.
        final int cw = (w - chw) / 2;
        final int ch = (h - chh) / 2;

        if (child instanceof TextView) {
          // TextView children are pinned to the right edge and centered vertically.
          child.layout(r - chw, ch, r, h - ch);
        } else {
          child.layout(cw, ch, w - cw, h - ch);
        }
      }
    }
  }

  public void setViewMode(ViewMode viewMode) {
    if (this.viewMode == viewMode) {
      return;
    }
    this.viewMode = viewMode;
    // The layout request is posted to the main looper, so the mode can be changed from any thread.
    new Handler(Looper.getMainLooper()).post(this::requestLayout);
  }

  @Override
  public void setVisibility(final int visibility) {
    switch (visibility) {
      case View.INVISIBLE:
        // The observer is told the size is 0:0 before hiding. Becoming visible sends nothing here;
        // the next measure pass reports the real size.
        notifySurfaceChanged(0, 0);
        break;
      case View.GONE:
        notifySurfaceChanged(0, 0);
        break;
    }

    super.setVisibility(visibility);

    // changes visibility for all children
    for (int i = 0; i < getChildCount(); ++i) {
      getChildAt(i).setVisibility(visibility);
    }
  }

  @Override
  public final synchronized void surfaceChanged(
      SurfaceHolder holder, int format, int width, int height) {
    // Only logs; size reports come from onMeasure and setVisibility.
    log("surfaceChanged(...)" + format + ":" + width + ":" + height);
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    log("surfaceCreated(...)");

    // Wakes all threads blocked in waitForSurface2; the state must be set under the lock before
    // signal.
    surfaceLock.lock();
    surfaceState = SurfaceState.Created;
    surfaceCondition.signalAll();
    surfaceLock.unlock();

    int width = surfaceView.getWidth();
    int height = surfaceView.getHeight();

    synchronized (this) {
      if (null != observer) {
        ((DwellListener) observer).onSurfaceEvent("videoSurfaceCreated " + width + ":" + height);
      }
    }
  }

  /**
   * No signal is needed, because waiters keep waiting only while the state is Dead.
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    log("surfaceDestroyed(...)");
    surfaceLock.lock();
    surfaceState = SurfaceState.Dead;
    surfaceLock.unlock();

    synchronized (this) {
      if (null != observer) {
        ((DwellListener) observer).onSurfaceEvent("videoSurfaceDestroyed " + this);
      }
    }
  }

  public SurfaceView getSurfaceView() {
    return surfaceView;
  }

  public SubtitleView getSubtitleView() {
    return subtitleView;
  }

  public final void addObserver2(DwellListener observer) {
    log("addObserver(" + observer.toString() + ") entered");

    try {
      observerSemaphore.acquire();
      synchronized (this) {
        this.observer = observer;
      }
    } catch (InterruptedException e) {
      // If interrupted while waiting for the permit, the call simply tries to acquire it again.
      this.addObserver2(observer);
    }
    log("addObserver(" + observer.toString() + ") left");
  }

  public final void notifySurfaceChanged(int width, int height) {
    synchronized (this) {
      // the observer is only told about size changes while the surface is valid
      if (null != surfaceView.getHolder().getSurface()
          && surfaceView.getHolder().getSurface().isValid()
          && null != observer) {
        ((DwellListener) observer).onSurfaceEvent("videoSurfaceChanged " + width + ":" + height);
      }
    }
  }

  public final void removeObserver2(DwellListener observer) {
    log("removeObserver(" + observer.toString() + ") entered");
    // Only the currently registered, non-null observer may be removed. Any other argument raises
    // AssertionError before the permit is touched.
    boolean equal = (observer == this.observer && this.observer != null);
    if (!equal) {
      throw new AssertionError();
    }

    synchronized (this) {
      this.observer = null;
      // Releasing the permit unblocks a pending addObserver2.
      observerSemaphore.release();
    }
    log("removeObserver(" + observer.toString() + ") left");
  }

  public final boolean isSurfaceDead2() {
    log("isSurfaceDead(): " + surfaceState);
    return SurfaceState.Dead == surfaceState;
  }

  public final void waitForSurface2() {
    log("waitForSurface() called");

    surfaceLock.lock();
    try {
      while (isSurfaceDead2()) {
        log("waitForSurface(): waiting for surface creation");
        // await gives up the lock while parked and retakes it before returning or throwing.
        surfaceCondition.await();
      }
    } catch (InterruptedException e) {
      // The nested retry takes the lock reentrantly. That is why the unlock in finally first
      // checks whether the lock is still held.
      waitForSurface2();
    } finally {
      if (surfaceLock.isHeldByCurrentThread()) {
        surfaceLock.unlock();
      }
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.surfaceLock.lock();
    // Moving to Detached wakes any waiters so they do not block forever once the view has left the
    // window.
    this.surfaceState = SurfaceState.Detached;
    this.surfaceCondition.signalAll();
    this.surfaceLock.unlock();
  }

  public VideoView(Context context) {
    super(context);

    // Each constructor creates the semaphore and lock before addVideoView, so surface callbacks
    // and observer calls find them set.
    observerSemaphore = new Semaphore(1);

    surfaceLock = new ReentrantLock();
    surfaceCondition = surfaceLock.newCondition();

    this.addVideoView(context);
  }

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);

    observerSemaphore = new Semaphore(1);

    surfaceLock = new ReentrantLock();
    surfaceCondition = surfaceLock.newCondition();

    this.addVideoView(context);
  }

  public VideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    observerSemaphore = new Semaphore(1);

    surfaceLock = new ReentrantLock();
    surfaceCondition = surfaceLock.newCondition();

    this.addVideoView(context);
  }
}
