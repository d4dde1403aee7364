/*
 * Turns a ViewPager into a carousel that moves one page forward at a fixed interval and wraps
 * around at both ends. RotateHandler holds the pager weakly, scrolls it forward on message 0 and
 * reposts that message, while startAutoRotate and stopAutoRotate schedule and remove it. Key
 * presses and touch-downs stop rotation; releases and touch-ups restart it. A swipe or D-pad move
 * past the first or last page wraps around instead of stopping. Callers must set actualCount and
 * autoRotateEnabled first, because startAutoRotate does nothing while rotation is disabled, and
 * the wrap target and the page offset both come from actualCount.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.viewpager.widget.ViewPager;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;

import carousel.CarouselAdapter;

import java.lang.ref.WeakReference;

public class AutoRotateViewPager extends ViewPager {

    public RotateHandler handler;

    /**
     * Guards start and stop, so at most one rotation message is pending at a time.
     */
    public boolean autoRotating;

    /**
     * Interval in seconds from the client config, multiplied in long arithmetic; for example, 8
     * seconds gives 8000 ms.
     */
    public final long rotateIntervalMillis;
    public final boolean smoothScrollEnabled;
    /**
     * Horizontal travel in pixels beyond which dispatchTouchEvent treats a touch as a swipe.
     */
    public final int minDragDistance;

    /**
     * Set only when the window is hidden while rotating on a page past 0; setAdapter restores it
     * only when it is greater than 0.
     */
    public int savedPosition = 0;

    public float touchStartX;

    public boolean autoRotateEnabled;

    /**
     * Number of real items; it sets the backward wrap target and the page offset.
     */
    public int actualCount;


    public AutoRotateViewPager(final Context context) {
        super(context);
        int seconds = ServiceAccessor.getClientConfig().getInt("auto_rotate_interval");
        minDragDistance = getResources().getDimensionPixelSize(R.dimen.full_bleed_minimum_drag);
        rotateIntervalMillis = seconds * DateUtils.SECOND_IN_MILLIS;
        smoothScrollEnabled = true;
        // When the pager holds focus, announces each newly selected page to accessibility as a
        // focus event, so the screen reader reads it.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                AutoRotateViewPager rotateViewPager = AutoRotateViewPager.this;
                if(rotateViewPager.hasFocus()) {
                    rotateViewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
            @Override
            public void onPageScrolled(final int positionOffsetPixels, final float positionOffset, final int positionOffsetPixels2) {
            }
        };
        handler = new RotateHandler(this);
        // The listener is added only if TalkBack is on at construction time; turning TalkBack on
        // later does not add it.
        if (AppManager.mainController.getVoiceOver().isTalkBackEnabled())
            addOnPageChangeListener(onPageChangeListener);
    }

    public AutoRotateViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        int seconds = ServiceAccessor.getClientConfig().getInt("auto_rotate_interval");
        minDragDistance = getResources().getDimensionPixelSize(R.dimen.full_bleed_minimum_drag);
        rotateIntervalMillis = seconds * DateUtils.SECOND_IN_MILLIS;
        smoothScrollEnabled = true;
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                AutoRotateViewPager rotateViewPager = AutoRotateViewPager.this;
                if(rotateViewPager.hasFocus()) {
                    rotateViewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
            @Override
            public void onPageScrolled(final int positionOffsetPixels, final float positionOffset, final int positionOffsetPixels2) {
            }
        };
        handler = new RotateHandler(this);
        if (AppManager.mainController.getVoiceOver().isTalkBackEnabled())
            addOnPageChangeListener(onPageChangeListener);
    }

    public final void setAdapter(CarouselAdapter adapter) {
        super.setAdapter(adapter);
        getAdapter().notifyDataSetChanged();
        // The one-argument setCurrentItem maps the saved position into the offset range.
        if (savedPosition > 0) setCurrentItem(savedPosition);
    }

    /**
     * A direction of 0 goes back; any other value goes forward, and nothing happens with fewer
     * than two pages. For example, with 10 pages, moving forward from page 9 gives 10, which
     * equals the count, so the pager jumps to 0 without animation; moving back from 0 gives -1, so
     * it jumps to actualCount - 1.
     */
    public final void scrollToAdjacent(int direction) {
        androidx.viewpager.widget.PagerAdapter adapter = getAdapter();
        int currentItem;
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 1) {
                currentItem = getCurrentItem();
                currentItem = direction == 0 ? currentItem - 1 : currentItem + 1;
                if (currentItem < 0) {
                    // Uses the two-argument setter, so no offset is applied to the wrap target.
                    setCurrentItem(actualCount - 1, false);
                } else if (currentItem == count) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(currentItem, true);
                }
            }
        }
    }

    public final void startAutoRotate() {
        if (autoRotating || !autoRotateEnabled) {
            return;
        }
        if (handler != null) {
            // Removing pending messages before posting keeps a single scheduled tick.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, rotateIntervalMillis);
        }
        autoRotating = true;
    }

    public final void stopAutoRotate() {
        if (handler == null || !autoRotating) {
            return;
        }
        autoRotating = false;
        handler.removeMessages(0);
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Rotation pauses while a key is held down and resumes when it is released.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            startAutoRotate();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            stopAutoRotate();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // At the first page, Left wraps to the end and consumes the event, so the
                // ViewPager does not also handle it.
                if (getCurrentItem() == 0) {
                    scrollToAdjacent(0);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // At the last page, Right wraps to page 0.
                if (getCurrentItem() == getAdapter().getCount() - 1) {
                    scrollToAdjacent(1);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event) {
        int actionMasked = event.getActionMasked();

        // -1 means no swipe, 1 means the finger moved left, which pages forward, and 0 means it
        // moved right, which pages back; these match the direction codes of scrollToAdjacent.
        int command = -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:

                float xTraveled = this.touchStartX - event.getX();

                // For example, with minDragDistance 50, a touch from x=300 to x=200 travels 100
                // and gives command 1.
                if (xTraveled > this.minDragDistance) {
                    // Swipe left
                    command = 1;
                } else if ((event.getX() - this.touchStartX) > this.minDragDistance) {
                    // Swipe right
                    command = 0;
                }
                break;
        }

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                stopAutoRotate();
                break;
            case MotionEvent.ACTION_UP:
                startAutoRotate();
                // Only on ACTION_UP can a swipe past either end wrap and consume the event.
                if (command == 0) {
                    if (getCurrentItem() == 0) {
                        scrollToAdjacent(0);
                        return true;
                    }
                } else if (command == 1) {
                    if (getCurrentItem() == getAdapter().getCount() - 1) {
                        scrollToAdjacent(1);
                        return true;
                    }
                }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startAutoRotate();
        } else {
            if (autoRotating) {
                // Stores the position before stopping, so that it survives an adapter reset.
                if (getCurrentItem() > 0) {
                    savedPosition = getCurrentItem();
                }
            }
            stopAutoRotate();
        }
    }

    /**
     * For example, actualCount 4 gives an offset of 20000; an empty adapter gives 0.
     */
    private int getOffset() {
        if (getAdapter().getCount() == 0) {
            return 0;
        }
        else {
            return actualCount * 5000;
        }
    }

    /**
     * Never smooth-scrolls. For example, with an adapter count of 100 and actualCount 10, item 3
     * becomes 3 % 100 + 50000 = 50003.
     */
    @Override
    public void setCurrentItem(int item) {
        if (getAdapter().getCount() == 0) {
            super.setCurrentItem(item, false);
        }
        else {
            int offset = getOffset();
            super.setCurrentItem(item % getAdapter().getCount() + offset, false);
        }
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        // Smooth scrolling happens only when it is both requested and enabled; the constructors
        // always enable it.
        super.setCurrentItem(item, smoothScroll && smoothScrollEnabled);
    }

    public void setAutoRotateEnabled(boolean value) {
        autoRotateEnabled = value;
    }

    public void setActualCount(int actualCount) {
        this.actualCount = actualCount;
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep a discarded pager
     * alive.
     */
    public static final class RotateHandler extends Handler {

        public final WeakReference<AutoRotateViewPager> pagerRef;

        public RotateHandler(final AutoRotateViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                AutoRotateViewPager pager = pagerRef.get();
                if (pager != null) {
                    // Scrolls forward and then reposts itself, which makes rotation
                    // self-sustaining until stopAutoRotate removes the message.
                    pager.scrollToAdjacent(1);
                    Handler handler = pager.handler;
                    if (handler != null) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, pager.rotateIntervalMillis);
                    }
                }
            }
        }
    }
}
