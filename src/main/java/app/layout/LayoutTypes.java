/*
 * Holds fourteen layout type key strings in a shared raw HashSet that is built once at class load
 * and stays mutable.
 */
package app.layout;

import java.util.Arrays;
import java.util.HashSet;

public final class LayoutTypes {
    // Known layout type keys
    public static final HashSet layoutTypes = new HashSet(Arrays.asList(new String[]{"full_bleed", "poster_grid", "landscape_grid", "poster_brief", "landscape_brief", "poster_horizontal", "landscape_horizontal", "landscape_horizontal_snap", "small_landscape_list", "logo_grid", "logo_brief", "logo_horizontal", "card_horizontal", "button_horizontal"}));
}
