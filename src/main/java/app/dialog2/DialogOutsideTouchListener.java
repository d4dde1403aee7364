/*
 * Forwards touches that land outside a dialog's content area to the dialog, so it can react as it
 * would to an outside touch. onTouch tests the touch point against the content view's bounds
 * shifted by the stored offsets. A touch inside passes through unhandled; a touch outside is
 * copied, rewritten and handed to Dialog.onTouchEvent, whose result becomes the listener's result.
 */
package app.dialog2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    /**
     * Offsets from the Rect given at construction, added to the content view's own left and top
     * edges.
     */
    public final int left;
    public final int top;
    public final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog2, Rect rect) {
        this.dialog = dialog2;
        this.left = rect.left;
        this.top = rect.top;
        // Scaled window touch slop, used on older API levels to move a rewritten touch beyond the
        // slop distance outside the window.
        this.touchSlop = ViewConfiguration.get(dialog2.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View findViewById = view.findViewById(16908290);
        int left2 = findViewById.getLeft() + this.left;
        int width = findViewById.getWidth() + left2;
        int top2 = findViewById.getTop() + this.top;
        // Bounds are the content view's frame shifted by the stored offsets: a content left of 20
        // with left 16 gives a left edge of 36 and a right edge of 36 plus the width. Returning
        // false leaves touches inside to normal handling.
        if (new RectF((float) left2, (float) top2, (float) width, (float) (top2 + findViewById.getHeight())).contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        // A copy is edited so the caller's event stays unchanged; the copy is recycled once the
        // dialog has used it.
        MotionEvent obtain = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            obtain.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the action becomes ACTION_DOWN whatever it was before, and the point moves
        // to (-slop-1, -slop-1), just past the slop outside the window's top left corner.
        if (Build.VERSION.SDK_INT < 28) {
            obtain.setAction(MotionEvent.ACTION_DOWN);
            obtain.setLocation((float) (-this.touchSlop - 1), (float) (-this.touchSlop - 1));
        }
        view.performClick();
        boolean handled = this.dialog.onTouchEvent(obtain);
        obtain.recycle();
        return handled;
    }
}
