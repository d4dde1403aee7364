/*
 * Tests whether a double is a finite whole number by checking that no significand bit below the
 * binary point is set.
 */
package app.math;

import androidx.appcompat.widget.j_2;

public final class DoubleMath {
    public static final int ZERO = 0;

    public static boolean isExactlyRepresentable(double value) {
        if (Math.getExponent(value) > 1023) {
            return false;
        }
        if (value == 0.0) {
            return true;
        }
        int exponent = Math.getExponent(value);
        com.google.common.base.Preconditions.checkArgument(exponent <= 1023, "not a normal value");
        long bits = Double.doubleToRawLongBits(value) & 0xFFFFFFFFFFFFFL;
        if (exponent == -1023) {
            bits <<= 1;
        } else {
            bits |= 0x10000000000000L;
        }
        // Example: 2.5 has exponent 1 and its lowest set bit at 50, so 52 - 50 = 2 > 1 and the
        // result is false; 6.0 gives 52 - 51 = 1 <= 2, true.
        return 52 - Long.numberOfTrailingZeros(bits) <= Math.getExponent(value);
    }

    static {
        Math.log(2.0);
    }
}
