/*
 * Holds two public constant int arrays, one and two elements long.
 */
package com.symerex.client.connect.tv;

public final class StyleableIds {
    public static final int[] themeAttrIds = {2130969070};
    public static final int[] playerAttrIds = {2130968773, 2130969269};
}
