/*
 * Exposes two public static int arrays of attribute identifiers; their elements remain writable by
 * callers.
 */
package app.ui.attrs;

public final class AttributeIds {
    public static final int[] layoutAttrs = {16842931, 2130969372, 2130969373, 2130969374, 2130969423, 2130969433, 2130969434};
    public static final int[] itemAttrs = {2130969361, 2130969913};
}
