/*
 * Adds two ints in long arithmetic and throws ArithmeticException when the sum changes on a cast
 * back to int.
 */
package app.math;

public final class IntMath {
    public static int checkedAdd2(int x, int y) {
        long result = (long) x + y;
        boolean fitsInBounds = result == (long) (int) result;
        if (!fitsInBounds) {
            throw new ArithmeticException("overflow: checkedAdd(" + x + ", " + y + ")");
        }
        return (int) result;
    }
}
