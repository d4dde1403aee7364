/*
 * Geometry helpers for directional focus search and an ordering for accessibility nodes.
 * FocusOrderComparator sorts nodes by their bounds in parent: first by top edge, then left edge,
 * then bottom, then right, with the flag flipping only the horizontal comparisons. The static
 * methods take a direction constant and rectangles and answer separate questions: whether a
 * rectangle overlaps the source on the perpendicular axis, whether one candidate beats another,
 * how far a rectangle lies beyond the source, and how far apart centers are across the axis. Every
 * direction-taking method rejects anything other than the four FOCUS_UP/DOWN/LEFT/RIGHT constants
 * with IllegalArgumentException.
 */
package app.ui.focus;

import android.graphics.Rect;
import android.view.View;

import java.util.Comparator;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class FocusFinderHelper {

    public interface RectProvider<T> {
    }

    /**
     * Elements are cast to AccessibilityNodeInfoCompat in compare, so T must be that type at
     * runtime. Both rectangle fields are overwritten on every call, so a single instance holds no
     * per-pair state between calls.
     */
    public static final class FocusOrderComparator<T> implements Comparator<T> {
        public final Rect boundsA = new Rect();
        public final Rect boundsB = new Rect();
        public final boolean reverseOrder;
        public final RectProvider<T> rectProvider;

        public FocusOrderComparator(boolean reverseOrder, RectProvider rectProvider) {
            this.reverseOrder = reverseOrder;
            this.rectProvider = rectProvider;
        }

        @Override // java.util.Comparator
        public final int compare(T first, T second) {
            RectProvider<T> rectProvider = this.rectProvider;
            // getClass() on the provider throws NullPointerException if it is null; the provider
            // is otherwise unused.
            rectProvider.getClass();
            ((AccessibilityNodeInfoCompat) first).getBoundsInParent(this.boundsA);
            rectProvider.getClass();
            ((AccessibilityNodeInfoCompat) second).getBoundsInParent(this.boundsB);
            Rect rect = this.boundsA;
            int top = rect.top;
            Rect rect2 = this.boundsB;
            int otherTop = rect2.top;
            if (top < otherTop) {
                return -1;
            }
            if (top > otherTop) {
                return 1;
            }
            int left = rect.left;
            int otherLeft = rect2.left;
            // Only left and right edge comparisons honor the flag, so reversing flips horizontal
            // order within a row while keeping top-to-bottom order.
            boolean reverse = this.reverseOrder;
            if (left < otherLeft) {
                return reverse ? 1 : -1;
            }
            if (left > otherLeft) {
                return reverse ? -1 : 1;
            }
            int bottom = rect.bottom;
            int otherBottom = rect2.bottom;
            if (bottom < otherBottom) {
                return -1;
            }
            if (bottom > otherBottom) {
                return 1;
            }
            int right = rect.right;
            int otherRight = rect2.right;
            if (right < otherRight) {
                return reverse ? 1 : -1;
            }
            if (right > otherRight) {
                return reverse ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * The first rectangle is the source and the other two are candidates. The method returns false
     * unless the first candidate overlaps the source across the direction axis and the second does
     * not. When the second lies wholly beyond the source, only an up or down search goes on to
     * compare distances.
     */
    public static boolean isBetterCandidate(int direction, Rect rect, Rect rect2, Rect rect3) {
        boolean overlapsInDirection = overlapsInDirection(direction, rect, rect2);
        boolean overlapsInDirection2 = overlapsInDirection(direction, rect, rect3);
        boolean isInDirection = true;
        if (overlapsInDirection2 || !overlapsInDirection) {
            return false;
        }
        if (direction != View.FOCUS_LEFT) {
            if (direction != View.FOCUS_UP) {
                if (direction != View.FOCUS_RIGHT) {
                    if (direction != View.FOCUS_DOWN) {
                        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    }
                    isInDirection = rect.bottom <= rect3.top;
                } else {
                    isInDirection = rect.right <= rect3.left;
                }
            } else {
                isInDirection = rect.top >= rect3.bottom;
            }
        } else {
            isInDirection = rect.left >= rect3.right;
        }
        // A second candidate that is not fully beyond the source in the search direction always
        // loses to the overlapping first candidate.
        if (!isInDirection) {
            return true;
        }
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }
        // Worked example for FOCUS_DOWN: source bottom 100, first candidate top 120 gives a gap of
        // 20; second candidate bottom 200 gives a far-edge distance of 100, so 20 < 100 and the
        // method returns true.
        int gapInDirection = getGapInDirection(direction, rect, rect2);
        int farEdgeDistance = 0;
        if (direction == View.FOCUS_LEFT) {
            farEdgeDistance = rect.left - rect3.left;
        } else if (direction == View.FOCUS_UP) {
            farEdgeDistance = rect.top - rect3.top;
        } else if (direction == View.FOCUS_RIGHT) {
            farEdgeDistance = rect3.right - rect.right;
        } else if (direction != View.FOCUS_DOWN) {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        } else {
            farEdgeDistance = rect3.bottom - rect.bottom;
        }
        // Clamping to at least 1 lets a first candidate with a gap of 0 still win when the
        // far-edge distance is 0 or negative.
        return gapInDirection < Math.max(1, farEdgeDistance);
    }

    /**
     * Edges that merely touch count as overlap because both comparisons are inclusive; for
     * example, left-right spans 0-50 and 50-80 overlap at 50.
     */
    public static boolean overlapsInDirection(int direction, Rect rect, Rect rect2) {
        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
            if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                return rect2.right >= rect.left && rect2.left <= rect.right;
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return rect2.bottom >= rect.top && rect2.top <= rect.bottom;
    }

    /**
     * Returns whether the second rectangle lies further along the direction than the first. For
     * FOCUS_DOWN with the first at top 0, bottom 50 and the second at top 10, bottom 60: 0 < 10
     * and 50 < 60, so true. An equal far edge always yields false.
     */
    public static boolean isFartherInDirection(int direction, Rect rect, Rect rect2) {
        if (direction != View.FOCUS_LEFT) {
            if (direction != View.FOCUS_UP) {
                if (direction != View.FOCUS_RIGHT) {
                    if (direction != View.FOCUS_DOWN) {
                        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    }
                    return (rect.top < rect2.top || rect.bottom <= rect2.top) && rect.bottom < rect2.bottom;
                } else if ((rect.left < rect2.left || rect.right <= rect2.left) && rect.right < rect2.right) {
                    return true;
                } else {
                    return false;
                }
            } else if ((rect.bottom > rect2.bottom || rect.top >= rect2.bottom) && rect.top > rect2.top) {
                return true;
            } else {
                return false;
            }
        } else if ((rect.right > rect2.right || rect.left >= rect2.right) && rect.left > rect2.left) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures from the source edge facing the direction to the candidate's near edge. For
     * FOCUS_LEFT with source left 100 and candidate right 80 the gap is 20; overlapping rectangles
     * give a negative difference that is clamped to 0.
     */
    public static int getGapInDirection(int direction, Rect rect, Rect rect2) {
        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_UP && direction != View.FOCUS_RIGHT && direction != View.FOCUS_DOWN) {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, direction != View.FOCUS_LEFT ? direction != View.FOCUS_UP ? direction != View.FOCUS_RIGHT ? direction != View.FOCUS_DOWN ? 0 : rect2.top - rect.bottom : rect2.left - rect.right : rect.top - rect2.bottom : rect.left - rect2.right);
    }

    /**
     * Compares centers on the axis perpendicular to the direction, using integer halving of the
     * width or height. For FOCUS_UP, a rectangle at left 0, width 100 (center 50) against one at
     * left 30, width 20 (center 40) gives 10.
     */
    public static int getCenterDistanceInDirection(int direction, Rect rect, Rect rect2) {
        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
            if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                return Math.abs(((rect.width() / 2) + rect.left) - ((rect2.width() / 2) + rect2.left));
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.abs(((rect.height() / 2) + rect.top) - ((rect2.height() / 2) + rect2.top));
    }
}
