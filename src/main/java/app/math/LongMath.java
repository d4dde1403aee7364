/*
 * Provides exact 64-bit integer arithmetic. Each static method either rounds or clamps as the
 * caller asks, or throws ArithmeticException or IllegalArgumentException, instead of returning a
 * silently wrapped value. None of the methods keeps state.
 */
package app.math;

import com.google.common.base.Preconditions;



import java.math.RoundingMode;

public final class LongMath {
    public static long checkedAdd3(long x, long y) {
        long result = x + y;
        // Overflow is possible only when both operands have the same sign, and it has happened
        // when the result's sign differs from x's.
        boolean bl = (x ^ y) < 0L;
        if ((x ^ result) < 0L & !bl) {
            throw new ArithmeticException(new StringBuilder("overflow: checkedAdd(").append(x).append(", ").append(y).append(")").toString());
        }
        return result;
    }

    public static long divide(long p, long q, RoundingMode mode) {
        int increment;
        mode.getClass();
        // Java division truncates toward zero and throws ArithmeticException when q is 0; rem
        // keeps p's sign.
        long div = p / q;
        long rem = p - (q * div);
        if (rem == 0) {
            return div;
        }
        // signum is -1 when p and q have opposite signs and 1 otherwise, so adding it moves the
        // quotient one step away from zero. Example: divide(-7, 2, FLOOR) gives div -3, rem -1,
        // signum -1 and increment 1, so the result is -4.
        int signum = 1 | (int) ((p ^ q) >> 63);
        switch (mode) {
            case UNNECESSARY:
                increment = (rem == 0) ? 0 : 1;
                if (increment != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                increment = 0;
                break;
            case DOWN:
                increment = 0;
                break;
            case FLOOR:
                increment = signum < 0 ? 1 : 0;
                break;
            case UP:
                increment = 1;
                break;
            case CEILING:
                increment = signum > 0 ? 1 : 0;
                break;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                long absRem = Math.abs(rem);
                // This value is positive when the remainder exceeds half the divisor and zero at
                // an exact half. Example: divide(5, 2, HALF_EVEN) has absRem 1 and |q| 2, which is
                // a tie; div 2 is even, so 2 is returned.
                long cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem);

                if (cmpRemToHalfDivisor == 0) {
                    increment = mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (div & 1L) != 0) ? 1 : 0;
                } else {
                    increment = cmpRemToHalfDivisor > 0 ? 1 : 0;
                }
                break;
            default:
                throw new AssertionError();
        }
        return (increment != 0) ? div + signum : div;
    }

    public static long gcd(long a, long b) {
        // A negative argument makes checkArgument throw IllegalArgumentException.
        Preconditions.checkArgument(a >= 0, "%s (%s) must be >= 0", "a", a);
        Preconditions.checkArgument(b >= 0, "%s (%s) must be >= 0", "b", b);
        if (a == 0) return b;
        if (b == 0) return a;

        // Uses binary gcd: common factors of two are stripped here and restored at the end, and
        // the odd parts are repeatedly replaced by their difference without branching. Example:
        // gcd(12, 18) reduces to 3 and 9, then to 6 shifted down to 3, and returns 3 << 1 = 6.
        int aTwos = Long.numberOfTrailingZeros(a);
        a >>= aTwos;
        int bTwos = Long.numberOfTrailingZeros(b);
        b >>= bTwos;
        while (a != b) {
            long delta = a - b;
            // minDelta is delta when it is negative and 0 otherwise, so a becomes |a - b| and b
            // becomes min(a, b).
            long minDelta = delta & (delta >> (Long.SIZE - 1));
            a = delta - minDelta - minDelta;
            b += minDelta;
            a >>= Long.numberOfTrailingZeros(a);
        }
        return a << Math.min(aTwos, bTwos);
    }

    public static long saturatedMultiply(long a, long b) {
        int leadingZeros =
                Long.numberOfLeadingZeros(a)
                        + Long.numberOfLeadingZeros(~a)
                        + Long.numberOfLeadingZeros(b)
                        + Long.numberOfLeadingZeros(~b);

        // Leading zeros of each operand and of its complement count its redundant sign bits. A
        // total above 65 means the product fits; a total below 64 means it cannot.
        if (leadingZeros > Long.SIZE + 1) {
            return a * b;
        }

        // limit is Long.MAX_VALUE when the signs match and wraps to Long.MIN_VALUE when they
        // differ.
        long limit = Long.MAX_VALUE + ((a ^ b) >>> (Long.SIZE - 1));

        if (leadingZeros < Long.SIZE) {
            return limit;
        }

        // A negative a times Long.MIN_VALUE always overflows, and the division check below would
        // miss -1 times Long.MIN_VALUE because that quotient equals b again.
        boolean negative = (a < 0) & (b == Long.MIN_VALUE);

        if (negative) {
            return limit;
        }

        long result = a * b;

        if (!(a == 0 || result / a == b)) {
            return limit;
        }

        return result;
    }
}
